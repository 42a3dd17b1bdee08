/*
 * Runs the MIDlet's score submission and its global top 10 against a ScoreServer on a free
 * loopback port. The MIDlet reaches that server as its HTTP proxy through system properties. The
 * server and the MIDlet are started once and shared, so submissions pile up across tests. Tests
 * that need the server down point the proxy at a port just closed, and they restore the server's
 * port in finally so that later tests reach it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.run;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import engine.AppManager;
import scoreserver.ScoreServer;

/** Score submission and the global top 10, against the score server stand-in on loopback. */
public class OnlineScoresTest {

	static ScoreServer server;

	static template midlet;

	static GameCanvas canvas;

	@BeforeClass
	public static void startServerAndMidlet() throws Exception {
		server = new ScoreServer(0);
		server.start();
		useServer(server.port());
		midlet = Emulator.start();
		canvas = midlet.gameCanvas;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The MIDlet reaches the score server as its HTTP proxy. */
	private static void useServer(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Binds a free port and closes it at once, so connections to that port should be refused.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * From the canvas state "wannacompete", -6 opens the score submission form.
	 */
	private static ScoreSubmitForm openForm() throws Exception {
		run(() -> {
			canvas.state = "wannacompete";
			AppManager.setScreen(canvas);
			canvas.keyPressed(-6);
		});
		assertSame(midlet.scoreSubmitForm, AppManager.getCurrentScreen());
		return midlet.scoreSubmitForm;
	}

	@Test
	public void submissionNeedsNickAndCountryThenSendsTheScoreAndReturnsToMenu() throws Exception {
		// The stored nick and country prefill the form's fields.
		midlet.nickName = "old";
		midlet.email = "";
		midlet.country = "NZ";
		midlet.chopperGame.score = 340;
		ScoreSubmitForm form = openForm();
		assertEquals("old", form.nickField.getString());
		assertEquals("NZ", form.countryField.getString());
		// Each row leaves either the nick or the country empty, and OK must then show an Alert and
		// stay on the form.
		String[][] missing = { { "", "NZ" }, { "Jörg Ö", "" } };
		for (String[] fields : missing) {
			run(() -> {
				form.nickField.setString(fields[0]);
				form.countryField.setString(fields[1]);
				form.commandAction(form.okCommand, form);
			});
			assertTrue(Emulator.shown() instanceof Alert);
			assertSame(form, AppManager.getCurrentScreen());
		}
		run(() -> {
			// The non-ASCII characters, the & and the + check that the values reach the server
			// URL-decoded and intact. The space in the nick arrives as an underscore, while
			// nickName keeps the space.
			form.countryField.setString("Côte d'Ivoire & co");
			form.emailField.setString("j+1@mail.example");
			form.commandAction(form.okCommand, form);
		});
		// The submission finishes off the calling thread, so the test waits for the canvas to come
		// back and does not assert at once.
		Emulator.waitFor(() -> AppManager.getCurrentScreen() == canvas);
		assertEquals("menu", canvas.state);
		assertEquals(1, server.submissions().size());
		Map<String, String> sent = server.submissions().get(0);
		assertEquals("Jörg_Ö", sent.get("name"));
		assertEquals("340", sent.get("score"));
		assertEquals("j+1@mail.example", sent.get("email"));
		assertEquals("Côte d'Ivoire & co", sent.get("country"));
		assertEquals("Jörg Ö", midlet.nickName);
	}

	@Test
	public void submissionWithTheServerDownSaysSoAndCancelGoesBackToMenu() throws Exception {
		useServer(closedPort());
		try {
			ScoreSubmitForm form = openForm();
			run(() -> {
				form.nickField.setString("ann");
				form.countryField.setString("FI");
				form.commandAction(form.okCommand, form);
			});
			// With the server down, the form is left holding a single StringItem that reads
			// "Connection Failed".
			Emulator.waitFor(() -> form.size() == 1 && form.get(0) instanceof StringItem
					&& "Connection Failed\n".equals(((StringItem) form.get(0)).getText()));
			run(() -> form.commandAction(form.cancelCommand, form));
			assertSame(canvas, AppManager.getCurrentScreen());
			assertEquals("menu", canvas.state);
		} finally {
			useServer(server.port());
		}
	}

	@Test
	public void globalScoresShowTheBestTenHighestFirstOrSayTheDownloadFailed() throws Exception {
		// Eleven entries score 1000 to 1100 in steps of 10, so the list must drop p0 and any lower
		// score that another test submitted.
		for (int i = 0; i <= 10; i++) {
			URL submit = new URL("http://127.0.0.1:" + server.port() + ScoreServer.SUBMIT_PATH + "?name=p" + i
					+ "&score=" + (1000 + i * 10));
			// Reading from the stream makes each request complete before the list is fetched.
			try (InputStream in = submit.openStream()) {
				in.read();
			}
		}
		run(() -> {
			canvas.state = "HOF";
			AppManager.setScreen(canvas);
			// From "HOF", -6 shows the HighScoreCanvas, which loads the list in the background
			// until loading turns false.
			canvas.keyPressed(-6);
		});
		HighScoreCanvas list = midlet.highScoreCanvas;
		assertSame(list, AppManager.getCurrentScreen());
		Emulator.waitFor(() -> !list.loading);
		assertFalse(list.failed);
		assertEquals(10, list.count);
		for (int i = 0; i < 10; i++) {
			assertEquals("p" + (10 - i), list.names[i]);
			assertEquals(1100 - i * 10, list.scores[i]);
		}
		run(() -> {
			Emulator.paint(list, 1);
			// -7 leaves the list and returns to the canvas menu.
			list.keyPressed(-7);
		});
		assertSame(canvas, AppManager.getCurrentScreen());
		assertEquals("menu", canvas.state);

		useServer(closedPort());
		try {
			// A new HighScoreCanvas with the server down finishes loading with failed set and no
			// entries.
			HighScoreCanvas failed = new HighScoreCanvas(midlet);
			Emulator.waitFor(() -> !failed.loading);
			assertTrue(failed.failed);
			assertEquals(0, failed.count);
		} finally {
			useServer(server.port());
		}
	}
}
