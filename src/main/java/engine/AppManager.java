package engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Enemy;
import unnamed.ScoreStore;
import unnamed.template;

/**
 * Manages the screens of the MIDlet and routes UI events to the event hooks,
 * which subclasses may override.
 */
public class AppManager implements Runnable {
	/** The current MIDlet instance. */
	public static MIDlet midlet;
	
	public static int appId = 1805;
	
	public static Settings settings;
	
	/** Registered handlers, keyed by item type. */
	private static Hashtable handlers = new Hashtable();

	/** The stack of screens, to support pushing and popping. */
	private static Stack screenStack = new Stack();

	/** The one and only manager. */
	public static AppManager instance = new AppManager();

	/** True if the app has been started at least once. */
	public static boolean started = false;

	/** The currently displayed screen. */
	private static Displayable currentScreen;

	/** Depth of pushes and pops to displays. */
	private static int screenDepth;

	/** Screen set once. */
	private static boolean screenSet;

	/** Character table to use for encoding 24-bit words to base64. */
	private static final char[] base64Alphabet = new char[64];

	/** Index table to use for base64 decoding. */
	private static final byte[] base64Decode;

	static {
		// Fill the base-64 encoding and decoding tables.
		{
			int index = 0;

			for (char c = 'A'; c <= 'Z'; c++) {
				base64Alphabet[index++] = c;
			}

			for (char c = 'a'; c <= 'z'; c++) {
				base64Alphabet[index++] = c;
			}

			for (char c = '0'; c <= '9'; c++) {
				base64Alphabet[index++] = c;
			}

			// Letters and digits fill indexes 0 to 61, so '+' is 62 and '/' is 63.
			base64Alphabet[index++] = '+';
			base64Alphabet[index++] = '/';

			// The decode table covers character codes 0 to 127. Codes outside the alphabet stay
			// -1.
			base64Decode = new byte[128];

			for (int i = 0; i < base64Decode.length; i++) {
				base64Decode[i] = -1;
			}

			// Maps each alphabet character back to its 6-bit value, so 'A' is 0, 'a' is 26 and '0'
			// is 52.
			for (int i = 0; i < 64; i++) {
				base64Decode[base64Alphabet[i]] = (byte) i;
			}
		}
	}

	/** Called to init the app manager. */
	public static void initialize() {
		// On profiles containing "2", use the a.a subclass if it can be loaded.
		String profiles = System.getProperty("microedition.profiles");
		if (profiles != null && profiles.indexOf("2") >= 0) {
			try {
				// Any failure to load, create or cast leaves the default instance in place.
				instance = (AppManager) Class.forName("a.a").newInstance();
			} catch (Throwable t) {
			}
		}

		Platform.init();
		ScoreStore.init(10);
		Enemy.init(8);
	}

	/** Called to start the game. */
	public static void startGame() {
		Platform.start();
		showScoreboard(3);
	}

	/**
	 * @param type the item type to register.
	 * @param handler the handler instance.
	 */
	public static void registerHandler(int type, Helicopter handler) {
		// A later registration for the same type replaces the earlier handler.
		handlers.put(new Integer(type), handler);
	}

	/**
	 * @param type the type of the item to handle.
	 * @return the handler for the indicated item.
	 */
	public static Helicopter getHandler(int type) {
		// Returns null when no handler is registered for the type.
		return (Helicopter) handlers.get(new Integer(type));
	}

	/** @return the current screen managed by this app manager. */
	public static Displayable getCurrentScreen() {
		// Returns null until setScreen or showAlert has run once. pushScreen alone does not count.
		return screenSet ? currentScreen : null;
	}

	/**
	 * Sets the screen that the MIDlet should be displaying. The display is one
	 * in a sequence that are meant to replace one another. While a pushed
	 * screen is shown, the screen is put on the stack instead.
	 * @param next the replacement screen.
	 */
	public static void setScreen(Displayable next) {
		screenSet = true;

		// While a pushed screen is up, the replacement is stacked, so popScreen shows it instead
		// of the screen saved at push time.
		if (screenDepth != 0) {
			screenStack.push(next);
		} else {
			currentScreen = next;
			Display.getDisplay(midlet).setCurrent(next);
		}
	}

