package de.jallefen.plugins.pythoneditor;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * A modal dialog asking for one line of text.
 */
public class FInputDialog {

	private final Shell mParent;
	private String mMessage = "";

	public FInputDialog(Shell pParent) {
		mParent = pParent;
	}

	public void setMessage(String pMessage) {
		mMessage = pMessage;
	}

	/** @return the text entered, or null when the dialog is cancelled */
	public String open() {
		// The field starts empty and the null validator accepts any text, including an empty line.
		InputDialog tDialog = new InputDialog(mParent, "Input", mMessage, "", null);
		return (tDialog.open() == Window.OK ? tDialog.getValue() : null);
	}
}
