/*
 * Exercises the game canvas's front end on one shared MIDlet: loading and intro, menu movement,
 * the sound toggle, instruction scrolling, the about and top-score screens, and the path from a
 * game's end through name entry to the compete screen. Each test puts the canvas into the state it
 * needs through toMenu or direct field sets on the event thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.paint;
import static unnamed.Emulator.run;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.AppManager;

/** The front end's jobs, through the MIDlet as the emulator starts it. */
public class FrontEndTest {

	static template midlet;

	static GameCanvas canvas;

	@BeforeClass
	public static void startMidlet() throws Exception {
		midlet = Emulator.start();
		canvas = midlet.gameCanvas;
	}

	private static void toMenu(int selected) throws Exception {
		run(() -> {
			canvas.state = "menu";
			canvas.selected = selected;
			AppManager.setScreen(canvas);
		});
	}

	@Test
	public void loadingBarFillsThenIntroMusicStartsAndFireOpensMenu() throws Exception {
		List<String> calls = new ArrayList<String>();
		run(() -> {
			// The intro player is swapped for a recording one, so its start call can be seen
			// without a sound device.
			midlet.introPlayer = Emulator.recordingPlayer(calls);
			canvas.state = "加载中";
			canvas.progress = 5;
			Image loading = paint(canvas, 1);
			// With progress 5, x 40 on the bar is red and x 140 still black, so the bar is only
			// partly filled.
			assertEquals(0xff0000, Emulator.rgb(loading, 40, 195));
			assertEquals(0x000000, Emulator.rgb(loading, 140, 195));
			// Eighteen more frames keep it loading, and the nineteenth moves to the intro and
			// starts the music.
			paint(canvas, 18);
			assertEquals("加载中", canvas.state);
			paint(canvas, 1);
			assertEquals("intro", canvas.state);
			assertEquals("start", calls.get(0));
			// While the loader thread is still at work the bar stops one step short of the intro.
			canvas.state = "加载中";
			canvas.progress = 5;
			canvas.loaded = false;
			paint(canvas, 40);
			assertEquals("加载中", canvas.state);
			// Running the loader directly lets the next frame reach the intro.
			canvas.run();
			paint(canvas, 1);
			assertEquals("intro", canvas.state);
			canvas.keyPressed(-5);
			assertEquals("menu", canvas.state);
		});
	}

	@Test
	public void menuSelectionWrapsAtBothEnds() throws Exception {
		toMenu(0);
		run(() -> {
			// Seven entries, 0 to 6: up from the top wraps to 6, and down from 6 wraps to 0.
			canvas.keyPressed(-1);
			assertEquals(6, canvas.selected);
			canvas.keyPressed(-2);
			assertEquals(0, canvas.selected);
			canvas.keyPressed(-2);
			assertEquals(1, canvas.selected);
		});
	}

	@Test
	public void soundEntryTogglesLabelAndFlag() throws Exception {
		toMenu(2);
		run(() -> {
			canvas.keyPressed(-5);
			assertEquals("声音(关)", canvas.mainMenuItems[2]);
			assertFalse(midlet.chopperGame.snd);
			canvas.keyPressed(-5);
			assertEquals("声音(开)", canvas.mainMenuItems[2]);
			assertTrue(midlet.chopperGame.snd);
		});
	}

	@Test
	public void instructionsScrollWhileHeldAndAboutReturnsToMenu() throws Exception {
		toMenu(1);
		run(() -> {
			canvas.keyPressed(-5);
			assertEquals("instruction", canvas.state);
			canvas.keyPressed(-2);
			paint(canvas, 3);
			// Holding down scrolls 5 px a frame, reaching -15 after three frames; releasing stops
			// it, and five frames of up stop at 0 rather than going on to +10.
			assertEquals(-15, canvas.scrollOffset);
			canvas.keyReleased(-2);
			paint(canvas, 3);
			assertEquals(-15, canvas.scrollOffset);
			canvas.keyPressed(-1);
			paint(canvas, 5);
			assertEquals(0, canvas.scrollOffset);
			canvas.keyReleased(-1);
			canvas.keyPressed(-7);
			assertEquals("menu", canvas.state);

			canvas.selected = 5;
			canvas.keyPressed(-5);
			assertEquals("about", canvas.state);
			paint(canvas, 1);
			canvas.keyPressed(-7);
			assertEquals("menu", canvas.state);
		});
	}