	/**
	 * Shows an alert followed by the indicated screen. While a pushed screen
	 * is shown, both are put on the stack instead.
	 * @param a the alert to display.
	 * @param next the replacement screen.
	 */
	public static void showAlert(Alert a, Displayable next) {
		screenSet = true;

		if (screenDepth != 0) {
			// The screen goes in before the alert, so popScreen pops the alert first and then its
			// follow-up screen.
			screenStack.push(next);
			screenStack.push(a);
		} else {
			currentScreen = next;
			Display.getDisplay(midlet).setCurrent(a, next);
		}
	}

	/**
	 * Sets the screen that the MIDlet should be displaying. The display is set
	 * to the indicated screen. This differs from setScreen() in that the
	 * current screen is pushed onto the stack as a part of this operation,
	 * after any showing alert has gone.
	 * @param next the new top-level screen to display.
	 */
	public static void pushScreen(Displayable next) {
		Display midletDisplay = Display.getDisplay(midlet);
		Displayable current;

		// Polls every 500 ms until no alert is current, so an alert is never saved as the screen
		// to return to. The caller stays blocked as long as an alert remains.
		while ((current = midletDisplay.getCurrent()) instanceof Alert) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
		}

		// Nothing is saved when no screen is current yet, and the matching pop then has nothing to
		// restore.
		if (current != null) {
			screenStack.push(current);
		}

		currentScreen = next;
		midletDisplay.setCurrent(next);

