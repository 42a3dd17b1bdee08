/*
 * Shows nothing itself; its one effect is closing the MIDlet through notifyDestroyed when exit is
 * true, whatever the type and flags are.
 */
package engine;

/**
 * The screen that the app manager shows for a score board or top score list.
 */
public class ResultScreen {

	/**
	 * @param type the kind of result.
	 * @param flags the result settings.
	 * @param exit true when the MIDlet closes after this screen.
	 */
	public static void show(int type, int flags, boolean exit) {
		if (exit) {
			AppManager.midlet.notifyDestroyed();
		}
	}
}
