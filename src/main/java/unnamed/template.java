/*
 * Acts as the MIDlet: on each startApp it registers itself with the app manager, builds the
 * display, canvases and MIDI players only the first time, then calls the manager instance's
 * start2. launch puts the game canvas on screen, and the fields for the other screens start out
 * null here.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import engine.AppManager;

/**
 * The MIDlet. It makes the screens and sounds once and hands the start to the app manager.
 */
public final class template extends MIDlet {

	public Display display;

	public GameCanvas gameCanvas;

	public ChopperGame chopperGame;

	public NameEntryForm nameEntryForm;

	public ScoreSubmitForm scoreSubmitForm;

	public HighScoreCanvas highScoreCanvas;

	public Player introPlayer;

	public Player sound;

	/** What the score submission form was last given. */
	public String nickName = "";

	public String email = "";

	public String country = "";

	protected void startApp() {
		AppManager.midlet = this;
		// startApp can run again after a pause; the null check keeps the screens and players from
		// being made twice.
		if (display == null) {
			display = Display.getDisplay(this);
			gameCanvas = new GameCanvas(this);
			chopperGame = new ChopperGame(this);
			introPlayer = createPlayer("/intro.mid");
			sound = createPlayer("/sound.mid");
		}
		AppManager.instance.start2();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** Shows the front end. */
	public final void launch() {
		AppManager.setScreen(gameCanvas);
	}

	// A sound that cannot be played is left null; the players' callers catch that.
	private Player createPlayer(String resource) {
		try {
			return Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
		} catch (Exception e) {
			System.out.println("Exception caught " + e);
			return null;
		}
	}
}