	@Test
	public void topScoresShowWhatWasSavedHighestFirst() throws Exception {
		run(() -> {
			ScoreStore.init(10);
			ScoreStore.names[0] = "ann";
			ScoreStore.scores[0] = 40;
			ScoreStore.names[1] = "bob";
			ScoreStore.scores[1] = 120;
			ScoreStore.save();
			// As after a restart: the table is read back from the record store.
			ScoreStore.init(10);
		});
		toMenu(3);
		run(() -> {
			canvas.keyPressed(-5);
			assertEquals("topscore", canvas.state);
			paint(canvas, 1);
			// The table was saved unordered but reads highest first once the screen has been
			// opened and painted; unused rows keep init's empty name.
			assertEquals("bob", ScoreStore.names[0]);
			assertEquals(120, ScoreStore.scores[0]);
			assertEquals("ann", ScoreStore.names[1]);
			assertEquals("", ScoreStore.names[2]);
			canvas.keyPressed(-7);
			assertEquals("menu", canvas.state);
		});
	}

	@Test
	public void highScoreNameIsRequiredThenSavedAndCompeteScreenFollows() throws Exception {
		run(() -> {
			ScoreStore.init(10);
			for (int i = 0; i < 10; i++) {
				ScoreStore.scores[i] = 100 - i * 10;
			}
			midlet.chopperGame.score = 75;
			midlet.chopperGame.close();
		});
		NameEntryForm form = midlet.nameEntryForm;
		// A score of 75 against scores of 100 down to 10 earns name entry, so close shows the
		// form.
		assertSame(form, AppManager.getCurrentScreen());
		// OK with an empty name brings up an alert and keeps the form current.
		run(() -> form.commandAction(form.okCommand, form));
		assertTrue(Emulator.shown() instanceof Alert);
		assertSame(form, AppManager.getCurrentScreen());
		run(() -> {
			form.nameField.setString("eve");
			form.commandAction(form.okCommand, form);
		});
		assertSame(canvas, AppManager.getCurrentScreen());
		assertEquals("wannacompete", canvas.state);
		// 75 is placed after 100, 90 and 80, at index 3, and saved.
		assertEquals("eve", ScoreStore.names[3]);
		assertEquals(75, ScoreStore.scores[3]);

		run(() -> {
			ScoreStore.init(10);
			assertEquals("eve", ScoreStore.names[3]);
			midlet.chopperGame.score = 500;
			midlet.chopperGame.close();
		});
		NameEntryForm second = midlet.nameEntryForm;
		// Cancel skips saving: the 500 never enters the table, whose top entry stays 100.
		run(() -> second.commandAction(second.cancelCommand, second));
		assertEquals("wannacompete", canvas.state);
		assertEquals(100, ScoreStore.scores[0]);
	}

	@Test
	public void scoreBelowTheTopFiveGoesStraightToCompeteScreen() throws Exception {
		run(() -> {
			ScoreStore.init(10);
			int[] scores = { 50, 40, 30, 20, 10, 0, 0, 0, 0, 0 };
			System.arraycopy(scores, 0, ScoreStore.scores, 0, 10);
			midlet.nameEntryForm = null;
			// 10 only ties the fifth score, so no form is made and the table is left as it was.
			midlet.chopperGame.score = 10;
			midlet.chopperGame.close();
			assertEquals(null, midlet.nameEntryForm);
			assertEquals("wannacompete", canvas.state);
			assertSame(canvas, AppManager.getCurrentScreen());
			assertArrayEquals(scores, ScoreStore.scores);
		});
	}
}
