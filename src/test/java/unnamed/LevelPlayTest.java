/*
 * Drives level play through the one MIDlet that Emulator.start gives, and all the tests share it
 * through static fields. Most tests call play to reset lives, score and menu flags and to enter a
 * level from the menu with no biker on screen. They then set game fields directly inside
 * Emulator.run, advance frames with paint, and assert on counters, banners and which screen
 * AppManager shows. playToTheEnd instead lets nextKey press keys frame by frame, with a seeded
 * Random so that each outcome repeats. Because game and canvas carry over between tests, each test
 * sets every field it relies on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.paint;
import static unnamed.Emulator.run;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.AppManager;

/** Level play, through ChopperGame and GameCanvas as the MIDlet joins them. */
public class LevelPlayTest {

	static template midlet;

	static ChopperGame game;

	static GameCanvas canvas;

	/**
	 * Runs once for the class, so each test inherits whatever state the test before it left in
	 * game and canvas.
	 */
	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = Emulator.start();
		game = midlet.chopperGame;
		canvas = midlet.gameCanvas;
	}

	/** Starts the level from the main menu, with every biker waiting off screen. */
	private static void play(int level) throws Exception {
		run(() -> {
			// init reads back the stored unlocked level, as the level-completion test shows, so
			// unlockedLevel is set only after init to make the wanted level selectable.
			ScoreStore.init(10);
			ScoreStore.unlockedLevel = level;
			game.lives = 3;
			game.score = 0;
			game.kills = 0;
			game.result = 0;
			game.awaitingExit = 0;
			game.action = 0;
			game.showMenu = 1;
			game.levelSelect = 1;
			// selectedLevel counts from zero, so level 1 is entry 0 of the level list.
			game.selectedLevel = level - 1;
			game.levelType = level;
			game.resetLevel();
			// Fire on the canvas menu's item 0 hands control to the game. The first fire on the
			// game picks the level and starts its story, and the second skips the story, which is
			// why showMenu must be 0 after these steps.
			canvas.state = "menu";
			canvas.selected = 0;
			canvas.keyPressed(-5);
			game.keyPressed(-5);
			game.keyReleased(-5);
			game.keyPressed(-5);
			game.keyReleased(-5);
			assertEquals(0, game.showMenu);
			// Parking all four bikers keeps them off screen, so each test places the bikers it
			// needs itself.
			for (int i = 0; i < 4; i++) {
				park(game.bikers[i]);
			}
			// Moving the civilian car and bike to x 5000 puts them far past the screen, so no shot
			// can hit a civilian by chance.
			game.traffic.carX = 5000;
			game.traffic.bikeX = 5000;
		});
		assertSame(game, AppManager.getCurrentScreen());
	}

	private static void park(Enemy biker) {
		// A large timer keeps the biker waiting off screen for the length of any test that does
		// not move it.
		biker.state = Enemy.WAITING;
		biker.timer = 1000;
	}

	/** Puts a biker beside the road at a screen x, ready to shoot after timer frames. */
	private static Enemy alongside(int index, int x, int timer) {
		Enemy biker = game.bikers[index];
		biker.state = Enemy.ALONGSIDE;
		biker.timer = timer;
		// A biker's screen x is worldX plus distance, so worldX is stored relative to the road.
		// For example, screen x 110 at distance -500 gives worldX 610.
		biker.worldX = x - game.distance;
		// nextKey and the game read lastDistance as the distance the biker was last placed at, so
		// it is set to match the current distance.
		biker.lastDistance = game.distance;
		return biker;
	}

	/**
	 * Releasing the key right after the press lets the next fire count as a new press and not a
	 * held key.
	 */
	private static void fire() {
		game.keyPressed(-5);
		game.keyReleased(-5);
	}

	/**
	 * Plays level 1 from a new game until the road ends or the lives are gone, as a player would:
	 * the aim steps towards the nearest biker on screen and fires once it covers it, until kills
	 * reaches maxKills.
	 */
	private static void playToTheEnd(long seed, int maxKills) throws Exception {
		play(1);
		run(() -> {
			// A seeded Random makes the bikers' behaviour, and so the kills and lives at the end,
			// the same on every run.
			game.random = new Random(seed);
			// Timer 0 undoes play's parking, so the bikers start coming in at once.
			for (Enemy biker : game.bikers) {
				biker.timer = 0;
			}
			int key = 0;
			// Distance goes more negative as the road scrolls. The loop stops once it passes
			// -(levelLength - 40), which the other tests also use as the end of the road, or once
			// no lives are left. With a levelLength of 10000, for instance, it stops below -9960.
			while (game.distance >= -(game.levelLength - 40) && game.lives > 0) {
				// Once kills reach maxKills no key is pressed and the player only rides on, so a
				// maxKills of 0 never shoots at all.
				int next = game.kills < maxKills ? nextKey() : 0;
				// Only a change of key is sent, and the old key is released before the new one is
				// pressed, so a held direction keeps moving the aim across frames.
				if (next != key) {
					game.keyReleased(key);
					if (next != 0) {
						game.keyPressed(next);
					}
					key = next;
				}
				paint(game, 1);
			}
			// Releases the last key so that no key stays held into the next test.
			game.keyReleased(key);
		});
	}

	/** Fire when the aim covers where the nearest biker will be this frame, else a step towards it. */
	private static int nextKey() {
		int key = 0;
		int nearest = Integer.MAX_VALUE;
		for (Enemy biker : game.bikers) {
			// Riding bikers move by speed during the coming frame, so the aim is matched against
			// where they will be after that move, not where they are now.
			boolean riding = biker.state == Enemy.RIDING_IN || biker.state == Enemy.LEAVING;
			int x = biker.worldX + biker.lastDistance + (riding ? biker.speed : 0) - 13;
			int y = biker.spriteY - 25;
			// far is the sum of the horizontal and vertical gaps from the aim to a point 5 right
			// and 4 down inside the box. A box at 60,40 with the aim at 70,50 gives 5 + 6 = 11.
			int far = Math.abs(x + 5 - game.aimX) + Math.abs(y + 4 - game.aimY);
			// Skips bikers that are already hit or waiting, off either screen edge, or no nearer
			// than one already chosen, so the key returned is for the nearest live biker on
			// screen.
			if (biker.hit || biker.state == Enemy.WAITING || x < -13 || x > game.screenWidth - 13 || far >= nearest) {
				continue;
			}
			nearest = far;
			// The biker is taken as a 20 by 18 box and the aim as a 10 by 10 box at aimX+1,
			// aimY+1. Any overlap means a shot now should hit.
			if (game.overlaps(null, x, y, 20, 18, game.aimX + 1, game.aimY + 1, 10, 10)) {
				key = -5;
			} else if (Math.abs(y + 4 - game.aimY) > 5) {
				key = game.aimY > y + 4 ? -1 : -2;
			} else {
				key = game.aimX > x + 5 ? -3 : -4;
			}
		}
		return key;
	}

	@Test
	public void levelListWrapsWithinUnlockedLevelsAndStoryStartsPlayOrIsSkipped() throws Exception {
		run(() -> {
			// With two levels unlocked, the list has two entries and wraps between them.
			ScoreStore.unlockedLevel = 2;
			game.showMenu = 1;
			game.levelSelect = 1;
			game.selectedLevel = 0;
			game.storyScroll = 0;
			// -2 moves down the list and wraps from the last entry to the first, while -1 moves up
			// and wraps the other way.
			game.keyPressed(-2);
			assertEquals(1, game.selectedLevel);
			game.keyPressed(-2);
			assertEquals(0, game.selectedLevel);
			game.keyPressed(-1);
			assertEquals(1, game.selectedLevel);
			fire();
			assertEquals(0, game.levelSelect);
			// The story scrolls 2 per frame, so 114 frames reach -228 and the story is still
			// showing. One more frame starts play at levelType 2.
			paint(game, 114);
			assertEquals(1, game.showMenu);
			assertEquals(-228, game.storyScroll);
			paint(game, 1);
			assertEquals(0, game.showMenu);
			assertEquals(2, game.levelType);

			// In the second pass, a fire during the story skips the rest of it and starts level 1.
			game.showMenu = 1;
			game.levelSelect = 1;
			game.selectedLevel = 0;
			game.storyScroll = 0;
			fire();
			paint(game, 10);
			fire();
			assertEquals(0, game.showMenu);
			assertEquals(1, game.levelType);
		});
	}

	@Test
	public void aimMovesWithinTheScreenAndAShotBikerFallsAndScores() throws Exception {
		play(1);
		run(() -> {
			game.aimX = 100;
			game.aimY = 100;
			// Each row gives a key and the aimX and aimY expected after one frame. -3 and KEY_NUM6
			// move the aim left and right by 10, and -1 and KEY_NUM8 move it up and down by 10.
			int[][] moves = { { -3, 90, 100 }, { 54, 100, 100 }, { -1, 100, 90 }, { 56, 100, 100 } };
			for (int[] move : moves) {
				game.keyPressed(move[0]);
				paint(game, 1);
				game.keyReleased(move[0]);
				assertEquals(move[1], game.aimX);
				assertEquals(move[2], game.aimY);
			}
			// KEY_NUM4 held from x 5 stops at 0 and not at -5. -4 held from 155 would reach 165,
			// but it stops at 163, which is the right-hand limit.
			game.aimX = 5;
			game.keyPressed(52);
			paint(game, 2);
			assertEquals(0, game.aimX);
			game.aimX = 155;
			game.keyPressed(-4);
			paint(game, 3);
			assertEquals(163, game.aimX);
			game.keyReleased(-4);

			// The biker is placed at screen x 110 under an aim at 100,80. One shot gives one kill
			// and 20 points, and the biker is FALLING one frame later.
			Enemy biker = alongside(1, 110, 100);
			game.aimX = 100;
			game.aimY = 80;
			game.keyPressed(-5);
			paint(game, 1);
			game.keyReleased(-5);
			assertTrue(biker.hit);
			assertEquals(1, game.kills);
			assertEquals(20, game.score);
			paint(game, 1);
			assertEquals(Enemy.FALLING, biker.state);
		});
	}

	@Test
	public void shootingACivilianCostsTwentyButNeverBelowZero() throws Exception {
		play(1);
		run(() -> {
			game.aimX = 100;
			game.aimY = 100;
			game.score = 40;
			// The score starts at 40 and each civilian hit takes 20 off it, giving 20 and then 0.
			// The third hit leaves 0, yet bikeHits still counts all three.
			for (int expected : new int[] { 20, 0, 0 }) {
				TrafficCars traffic = game.traffic;
				// A hit hides the civilian bike, so each round shows it again before firing.
				traffic.bikeHidden = false;
				traffic.bikeLane = 2;
				// Where the bike stands after this frame's scroll and move: screen x 110.
				traffic.bikeX = 110 - (game.distance - 20) - (traffic.bikeOffset + 15);
				game.keyPressed(-5);
				paint(game, 1);
				game.keyReleased(-5);
				assertTrue(traffic.bikeHidden);
				assertEquals(expected, game.score);
			}
			assertEquals(3, game.bikeHits);
		});
	}

	@Test
	public void progressMarkerMovesAndWarningShowsFiveThousandBeforeTheEnd() throws Exception {
		play(1);
		run(() -> {
			// From distance -680, one frame moves the progress marker by one step and the next
			// frame leaves it where it is, so the marker does not step on every frame.
			game.distance = -680;
			int marker = game.barMarker;
			paint(game, 1);
			assertEquals(marker + 1, game.barMarker);
			paint(game, 1);
			assertEquals(marker + 1, game.barMarker);

			// Starts 40 short of the point 5000 before the end. The warning is not up after one
			// frame but is up after two.
			game.distance = -(game.levelLength - 5000) + 40;
			paint(game, 1);
			assertEquals(0, game.warningBanner);
			paint(game, 1);
			assertEquals(1, game.warningBanner);
		});
	}

	@Test
	public void bikersShootUntilTheLivesAreGoneThenTheRoadRunsOutToTheScoreCard() throws Exception {
		play(1);
		run(() -> {
			// enemyCount counts biker shots down. A shot that finds it at 2 only lowers it to 1,
			// while a shot that finds it at 1 costs a life and refills it from enemyCountStart, 6
			// here.
			game.enemyCount = 2;
			game.enemyCountStart = 6;
			alongside(0, 50, 1);
			paint(game, 1);
			assertEquals(1, game.fireBanner);
			assertEquals(1, game.enemyCount);
			assertEquals(3, game.lives);
			assertEquals(0, game.lostBanner);

			game.lives = 1;
			alongside(0, 50, 1);
			paint(game, 1);
			assertEquals(0, game.lives);
			assertEquals(1, game.lostBanner);
			assertEquals(6, game.enemyCount);

			// No biker shoots once the lives are gone.
			game.enemyCount = 1;
			alongside(2, 50, 1);
			paint(game, 1);
			assertEquals(0, game.lives);
			assertEquals(1, game.enemyCount);

			// 49 more frames carry the end of the road to its finish, with endFrames at 0 and the
			// truck at x 116.
			paint(game, 49);
			assertEquals(0, game.endFrames);
			assertEquals(116, game.truckX);
			// Each fire moves one end screen on: first the failure text, then action 5, then
			// waiting for exit. The last fire restores 3 lives, returns to the level list with the
			// score marked as submitted, and leaves the canvas in its "wannacompete" state.
			fire();
			assertEquals(1, game.showFailText);
			paint(game, 1);
			fire();
			assertEquals(5, game.action);
			paint(game, 1);
			assertEquals(1, game.awaitingExit);
			fire();
			assertEquals(3, game.lives);
			assertEquals(1, game.showMenu);
			assertEquals(1, game.levelSelect);
			assertEquals(1, game.scoreSubmitted);
		});
		assertSame(canvas, AppManager.getCurrentScreen());
		assertEquals("wannacompete", canvas.state);
	}

	@Test
	public void inLevelOneBikersTakeTheLivesOfAPlayerWhoShootsNoneButNotOfOneWhoShootsAll() throws Exception {
		// Seed 2 is used both times, so the same bikers come in. Never shooting loses every life
		// before the end, and shooting everything ends the level with lives left and at least
		// killsNeeded kills.
		playToTheEnd(2, 0);
		assertEquals(0, game.lives);
		assertTrue(game.distance >= -(game.levelLength - 40));
		playToTheEnd(2, Integer.MAX_VALUE);
		assertTrue(game.lives > 0);
		assertTrue(game.kills >= game.killsNeeded);
	}

	@Test
	public void completedLevelsUnlockTheNextAndTheThirdEndsTheGame() throws Exception {
		play(1);
		run(() -> {
			// 20 kills are enough for level 1 to count as completed.
			game.kills = 20;
			// Fire is held while the end is crossed, then pressed again.
			game.keyPressed(-5);
			// Setting distance 20 past the end point makes the next frame finish the level.
			game.distance = -(game.levelLength - 40) - 20;
			paint(game, 1);
			game.keyReleased(-5);
			// This fire gives result 0 and action 8. After one frame, the next fire moves on to
			// level 2's story and stores unlockedLevel 2, which a fresh init(10) reads back.
			fire();
			assertEquals(0, game.result);
			assertEquals(8, game.action);
			paint(game, 1);
			fire();
			assertEquals(2, game.levelType);
			assertEquals(1, game.showMenu);
			assertEquals(0, game.levelSelect);
			assertEquals("level2", game.levelKey);
			assertEquals(2, ScoreStore.unlockedLevel);
			ScoreStore.init(10);
			assertEquals(2, ScoreStore.unlockedLevel);
		});
		play(3);
		run(() -> {
			// Completing level 3 with 25 kills gives result 2 and keeps the menu hidden until the
			// exit fire returns to the level list.
			game.kills = 25;
			game.distance = -(game.levelLength - 40) - 20;
			fire();
			paint(game, 1);
			fire();
			assertEquals(2, game.result);
			assertEquals(0, game.showMenu);
			paint(game, 1);
			assertEquals(1, game.awaitingExit);
			assertEquals(3, ScoreStore.unlockedLevel);
			fire();
			assertEquals(1, game.showMenu);
			assertEquals(1, game.levelSelect);
		});
		assertSame(canvas, AppManager.getCurrentScreen());
	}

	@Test
	public void levelEndedWithTooFewKillsShowsScoreCardThenFailureThenTheFinishedGame() throws Exception {
		// Seed 1, with shooting stopped at 12 kills, ends the level with lives left but too few
		// kills to pass it.
		playToTheEnd(1, 12);
		run(() -> {
			assertEquals(12, game.kills);
			assertTrue(game.lives > 0);
			// The fires go from score card (action 5) to failure (result 1) to waiting for exit.
			// The last fire clears result and returns to the level list without unlocking level 2.
			fire();
			assertEquals(5, game.action);
			paint(game, 1);
			fire();
			assertEquals(1, game.result);
			paint(game, 1);
			assertEquals(1, game.awaitingExit);
			fire();
			assertEquals(0, game.result);
			assertEquals(1, game.showMenu);
			assertEquals(1, game.levelSelect);
			assertEquals(1, ScoreStore.unlockedLevel);
			// The replay starts with the trees and the sign slot as a new game has them.
			assertEquals(0, game.treeX1);
			assertEquals(0, game.signActive);
		});
		// The points of 12 kills beat the empty score table, so the high score name form comes up.
		assertSame(midlet.nameEntryForm, AppManager.getCurrentScreen());
	}

	@Test
	public void pauseAndInGameMenuContinueNewGameAndMainMenu() throws Exception {
		play(1);
		run(() -> {
			// -7 pauses the game, so distance stays still over 3 frames, and a second -7 lets the
			// road scroll again.
			game.keyPressed(-7);
			int distance = game.distance;
			paint(game, 3);
			assertEquals(distance, game.distance);
			game.keyPressed(-7);
			paint(game, 1);
			assertNotEquals(distance, game.distance);
			// -6 opens the canvas's in-game menu as "submenu", and fire on its first entry goes
			// back to the game.
			game.keyPressed(-6);
			assertEquals("submenu", canvas.state);
		});
		assertSame(canvas, AppManager.getCurrentScreen());
		run(() -> canvas.keyPressed(-5));
		assertSame(game, AppManager.getCurrentScreen());

		run(() -> {
			game.keyPressed(-6);
			game.lives = 1;
			game.score = 80;
			// The second submenu entry starts a new game: 3 lives, score 0 and the level list.
			canvas.keyPressed(-2);
			canvas.keyPressed(-5);
			assertEquals(3, game.lives);
			assertEquals(0, game.score);
			assertEquals(1, game.showMenu);
			assertEquals(1, game.levelSelect);

			// Entry 2 goes to the main menu, whose first label depends on scoreSubmitted. Fire on
			// that entry after a submitted score starts over at score 0 and clears scoreSubmitted.
			canvas.state = "submenu";
			canvas.selected = 2;
			canvas.keyPressed(-5);
			assertEquals("menu", canvas.state);
			paint(canvas, 1);
			assertEquals("继续", canvas.mainMenuItems[0]);
			game.scoreSubmitted = 1;
			paint(canvas, 1);
			assertEquals("再玩一次", canvas.mainMenuItems[0]);
			game.score = 60;
			canvas.keyPressed(-5);
			assertEquals(0, game.score);
			assertEquals(0, game.scoreSubmitted);
		});
		assertSame(game, AppManager.getCurrentScreen());
	}

	@Test
	public void aShotBikerFallsForEightFramesThenRidesInAgain() throws Exception {
		play(1);
		run(() -> {
			Enemy biker = alongside(3, 80, 100);
			// hitTimer 8 keeps the biker FALLING through 7 frames. The 8th frame makes it WAITING
			// at screen x -30, left of the screen.
			biker.hit = true;
			biker.hitTimer = 8;
			paint(game, 7);
			assertTrue(biker.hit);
			assertEquals(Enemy.FALLING, biker.state);
			paint(game, 1);
			assertFalse(biker.hit);
			assertEquals(Enemy.WAITING, biker.state);
			assertEquals(-30, biker.worldX + game.distance);
			// The loop is capped at 220 frames so that the test fails and does not hang if the
			// biker never rides in.
			for (int i = 0; i < 220 && biker.state == Enemy.WAITING; i++) {
				paint(game, 1);
			}
			assertEquals(Enemy.RIDING_IN, biker.state);
			paint(game, 1);
			assertEquals(-30 + biker.speed, biker.worldX + game.distance);
		});
	}
}
