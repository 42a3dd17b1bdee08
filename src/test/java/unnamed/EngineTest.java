/*
 * Tests the app manager through a running MIDlet: the screen stack with pushed screens and alerts,
 * handler registration and event routing through the replaceable instance, error alerts,
 * byte-slice streams and the Base64 codec. All tests share one MIDlet, started once before the
 * class runs.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Emulator.shown;

import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import engine.AppManager;
import engine.Helicopter;

/** The app manager's own calls, in the MIDlet that uses them. */
public class EngineTest {

	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
	}

	@Test
	public void pushedScreenStacksReplacementsAndAlertPairsUntilPopped() throws Exception {
		Form base = new Form("base");
		Form pushed = new Form("pushed");
		Form next = new Form("next");
		Form afterAlert = new Form("after alert");
		Alert alert = new Alert("alert");
		alert.setTimeout(Alert.FOREVER);
		AppManager.setScreen(base);
		// getCurrentScreen gives the manager's record and shown gives the display's actual screen;
		// both are checked.
		assertSame(base, AppManager.getCurrentScreen());
		assertSame(base, shown());
		AppManager.pushScreen(pushed);
		assertSame(pushed, shown());
		// While a screen is pushed, a replacement waits on the stack and the pop shows it.
		AppManager.setScreen(next);
		assertSame(pushed, shown());
		AppManager.popScreen();
		assertSame(next, shown());
		assertSame(next, AppManager.getCurrentScreen());

		AppManager.pushScreen(pushed);
		// An alert asked for while a screen is pushed waits too: the pop shows the alert, and
		// afterAlert is already the current screen.
		AppManager.showAlert(alert, afterAlert);
		assertSame(pushed, shown());
		AppManager.popScreen();
		assertSame(alert, shown());
		assertSame(afterAlert, AppManager.getCurrentScreen());
		// Nothing pushed any more: setScreen shows at once.
		AppManager.setScreen(base);
		assertSame(base, shown());
	}

	@Test
	public void handlersAreKeptByTypeAndEventsRouteThroughTheInstance() throws Exception {
		Helicopter first = new Helicopter() {
		};
		Helicopter second = new Helicopter() {
		};
		AppManager.registerHandler(7, first);
		assertSame(first, AppManager.getHandler(7));
		// A second registration for the same type replaces the first; a type never registered
		// gives null.
		AppManager.registerHandler(7, second);
		assertSame(second, AppManager.getHandler(7));
		assertNull(AppManager.getHandler(8));

		Canvas canvas = Emulator.midlet.gameCanvas;
		// The plain instance handles nothing, so both routes return false.
		assertFalse(AppManager.routeCanvas(canvas));
		assertFalse(AppManager.routeCommand("ok"));
		AppManager plain = AppManager.instance;
		final Object[] routed = new Object[2];
		// A subclass put in AppManager.instance receives the routed canvas and command, showing
		// that the static routes delegate to whatever instance is set; finally puts the plain one
		// back for the other tests.
		AppManager.instance = new AppManager() {
			public boolean onCanvas(Canvas c) {
				routed[0] = c;
				return true;
			}

			public boolean onCommand(String id) {
				routed[1] = id;
				return true;
			}
		};
		try {
			assertTrue(AppManager.routeCanvas(canvas));
			assertTrue(AppManager.routeCommand("ok"));
		} finally {
			AppManager.instance = plain;
		}
		assertSame(canvas, routed[0]);
		assertEquals("ok", routed[1]);
	}

	@Test
	public void showErrorShowsAnAlertThatStays() throws Exception {
		AppManager.setScreen(Emulator.midlet.gameCanvas);
		AppManager.showError("no network", null);
		Alert alert = (Alert) shown();
		assertEquals("no network", alert.getString());
		assertSame(AlertType.ERROR, alert.getType());
		assertEquals(Alert.FOREVER, alert.getTimeout());
	}

	@Test
	public void openStreamReadsTheGivenSlice() throws Exception {
		DataInputStream in = AppManager.openStream(new byte[] { 9, 0, 0, 1, 2, 9 }, 1, 4);
		// Offset 1, length 4 takes the bytes 0, 0, 1, 2, read big-endian as 0x0102 = 258; the
		// trailing 9 lies outside the slice, so the next read gives -1.
		assertEquals(258, in.readInt());
		assertEquals(-1, in.read());
	}

	@Test
	public void base64EncodesWithPaddingAndDecodesBack() throws Exception {
		assertEquals("", AppManager.encodeBase64(new byte[0], 0, 0));
		// Offset 1, length 2 encodes only "Ma": two bytes give one padding sign, one byte gives
		// two, and three bytes give none.
		assertEquals("TWE=", AppManager.encodeBase64("xMa".getBytes("UTF-8"), 1, 2));
		assertEquals("TQ==", AppManager.encodeBase64("M".getBytes("UTF-8"), 0, 1));
		assertEquals("TWFu", AppManager.encodeBase64("Man".getBytes("UTF-8"), 0, 3));
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) i;
		}
		// Lengths 0 to 5 taken from byte 250 on cover every padding case, with bytes that are
		// negative in Java.
		for (int length = 0; length <= 5; length++) {
			byte[] part = new byte[length];
			System.arraycopy(all, 250, part, 0, length);
			assertArrayEquals(part, AppManager.decodeBase64(AppManager.encodeBase64(part, 0, length)));
		}
		assertArrayEquals(all, AppManager.decodeBase64(AppManager.encodeBase64(all, 0, all.length)));
		// The result must match the standard java.util.Base64 encoder.
		assertEquals(java.util.Base64.getEncoder().encodeToString(all), AppManager.encodeBase64(all, 0, 256));
	}

	@Test
	public void base64DecodeRefusesALengthThatIsNotAMultipleOfFour() {
		try {
			// Three characters cannot form a whole four-character Base64 group, so decoding
			// refuses them.
			AppManager.decodeBase64("TWE");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("slen%4!=0.", e.getMessage());
		}
	}
}
