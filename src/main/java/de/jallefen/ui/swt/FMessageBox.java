package de.jallefen.ui.swt;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * A SWT MessageBox shown on the given monitor.
 */
public class FMessageBox {

	private final MessageBox mBox;

	/**
	 * @param pMonitor the monitor to show the box on; a hidden parent is moved to its centre
	 * @param pParent the parent shell
	 * @param pStyle SWT.ICON_* and button styles of MessageBox
	 */
	public FMessageBox(Monitor pMonitor, Shell pParent, int pStyle) {
		// Only a hidden parent is moved, so a visible window does not jump; the box opens over its
		// parent and so lands on pMonitor.
		if (pMonitor != null && pParent.isVisible() == false) {
			Rectangle tArea = pMonitor.getClientArea();
			// Puts the parent's top-left corner at the centre; e.g. an area at x 1920 with width
			// 1920 gives x 2880.
			pParent.setLocation(tArea.x + tArea.width / 2, tArea.y + tArea.height / 2);
		}
		mBox = new MessageBox(pParent, pStyle);
	}

	public void setText(String pText) {
		mBox.setText(pText);
	}

	public void setMessage(String pMessage) {
		mBox.setMessage(pMessage);
	}

	/** Shows the box and gets the pressed button, e.g. SWT.YES. */
	public int open() {
		return mBox.open();
	}
}
