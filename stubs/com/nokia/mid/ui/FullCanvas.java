/*
 * Stand-in for the phone maker's UI extension, which no registry serves: a Canvas that takes the
 * whole screen, written from what this game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands use Canvas's addCommand here and are accepted, unlike Nokia's FullCanvas, which rejects
 * them.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
