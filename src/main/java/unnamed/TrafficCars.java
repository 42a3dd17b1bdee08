/*
 * Draws one car and one bike. Each one's height comes from its lane, and its screen x is its world
 * position plus the scroll offset dx plus a per-vehicle offset that can grow 15 px per call. Once
 * a vehicle is more than 100 px past the left edge, draw respawns it on a random roll. A car
 * placed by a respawn starts at screen x 211. A bike starts at 241, or at 271 near the level end.
 * Each bike respawn also resets the game's falling sprite.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrafficCars {
	public Image carImage;

	public Image bikeImage;

	public Image shadowImage;

	public Random random;

	/**
	 * Bottom y for each lane 0 to 4; the car's shadow uses the same entry, 3 px higher.
	 */
	public int[] carYs = { 0, 77, 117, 157, 197 };

	public int[] bikeYs = { 0, 80, 120, 160, 195 };

	public int carLane;

	public int bikeLane;

	public int carX = 200;

	public int bikeX = 275;

	public int carOffset = 15;

	public int bikeOffset = 15;

	public boolean bikeHidden;

	public boolean carHidden;

	public TrafficCars() {
		this.random = new Random();
		// nextInt() % 4 lies in -3..3, so the lane is 0 to 4: a remainder of -1 gives lane 0, a
		// remainder of 3 gives lane 4.
		this.carLane = Math.abs(random.nextInt() % 4 + 1);
		this.bikeLane = Math.abs(random.nextInt() % 4 + 1);
		try {
			this.carImage = Image.createImage("/png/car.png");
			this.bikeImage = Image.createImage("/png/otherbike.png");
			this.shadowImage = Image.createImage("/png/carshado.png");
			System.out.println("Image Car found");
		} catch (Exception e) {
			System.out.println("Exception found in car Image");
		}
	}

	public final void draw(Graphics g, int dx, ChopperGame game) {
		// A respawn needs the car more than 100 px past the left edge, a roll that hits 2 of 59
		// remainders, and endFrames of at least 50.
		if (carX + dx + carOffset < -100
				&& Math.abs(random.nextInt() % 30) == 15
				&& game.endFrames >= 50) {
			carHidden = false;
			// Once the scroll passes levelLength − 2000, the car always takes lane 1. Otherwise
			// the new random lane is kept, and the car is moved back on screen only when that lane
			// differs from the bike's.
			if (dx < -(game.levelLength - 2000)) {
				carOffset = 15;
				carLane = 1;
				carX = -dx + 176 + 20;
			} else {
				carLane = Math.abs(random.nextInt() % 4 + 1);
				if (carLane != bikeLane) {
					carOffset = 15;
					carX = -dx + 176 + 20;
				}
			}
		}
		if (bikeX + dx + bikeOffset < -100
				&& Math.abs(random.nextInt() % 30) == 10
				&& game.endFrames >= 50) {
			bikeHidden = false;
			// Each bike respawn restarts the falling sprite animation.
			game.fallingSprite.frame = 0;
			game.fallingSprite.hitTimer = 0;
			game.fallingSprite.state = Enemy.WAITING;
			if (dx < -(game.levelLength - 2000)) {
				bikeOffset = 15;
				bikeLane = 4;
				bikeX = -dx + 176 + 80;
			} else {
				bikeLane = Math.abs(random.nextInt() % 4 + 1);

				if (bikeLane != carLane) {
					bikeOffset = 15;
					bikeX = -dx + 176 + 50;
				}

			}
		}

		// Offsets advance only once distance reaches −(levelLength − 40) and endFrames exceeds 4;
		// until then vehicles move only with dx.
		if (game.distance >= -(game.levelLength - 40) && game.endFrames > 4) {
			carOffset += 15;
			if (!bikeHidden) {
				bikeOffset += 15;
			}
		}

		if (game.distance >= -(game.levelLength - 40)) {
			// Anchor 33 is HCENTER|BOTTOM, so x is the sprite's center and y its bottom edge.
			g.drawImage(shadowImage, carX + dx + carOffset - 4,
					carYs[carLane] - 3, 33);
			g.drawImage(carImage, carX + dx + carOffset, carYs[carLane], 33);
			if (!bikeHidden) {
				g.drawImage(bikeImage, bikeX + dx + bikeOffset,
						bikeYs[bikeLane], 33);
			}
		} else {

			// Before that distance, offsets still advance while kills are below killsNeeded.
			if (game.kills < game.killsNeeded) {
				carOffset += 15;
				bikeOffset += 15;
				g.drawImage(shadowImage, carX + dx + carOffset - 4,
						carYs[carLane] - 3, 33);
				g.drawImage(carImage, carX + dx + carOffset, carYs[carLane], 33);
				if (!bikeHidden) {
					g.drawImage(bikeImage, bikeX + dx + bikeOffset,
							bikeYs[bikeLane], 33);
				}
			}

			g.drawImage(shadowImage, carX + dx + carOffset - 4,
					carYs[carLane] - 3, 33);
			g.drawImage(carImage, carX + dx + carOffset, carYs[carLane], 33);
			if (!bikeHidden) {
				g.drawImage(bikeImage, bikeX + dx + bikeOffset,
						bikeYs[bikeLane], 33);
			}
		}
	}
}
