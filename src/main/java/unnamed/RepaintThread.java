/*
 * Repaints the game canvas or the chopper game about every 60 ms, whichever AppManager reports as
 * current, and does so forever. It prints any exception and keeps looping.
 */
package unnamed;

import engine.AppManager;

public final class RepaintThread extends Thread {
	public template game;

	public RepaintThread(template aMIDlet) {
		game = aMIDlet;
	}

	public final void run() {
		while (true) {
			try {
				// getCurrentScreen returns null until some screen has been set, so nothing is
				// repainted before then.
				if (AppManager.getCurrentScreen() == game.gameCanvas) {
					game.gameCanvas.repaint();
				} else if (AppManager.getCurrentScreen() == game.chopperGame) {
					game.chopperGame.repaint();
				}
				Thread.sleep(60L);
			} catch (Exception e) {
				System.out.println("Exception caught " + e);
			}
		}
	}
}
