/*
 * Drives one biker as a small state machine stepped once a frame from draw: WAITING counts down
 * off screen, RIDING_IN moves right to a random stop, ALONGSIDE counts down and then shoots, and
 * LEAVING rides off the right edge and goes back to WAITING, while a hit overrides all of them
 * with a fall. Position is kept relative to the scrolling road distance and turned back into
 * screen x each frame, and shots reach the game through its shared counters and banners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A biker of the gang. It waits off the left edge, rides in faster than the road, keeps pace
 * beside the helicopter for a while and shoots at it, then rides off to the right and comes back
 * later. A biker that is shot plays its fall and comes back after it. The images are the ones
 * ChopperGame loads.
 */
public final class Enemy {

	/** Waiting off the left edge. */
	public static final int WAITING = 0;

	public static final int RIDING_IN = 1;

	public static final int ALONGSIDE = 2;

	public static final int LEAVING = 3;

	public static final int FALLING = 4;

	/** Frames a fall lasts. */
	public static int fallFrames;

	/** Frames of the shooting pose before the shot. */
	public static final int AIMING_FRAMES = 4;

	public ChopperGame game;

	/** World x of the sprite: it is drawn at spriteX + distance. */
	public int spriteX;

	/** Bottom edge of the sprite on screen. */
	public int spriteY;

	/** Place on the road in level units, screen x less distance; -30 at the start is off the left edge. */
	public int worldX;

	/** Pixels a frame the biker gains on the road while it rides in or away. */
	public int speed;

	public boolean hit;

	/** Frames left of a fall. */
	public int hitTimer;

	public int state;

	/** Animation frame: the wheels while riding, the step of a fall drawn by drawAt. */
	public int frame;

	/** Frames left in WAITING or ALONGSIDE. */
	public int timer;

	/** Screen x where the biker stops riding in. */
	public int targetX;

	/** The distance of the last draw. */
	public int lastDistance;

	public Enemy(int y, int speed, ChopperGame game) {
		this.spriteY = y;
		this.speed = speed;
		this.game = game;
	}

	/** @param frames the number of frames a fall lasts. */
	public static void init(int frames) {
		fallFrames = frames;
	}

