package de.jallefen.view.controls;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.app.swt.FSwtToolbar;
import de.jallefen.app.swt.FSwtToolbarFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * A small tool window holding the canvas toolbar of the actions in
 * "toolbar_view". Closing it only hides it.
 */
public class FViewControlView {

	/** The width of the window's toolbar */
	private static final int WIDTH = 130;

	private final Shell mShell;
	private final FSwtToolbar mToolbar;

	public FViewControlView() {
		this("view", "Views");
	}

	protected FViewControlView(String pNamespace, String pTitle) {
		// A tool window owned by the main window.
		mShell = new Shell(FSwtApp.SwtApp.getShell(), SWT.TITLE | SWT.CLOSE | SWT.TOOL);
		mShell.setText(pTitle);
		mShell.setLayout(new FillLayout());
		mShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent pEvent) {
				// Cancelling the close keeps the shell undisposed, so show() can bring it back.
				pEvent.doit = false;
				mShell.setVisible(false);
			}
		});

		mToolbar = FSwtToolbarFactory.getInstance().buildCustomToolbar(pNamespace, mShell);
		// computeTrim adds the title bar and borders, so the client area is exactly WIDTH by the
		// toolbar height.
		Rectangle tTrim = mShell.computeTrim(0, 0, WIDTH, mToolbar.getToolBarHeight());
		mShell.setSize(tTrim.width, tTrim.height);
	}

	/** Shows the window and gives it the focus. */
	public void show() {
		mShell.setVisible(true);
		// Brings the window forward even when another window has the focus.
		mShell.forceActive();
	}

	public void setLocation(int pX, int pY) {
		mShell.setLocation(pX, pY);
	}

	public Shell getShell() {
		return mShell;
	}
}
