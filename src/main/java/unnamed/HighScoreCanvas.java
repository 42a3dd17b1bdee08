/*
 * Fetches the top-score list on a thread started by the constructor and paints it once run has
 * filled names, scores and count and cleared loading; until then paint shows a loading line, and
 * after any exception a failure line. The download reads the whole reply before parsing, and the
 * right soft key returns to the game canvas's menu.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nokia.mid.ui.FullCanvas;

import engine.AppManager;

/**
 * The global top 10. The list is downloaded on its own thread through the app manager's
 * connection, one "score name" line each, and drawn as a table. The right soft key goes back to
 * the menu.
 */
public final class HighScoreCanvas extends FullCanvas implements Runnable {

	public template midlet;

	public String[] names = new String[10];

	public int[] scores = new int[10];

	/** Rows read so far. */
	public int count;

	public boolean loading = true;

	public boolean failed;

	public HighScoreCanvas(template midlet) {
		this.midlet = midlet;
		new Thread(this).start();
	}

	public final void run() {
		StreamConnection connection = null;
		try {
			// The connection comes from the app manager and is closed in finally whether the read
			// succeeds or not.
			connection = AppManager.openConnection();
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			// Reads byte by byte until end of stream, so the whole reply is held before it is
			// decoded as UTF-8.
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length() && count < names.length) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				// trim also drops a carriage return before the newline; the line splits at its
				// first space, so "120 bob" gives score 120 and name "bob", "90 big al" keeps "big
				// al" as the name, and a line without a space, a blank one included, is skipped.
				int space = line.indexOf(' ');
				if (space > 0) {
					// A score that is not a number throws and marks the download failed, though
					// rows already read keep their count.
					scores[count] = Integer.parseInt(line.substring(0, space));
					names[count] = line.substring(space + 1);
					count++;
				}
				start = end + 1;
			}
		} catch (Exception e) {
			System.out.println("Exception caught " + e);
			failed = true;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
		}
		loading = false;
		repaint();
	}

	public final void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		ChopperGame game = midlet.chopperGame;
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, width, height);
		g.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
		g.setColor(0, 0, 0);
		g.fillRect(50, 3, 90, 50);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		game.drawOutlinedText(g, "全球得分榜", width / 2, 20, 255, 102, 0, 255, 255, 0);
		if (loading) {
			game.drawOutlinedText(g, "下载数据", width / 2, 80, 255, 102, 0, 255, 255, 0);
		} else if (failed) {
			game.drawOutlinedText(g, "Download failed.", width / 2, 80, 255, 102, 0, 255, 255, 0);
		} else {
			// Rows 15 px apart from y=45, so ten fit above the soft key label.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(255, 255, 255);
			for (int i = 0; i < count; ++i) {
				g.drawString(names[i], 20, 47 + i * 15, 20);
				g.drawString("" + scores[i], width / 2 + 5, 47 + i * 15, 20);
			}
			for (int i = 0; i <= count; ++i) {
				g.drawLine(15, 45 + i * 15, width - 15, 45 + i * 15);
			}
			// Three vertical lines, at x 15, width/2 and width - 15, for example 15, 88 and 161 on
			// a 176 px screen, mark off the name and score columns.
			for (int i = 0; i < 3; ++i) {
				g.drawLine(15 + i * (width / 2 - 15), 45, 15 + i * (width / 2 - 15), 45 + count * 15);
			}
		}
		g.setColor(0, 0, 0);
		g.fillRect(width - 30, height - 15, 30, 15);
		g.setColor(255, 255, 255);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// Anchor 40 is BOTTOM | RIGHT, which puts the label in the screen's bottom-right corner
		// over the black box.
		g.drawString("返回", width, height, 40);
	}

	/** The right soft key goes back to the menu. */
	public final void keyPressed(int key) {
		if (key == -7) {
			// The state is set before the canvas is shown again, so it comes back on the menu.
			midlet.gameCanvas.state = "menu";
			AppManager.setScreen(midlet.gameCanvas);
		}
	}
}
