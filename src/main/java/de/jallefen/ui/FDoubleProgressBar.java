/*
 * Progress bar that can paint a dark red inner bar over itself, whose width is set by
 * setInnerValue, but only after paintComponent has registered the paint listener.
 */
package de.jallefen.ui;

import de.jallefen.app.swt.FSwtApp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

public class FDoubleProgressBar extends ProgressBar {

	public static final Color mRED = FSwtApp.SwtApp.getDisplay().getSystemColor(
			SWT.COLOR_DARK_RED);

	private int mInnerBarValue = 0;

	public FDoubleProgressBar(Composite pParent, int pStyle) {
		super(pParent, SWT.SMOOTH);

	}


	public void paintComponent() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent pEvent) {
				final int width = getSize().x - 1;
				final int height = getSize().y - 1;
				final int center = height / 2;

				pEvent.gc.setBackground(mRED);
				// The bar is 13 pixels tall, centred vertically, and its width is the raw inner
				// value in pixels, not scaled to the bar's range.
				pEvent.gc.fillRectangle(1, center - 6, mInnerBarValue, 13);
			}
		});
	}

	/**
	 * An empty override stops SWT from refusing a subclass of ProgressBar.
	 */
	protected void checkSubclass() {
	}

	public void setInnerValue(int pNewValue) {
		mInnerBarValue = pNewValue;
		redraw();
	}
}
