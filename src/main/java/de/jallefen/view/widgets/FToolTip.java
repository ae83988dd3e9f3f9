package de.jallefen.view.widgets;

import de.jallefen.app.swt.FSwtApp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A small window of information at the mouse pointer; a click outside it
 * closes it.
 */
public class FToolTip {

	private final Shell mShell;

	public FToolTip() {
		mShell = new Shell(FSwtApp.SwtApp.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		mShell.setLayout(new GridLayout(1, false));
		final Display tDisplay = mShell.getDisplay();
		final Listener tClose = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// Mouse presses inside the tip's own shell keep it open. Any other press,
				// including one on a non-Control widget, closes it.
				if (!(pEvent.widget instanceof Control) || ((Control) pEvent.widget).getShell() != mShell) {
					mShell.dispose();
				}
			}
		};
		// A Display filter sees presses in every window of the program.
		tDisplay.addFilter(SWT.MouseDown, tClose);
		mShell.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// Without this, the filter would stay on the Display after the tip is gone.
				tDisplay.removeFilter(SWT.MouseDown, tClose);
			}
		});
	}

	/** Gets the composite to put the information in. */
	public Composite getInfoShell() {
		return mShell;
	}

	/** Opens the tip at the mouse pointer. */
	public void setVisible() {
		// Opened at the pointer. Call pack first so the size fits the contents.
		mShell.setLocation(mShell.getDisplay().getCursorLocation());
		mShell.setVisible(true);
	}

	public void pack() {
		mShell.pack();
	}
}
