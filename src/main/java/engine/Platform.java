/*
 * Gives the app manager its settings object at init and, at start, runs a RepaintThread over the
 * MIDlet, which must already be a template.
 */
package engine;

import unnamed.RepaintThread;
import unnamed.template;

/**
 * Sets up and starts the parts of the app that the app manager does not hold itself.
 */
public class Platform {

	/** Called once before the game starts. */
	public static void init() {
		AppManager.settings = new Settings();
	}

	/** Starts the thread that repaints the current canvas. */
	public static void start() {
		new RepaintThread((template) AppManager.midlet).start();
	}
}
