/*
 * Test helper that boots the MIDlet in a headless MicroEmulator and lets tests act as the user:
 * start waits until the game canvas is up, run executes a block on the event thread and rethrows
 * its failure, paint draws frames into an offscreen image, and shown reports what is really on
 * display. Tests must call start before the others, because they all use the stored midlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

import engine.AppManager;

/**
 * Runs the MIDlet in a headless MicroEmulator, one per test class (surefire forks a JVM for each),
 * and does on its event thread what a user's keys and the repaint thread would do.
 */
final class Emulator {

	interface Block {
		void run() throws Exception;
	}

	interface Condition {
		boolean holds();
	}

	static template midlet;

	/** Starts the MIDlet, or starts it again after it closed, and waits for its front end. */
	static template start() throws Exception {
		// Cleared first, so a restart does not see the MIDlet of the previous run.
		AppManager.midlet = null;
		Headless.main(new String[] { "--appclassloader", "system", "unnamed.template" });
		waitFor(() -> AppManager.midlet != null && AppManager.getCurrentScreen() == ((template) AppManager.midlet).gameCanvas);
		midlet = (template) AppManager.midlet;
		// Waits further until gameCanvas.arrowDown is set, not only until the canvas is current.
		waitFor(() -> midlet.gameCanvas.arrowDown != null);
		return midlet;
	}

	static void waitFor(Condition condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, then asserts once more so that a
		// timeout fails the test.
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.holds());
	}

	/** Runs the block on the event thread, between paints, and throws what it threw. */
	static void run(Block block) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the block behind pending events, and the latch lets the test thread
		// wait up to 20 seconds for it.
		midlet.display.callSerially(() -> {
			try {
				block.run();
			} catch (Throwable t) {
				thrown[0] = t;
			} finally {
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Rethrown on the test thread so that assertions inside the block fail the test.
		if (thrown[0] instanceof Exception) {
			throw (Exception) thrown[0];
		}
		if (thrown[0] != null) {
			throw (Error) thrown[0];
		}
	}

	/** Paints the canvas times frames onto an image of its size; call it on the event thread. */
	static Image paint(Canvas canvas, int times) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Graphics g = image.getGraphics();
		for (int i = 0; i < times; i++) {
			if (canvas instanceof ChopperGame) {
				((ChopperGame) canvas).paint(g);
			} else if (canvas instanceof GameCanvas) {
				((GameCanvas) canvas).paint(g);
			} else {
				((HighScoreCanvas) canvas).paint(g);
			}
		}
		return image;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	/** @return what the display shows once the screen changes asked for so far are done. */
	static Displayable shown() throws Exception {
		run(() -> {
		});
		return midlet.display.getCurrent();
	}

	/** A player that only notes the calls made on it, for a machine with no sound device. */
	static Player recordingPlayer(final List<String> calls) {
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					if (method.getReturnType() == int.class) {
						return Integer.valueOf(0);
					}
					// Every int or long result is 0 and everything else is null, which is enough
					// for calls whose results are not used.
					return method.getReturnType() == long.class ? (Object) Long.valueOf(0) : null;
				});
	}
}