		// setScreen and showAlert read this depth to decide whether to stack or display.
		++screenDepth;
	}

	/**
	 * The previous screen on the stack is popped and set as the screen to
	 * display.
	 */
	public static void popScreen() {
		Display midletDisplay = Display.getDisplay(midlet);

		currentScreen = null;

		if (!screenStack.empty()) {
			currentScreen = (Displayable) screenStack.pop();

			// An alert on the stack always sits directly above its follow-up screen, because
			// showAlert pushes them as a pair.
			if (currentScreen instanceof Alert) {
				Alert a = (Alert) currentScreen;
				currentScreen = (Displayable) screenStack.pop();
				midletDisplay.setCurrent(a, currentScreen);
			} else {
				midletDisplay.setCurrent(currentScreen);
			}
		}

		// The depth drops even when the stack was empty, and in that case currentScreen stays
		// null.
		--screenDepth;
	}

	/**
	 * Called to route a canvas UI event to be handled.
	 * @param source the event source.
	 * @return true if the event was handled, otherwise false.
	 */
	public static boolean routeCanvas(Canvas source) {
		// Events go through instance, so a subclass loaded in initialize receives them.
		return instance.onCanvas(source);
	}

	/**
	 * Called to route a command UI event to be handled.
	 * @param id the event ID.
	 * @return true if the event was handled, otherwise false.
	 */
	public static boolean routeCommand(String id) {
		return instance.onCommand(id);
	}

	/**
	 * Displays the indicated error message.
	 * @param msg the message.
	 */
	public static void showError(String msg, Throwable err) {
		Alert a = new Alert("error", msg, null, AlertType.ERROR);
		// The alert stays until dismissed. With no next screen given, the display then returns to
		// the one that was current.
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(a);
	}

	/** @return an input stream wrapping a byte array. */
	public static DataInputStream openStream(byte[] bytes, int offset, int size) {
		return new DataInputStream(new ByteArrayInputStream(bytes, offset, size));
	}

	/** @return a basic connection for doing net stuff. */
	public static StreamConnection openConnection() throws IOException {
		return instance.createConnection();
	}

	/** Creates a base64 representation of binary content. */
	public static String encodeBase64(byte[] input, int start, int count) {
		// oLen counts the significant characters before padding. For count 4, oLen is 6 and the
		// output is 8 chars, so the last two are '='. A count of 0 gives an empty string.
		int oLen = ((count * 4) + 2) / 3;
		char[] output = new char[((count + 2) / 3) * 4];
		int outIndex = 0;
		int end = count + start;

		while (start < end) {
			int i0 = input[start++] & 0xff;
			// Bytes past the end read as zero, and the characters they would produce become '='.
			int i1 = start < end ? input[start++] & 0xff : 0;
			int i2 = start < end ? input[start++] & 0xff : 0;

			int o0 = i0 >> 2;
			// The mask keeps only the low 6 bits of the shifted byte.
			int o1 = ((i0 << 4) & 0x3f) | (i1 >> 4);
			int o2 = ((i1 << 2) & 0x3f) | (i2 >> 6);
			int o3 = i2 & 0x3f;

			output[outIndex++] = base64Alphabet[o0];
			output[outIndex++] = base64Alphabet[o1];
			output[outIndex] = outIndex < oLen ? base64Alphabet[o2] : '=';
			outIndex++;
			output[outIndex] = outIndex < oLen ? base64Alphabet[o3] : '=';
			outIndex++;
		}

		return new String(output);
	}

	/** Decodes base64 encoded text. */
	public static byte[] decodeBase64(String encoded) {
		char[] input = encoded.toCharArray();
		int inLength = input.length;

		// The length must be a multiple of 4 including padding.
		if (inLength % 4 != 0) {
			throw new IllegalArgumentException("slen%4!=0.");
		}

		// Every trailing '=' is dropped before decoding.
		while ((inLength > 0) && input[inLength - 1] == '=') {
			--inLength;
		}

		// "TWE=" gives inLength 3 and outLength 2.
		int outLength = (inLength * 3) / 4;
		byte[] out = new byte[outLength];
		int outIndex = 0, inIndex = 0;

		while (inIndex < inLength) {
			// A character code of 128 or more throws ArrayIndexOutOfBoundsException.
			int c0 = base64Decode[input[inIndex++]];
			int c1 = base64Decode[input[inIndex++]];
			// In a short final group, the missing characters read as 'A', which decodes to 0.
			int c2 = base64Decode[inIndex < inLength ? input[inIndex++] : 'A'];
			int c3 = base64Decode[inIndex < inLength ? input[inIndex++] : 'A'];

			out[outIndex++] = (byte) ((c0 << 2) | (c1 >> 4));

			// These guards stop output at outLength, so the padding bits produce no bytes.
			if (outIndex < outLength) {
				out[outIndex++] = (byte) ((c1 << 4) | (c2 >> 2));
			}

			if (outIndex < outLength) {
				out[outIndex++] = (byte) ((c2 << 6) | c3);
			}
		}

		return out;
	}

	// Canvas event hook; subclasses may handle the event.
	public boolean onCanvas(Canvas c) {
		return false;
	}

	// Command event hook; subclasses may handle the event.
	public boolean onCommand(String id) {
		return false;
	}

	// Creates the connection used for networking; subclasses may override.
	public StreamConnection createConnection() throws IOException {
		return new DefaultConnection();
	}

	// Runs the app directly once started, otherwise in a new thread.
	public void start2() {
		// The first start runs initialization on a new thread. Later starts run on the caller's
		// thread.
		if (started) {
			run();
		} else {
			Thread t = new Thread(this);
			t.start();
		}
	}

	public void run() {
		// initialize and startGame run only once. launch runs on every call.
		if (!started) {
			started = true;
			initialize();
			startGame();
		}

		((template) midlet).launch();
	}

	/** Show the scoreboard. */
	public static void showScoreboard(int scoreIndex) {
		// settings must be assigned before this runs. The flags default to 1 when unset.
		int flags = (int) settings.getValue((short) 1, (short) 200, 1L, false);

		ResultScreen.show(scoreIndex, flags, false);
	}

	/** Show top scores. */
	public static void showTopScores(int type) {
		int flags = (int) settings.getValue((short) 1, (short) 300, 2L, false);

		ResultScreen.show(type, flags, true);
	}
}
