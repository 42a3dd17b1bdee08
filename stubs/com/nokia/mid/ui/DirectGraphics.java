/*
 * Stand-in for the phone maker's UI extension, which no registry serves: draws images flipped,
 * with MIDP 2's drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics {

	/** Mirrors the image left to right. */
	public static final int FLIP_HORIZONTAL = 1;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		// Any other manipulation value, including combined flags, draws the image unchanged here.
		// Nokia's DirectGraphics also flips vertically and rotates.
		int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
	}
}
