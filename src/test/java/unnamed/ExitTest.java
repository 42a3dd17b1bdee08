/*
 * Runs the MIDlet twice, leaving once by main-menu entry 6 and once by in-game-menu entry 3, each
 * chosen with key -5, then reloads the record store to check that the table, and levelType as
 * bestLevel, were saved before the MIDlet closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.run;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit saves the best level and the scores, and closes the MIDlet. */
public class ExitTest {

	@Test
	public void exitFromMainMenuAndFromInGameMenuSavesAndCloses() throws Exception {
		template first = Emulator.start();
		run(() -> {
			ScoreStore.names[0] = "kim";
			ScoreStore.scores[0] = 300;
			first.chopperGame.levelType = 2;
			first.gameCanvas.state = "menu";
			first.gameCanvas.selected = 6;
			first.gameCanvas.keyPressed(-5);
		});
		// The MIDlet counts as closed once the emulator's current MIDlet is a different one.
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != first);
		ScoreStore.init(10);
		assertEquals("kim", ScoreStore.names[0]);
		assertEquals(300, ScoreStore.scores[0]);
		assertEquals(2, ScoreStore.bestLevel);

		// The program is started again, and left from the in-game menu this time.
		template second = Emulator.start();
		run(() -> {
			second.chopperGame.levelType = 3;
			second.gameCanvas.state = "submenu";
			second.gameCanvas.selected = 3;
			second.gameCanvas.keyPressed(-5);
		});
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != second);
		ScoreStore.init(10);
		assertEquals(3, ScoreStore.bestLevel);
	}
}