	/** Moves the biker one frame and draws it. */
	public final void draw(Graphics g, int distance) {
		// Screen x as last drawn, so a biker keeps its place on screen while the road moves.
		int x = worldX + lastDistance;
		lastDistance = distance;
		// The level counts as running until the distance comes within 40 of the negative level
		// length, and while lives remain; with levelLength 1000 that is distance down to -960.
		boolean running = distance >= -(game.levelLength - 40) && game.lives > 0;

		if (hit) {
			state = FALLING;
			// The fallen bike slides back a little against the road.
			x -= 5;
			worldX = x - distance;
			spriteX = worldX;
			// speed % 4 picks the fall sequence, and the step rises from 0 as hitTimer counts down
			// from fallFrames.
			drawFall(g, x, spriteY, speed % 4, fallFrames - hitTimer);
			hitTimer--;
			if (hitTimer <= 0) {
				hit = false;
				// Resetting to fallFrames makes the next fall start again at step 0.
				hitTimer = fallFrames;
				waitOffScreen();
				// Since lastDistance now equals distance, the next draw turns this back into
				// screen x -30.
				worldX = -30 - distance;
			}
			return;
		}

		if (!running && (state == RIDING_IN || state == ALONGSIDE)) {
			// Once the level is over the bikers ride off after the truck.
			state = LEAVING;
		}

		if (state == WAITING) {
			x = -30;
			// The countdown only runs while the level runs, so after it ends a waiting biker stays
			// off screen.
			if (running && --timer <= 0) {
				state = RIDING_IN;
				// nextInt() % 100 lies in -99..99, so the stop point is screen x 20 to 119.
				targetX = 20 + Math.abs(game.random.nextInt() % 100);
			}
		} else if (state == RIDING_IN) {
			x += speed;
			if (x >= targetX) {
				state = ALONGSIDE;
				// Stays alongside for 30 to 69 frames.
				timer = 30 + Math.abs(game.random.nextInt() % 40);
			}
		} else if (state == ALONGSIDE) {
			timer--;
			if (timer <= 0) {
				shoot();
				state = LEAVING;
			}
		} else if (state == LEAVING) {
			x += speed;
			if (x > game.screenWidth + 30) {
				waitOffScreen();
				x = -30;
			}
		}
		worldX = x - distance;
		spriteX = worldX;

		frame = (frame + 1) % 4;
		// Frames 0 to 3 use image indices 1 to 4.
		int f = frame + 1;
		g.drawImage(game.bikeShadowImages[f], x, spriteY, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(game.bikeImages[f], x, spriteY - 2, Graphics.BOTTOM | Graphics.HCENTER);
		// The timer is decremented before drawing and the shot fires at 0, so the aiming pose
		// shows at timer 4, 3, 2 and 1, which is AIMING_FRAMES frames.
		Image rider = state == ALONGSIDE && timer <= AIMING_FRAMES ? game.bikerShootImages[f] : game.riderImages[f];
		g.drawImage(rider, x - 3, spriteY - 8, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * The biker waits off the left edge for 120 to 219 frames before it rides in again. In level 1
	 * the four bikers then take the lives of a player who shoots none of them before the road ends,
	 * but not of one who has shot a dozen.
	 */
	private void waitOffScreen() {
		state = WAITING;
		timer = 120 + Math.abs(game.random.nextInt() % 100);
	}

	/**
	 * A shot at the helicopter: it raises the under-fire banner and uses up one of enemyCount.
	 * When that reaches 0 a life is lost and the count starts again.
	 */
	public final void shoot() {
		game.fireBanner = 1;
		// With enemyCountStart 3, the third shot takes a life and refills the count to 3.
		game.enemyCount--;
		if (game.enemyCount <= 0) {
			game.lives--;
			game.lostBanner = 1;
			game.enemyCount = game.enemyCountStart;
		}
	}

	/**
	 * Plays a fall at a world position, one step a frame; the last step stays until frame is set
	 * back to 0.
	 * @param n which of the fall sequences to play.
	 */
	public final void drawAt(Graphics g, int distance, int n, int x, int y) {
		// drawAt uses frame as the fall step, the same field draw uses for the wheel animation.
		drawFall(g, x + distance, y, n, frame);
		if (frame < fallFrames - 1) {
			frame++;
		}
	}

	/**
	 * Draws one step of a fall at a screen position: the first four steps throw the rider off
	 * with sparks and dirt, the rest show bike and rider lying on the road.
	 */
	public final void drawFall(Graphics g, int x, int y, int n, int step) {
		Image[][] bikes = { game.fallingBike2Images, game.fallingBike3Images, game.fallingBike4Images,
				game.fallingBike5Images };
		Image[][] riders = { game.fallingRider2Images, game.fallingRider3Images, game.fallingRider4Images };
		int anchor = Graphics.BOTTOM | Graphics.HCENTER;

		if (step < 4) {
			g.drawImage(bikes[n % 4][step + 1], x, y, anchor);
			// The rider is thrown 4 px right and 2 px lower each step; the first two steps add
			// sparks and the next two dirt, so sparkImages and dirtImages are read at indices 1
			// and 2 only.
			g.drawImage(riders[n % 3][step + 1], x + step * 4, y - 10 + step * 2, anchor);
			if (step < 2) {
				g.drawImage(game.sparkImages[step + 1], x, y - 2, anchor);
			} else {
				g.drawImage(game.dirtImages[step - 1], x - 8, y, anchor);
			}
		} else {
			g.drawImage(n % 2 == 0 ? game.fallingBike30Image : game.fallingBike50Image, x, y, anchor);
			// The shadow alternates between indices 1 and 2 with the step's parity.
			g.drawImage(game.fallingRiderShadowImages[step % 2 + 1], x + 16, y + 2, anchor);
			g.drawImage(n % 2 == 0 ? game.fallingRider30Image : game.fallingRider40Image, x + 16, y, anchor);
		}
	}
}
