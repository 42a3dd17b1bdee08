/*
 * Collects a nickname, an optional e-mail and a country, then submits the last game's score to an
 * online scoreboard. The fields are prefilled from the game's saved values and written back to
 * them on OK. If both mandatory fields are filled, OK starts a background thread and removes the
 * OK command. That thread replaces the form's items with a progress summary and sends an HTTP
 * request carrying the values in its query string. Whatever the reply, it then returns to the
 * menu. On an exception the form stays up showing only a failure line. Cancel returns to the menu
 * without sending.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import engine.AppManager;

public final class ScoreSubmitForm extends Form implements CommandListener,
		Runnable {

	public template game;

	public TextField nickField;

	public TextField emailField;

	public TextField countryField;

	public Command okCommand;

	public Command cancelCommand;

	public Thread submitThread;

	public HttpConnection connection;

	public Alert alert;

	public ScoreSubmitForm(template aMIDlet) {
		super("全球排名");
		this.game = aMIDlet;
		alert = new Alert("全球排名");
		alert.setString("Please enter mandatory fields marked with '*'.");
		alert.setType(AlertType.ERROR);
		alert.setTimeout(1000);

		nickField = new TextField("* 输入你的昵称:",
				this.game.nickName, 10,
				TextField.ANY);
		emailField = new TextField("输入你的 e-mail 地址:",
				this.game.email, 50,
				TextField.EMAILADDR);
		countryField = new TextField("* 输入你的国籍:",
				this.game.country, 30,
				TextField.ANY);

		okCommand = new Command("确定", Command.OK, 1);
		cancelCommand = new Command("取消", Command.CANCEL, 2);

		append(nickField);
		append(emailField);
		append(countryField);

		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			if (nickField.getString().equals("")
					|| countryField.getString().equals("")) {
				AppManager.showAlert(alert,this);
			} else {
				game.nickName = nickField.getString();
				game.email = emailField.getString();
				game.country = countryField.getString();

				// The HTTP request runs on its own thread rather than here, since commandAction is
				// called from the UI event thread and the request blocks.
				submitThread = new Thread(this);
				submitThread.start();
				removeCommand(okCommand);
			}

		} else if (c == cancelCommand) {

			okCommand = null;
			cancelCommand = null;
			nickField = null;
			emailField = null;
			countryField = null;
			game.gameCanvas.state = "menu";
			game.gameCanvas.selected = 0;

			AppManager.setScreen(game.gameCanvas);
		}

	}

	public final void run() {
		try {

			System.out.println(this.size());

			while (this.size() > 0) {
				this.delete(this.size() - 1);
			}

			append("上传你的得分...");
			// The summary reads the text fields, which stay attached to the instance until the
			// success path nulls them.
			append("\nNick " + nickField.getString() + "\nScore "
					+ game.chopperGame.score + "\ne-mail Address "
					+ emailField.getString() + "\nCountry "
					+ countryField.getString() + "\n");
			connection = (HttpConnection) Connector
					.open("http://www.scores.example/backend/scoresubmission.asp?game=ForAMillionDollars&name="
							+ urlEncode(nickField.getString().replace(' ', '_'))
							+ "&score=" + game.chopperGame.score
							+ "&series=N60"
							+ "&email=" + urlEncode(emailField.getString())
							+ "&country=" + urlEncode(countryField.getString()));
			System.out.println("Connection accepted " + connection);

			// getResponseCode sends the request and waits for the reply. Its value is ignored, so
			// any HTTP status counts as success and only an exception leads to the failure branch.
			connection.getResponseCode();

			while (this.size() > 0) {
				this.delete(this.size() - 1);
			}

			removeCommand(okCommand);
			okCommand = null;
			cancelCommand = null;
			nickField = null;
			emailField = null;
			countryField = null;
			game.gameCanvas.state = "menu";

			AppManager.setScreen(game.gameCanvas);

		} catch (Exception e) {
			System.out.println("Exception caught " + e);
			e.printStackTrace();
			// On failure the fields and the Cancel command remain, so Cancel can still take the
			// player back to the menu.
			while (this.size() >= 1) {
				this.delete(this.size() - 1);
			}
			this.append("Connection Failed\n");
		} finally {
			// connection is still null here when Connector.open itself threw.
			if (connection != null) {
				try {
					connection.close();

				} catch (Exception e) {
				}
			}
		}

	}

	// Percent-encodes a query parameter value as UTF-8.
	private static String urlEncode(String value)
			throws UnsupportedEncodingException {
		// Letters, digits, '-', '_', '.' and '@' pass through. Every other UTF-8 byte becomes '%'
		// plus two uppercase hex digits, so a space becomes %20 and é (bytes C3 A9) becomes
		// %C3%A9.
		byte[] bytes = value.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking keeps bytes from 0x80 up positive, so ch >> 4 stays within the 16-character
			// hex table.
			int ch = bytes[i] & 0xff;
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= '0' && ch <= '9') || ch == '-' || ch == '_'
					|| ch == '.' || ch == '@') {
				sb.append((char) ch);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(ch >> 4))
						.append("0123456789ABCDEF".charAt(ch & 0xf));
			}
		}
		return sb.toString();
	}
}
