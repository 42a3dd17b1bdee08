/*
 * Shows a form that asks a player with a high score for a name of up to eight characters. On OK
 * with an empty name, a one-second error alert appears over the form. On OK with a name, the name
 * and the current game score go into the score store. Cancel saves nothing. Both OK with a name
 * and Cancel return to the game canvas in the "wannacompete" state with the first option selected.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import engine.AppManager;

public final class NameEntryForm extends Form implements CommandListener {

	public template game;

	public TextField nameField;

	public Command okCommand;

	public Command cancelCommand;

	public Alert alert;

	public NameEntryForm(template aMIDlet) {
		super("得了高分");
		this.game = aMIDlet;
		alert = new Alert("得了高分");
		alert.setString("Please enter your name.");
		alert.setType(AlertType.ERROR);
		alert.setTimeout(1000);

		nameField = new TextField("输入你的名字", "", 8,
				TextField.ANY);

		okCommand = new Command("确定", Command.OK, 1);
		cancelCommand = new Command("取消", Command.CANCEL, 1);

		append(nameField);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			if (nameField.getString().equals("")) {
				// The form itself is passed as the screen after the alert, so when the alert times
				// out the player is back here with the field still open.
				AppManager.showAlert(alert,this);
			} else {
				// The new entry always goes into slot 5, so the ScoreStore arrays must hold at
				// least six entries. update stores names and scores together.
				ScoreStore.scores[5] = game.chopperGame.score;
				ScoreStore.names[5] = nameField
						.getString();

				// Any earlier content of slot 5 is overwritten before update runs, so update sees
				// the new entry alongside the existing ones.
				ScoreStore.update(ScoreStore.names,
						ScoreStore.scores);
				nameField = null;
				okCommand = null;

				AppManager.setScreen(game.gameCanvas);
				game.gameCanvas.state = "wannacompete";
				game.gameCanvas.selected = 0;
			}

		} else if (c == cancelCommand) {

			okCommand = null;
			cancelCommand = null;
			nameField = null;
			game.gameCanvas.state = "wannacompete";
			game.gameCanvas.selected = 0;
			AppManager.setScreen(game.gameCanvas);
		}

	}

}
