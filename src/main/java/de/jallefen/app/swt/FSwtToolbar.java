/*
 * Draws a row of tool items on one canvas and turns mouse input on that canvas into action runs.
 * Items sit in an ordered list that rebuild lays out from left to right, and every repaint goes
 * through paintToolbar, which renders off-screen and then copies the result to the given GC. Mouse
 * handling shares two fields: the armed action, set by a press on an item and run on the next
 * release, and the hot action, set while hovering and drawn with its hover image.
 */
package de.jallefen.app.swt;

import de.jallefen.app.FApp;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class FSwtToolbar {


	private final Canvas mCanvas;
	private Color mBackColor;

	/**
	 * Action of the item under the pointer at the last press; the next release runs it and clears
	 * it.
	 */
	private FSwtAction mArmedAction;
	/**
	 * Action of the item under the pointer at the latest move; paintToolbar draws that item with
	 * its hover image, and its tooltip is shown.
	 */
	private FSwtAction mHotAction;

	/**
	 * List order is both layout order and paint order.
	 */
	ArrayList<FSwtToolItem> mToolButtons = new ArrayList<FSwtToolItem>();

	public FSwtToolbar(Shell pParent, int pDecorations) {
		mCanvas = new Canvas(pParent, SWT.NONE);
		mCanvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paintToolbar(e.gc);
			}
		});

		Listener listener = new Listener() {
			// Position of a press that hit no item; while it is set, moves skip hover detection,
			// so a drag that starts on empty space highlights nothing until release.
			Point origin;

			@Override
			public void handleEvent(Event e) {
				GC tGC;
				switch (e.type) {
					case SWT.MouseDown:

						mArmedAction = null;
						for (FSwtToolItem tItem : mToolButtons) {
							// Strict comparisons make edge pixels miss: an item at x=20 with width
							// 32 accepts x from 21 to 51 only.
							if (e.x > tItem.getLocation().x
									&& e.x < tItem.getLocation().x + tItem.getBounds().width
									&& e.y > tItem.getLocation().y
									&& e.y < tItem.getLocation().y
											+ tItem.getBounds().height) {
								mArmedAction = tItem.getAction();

								// Repaints at once through a temporary GC instead of waiting for a
								// paint event, and disposes that GC straight after.
								GC tGC1 = new GC(mCanvas);
								paintToolbar(tGC1);
								tGC1.dispose();

								break;
							}
						}

						origin = (mArmedAction == null) ? new Point(e.x, e.y)
								: null;

						break;
					case SWT.MouseUp:

						if (mArmedAction != null) {
							// The release position is not checked, so releasing anywhere on the
							// canvas after a press on an item runs that item's action.
							mArmedAction.run();
						}

						mArmedAction = null;
						origin = null;

						tGC = new GC(mCanvas);
						paintToolbar(tGC);
						tGC.dispose();

						break;
					case SWT.MouseMove:

						// Hover is cleared on each move, but the canvas repaints here only when
						// the pointer is over an item.
						mHotAction = null;
						if (origin == null) {

							for (FSwtToolItem tItem : mToolButtons) {
								if (e.x > tItem.getLocation().x
										&& e.x < tItem.getLocation().x
												+ tItem.getBounds().width
										&& e.y > tItem.getLocation().y
										&& e.y < tItem.getLocation().y
												+ tItem.getBounds().height) {
									mHotAction = tItem.getAction();

									tGC = new GC(mCanvas);
									paintToolbar(tGC);
									tGC.dispose();

									break;
								}
							}
						}

						// The tooltip is reset on every move; null removes it.
						setToolTip((mHotAction != null) ? mHotAction
								.getToolTipText() : null);

						break;
					case SWT.MouseExit:

						mHotAction = null;
						GC tGC1 = new GC(mCanvas);
						setToolTip(null);
						paintToolbar(tGC1);
						tGC1.dispose();

						break;
				}
			}
		};

		mCanvas.addListener(SWT.MouseDown, listener);
		mCanvas.addListener(SWT.MouseUp, listener);
		mCanvas.addListener(SWT.MouseMove, listener);
		mCanvas.addListener(SWT.MouseExit, listener);

		// The starting colour is the canvas's own background until setBackColor replaces it.
		mBackColor = mCanvas.getBackground();
	}

	/**
	 * Height is at least 50, otherwise the tallest item plus 5: items 64 high give 69.
	 */
	public int getToolBarHeight() {
		int tHeigt = 50;
		for (FSwtToolItem tItem : mToolButtons) {
			tHeigt = Math.max(tHeigt, tItem.getBounds().height + 5);
		}

		return tHeigt;
	}

	public void redraw() {
		if (mCanvas != null) {
			mCanvas.redraw();
		}
	}

	/**
	 * Double buffering: a fresh image the size of the canvas is filled with the back colour, each
	 * item is drawn at its location, and then the image is copied to pGC at 0,0. Buffer image and
	 * GC are created and disposed on every call.
	 */
	public void paintToolbar(GC pGC) {

		Image tBufferImage = new Image(((FSwtApp) FApp.App).getDisplay(),
				mCanvas.getBounds());
		GC tBufferGC = new GC(tBufferImage);

		Rectangle tCRect = mCanvas.getClientArea();
		tBufferGC.setBackground(getBackColor());
		tBufferGC.fillRectangle(tCRect);

		for (FSwtToolItem tItem : mToolButtons) {
			// equals against a null hot action is false, so with nothing hovered every item uses
			// its normal image.
			tBufferGC.drawImage(
					(tItem.getAction().equals(mHotAction) ?
					tItem.getHoverImage() :
					tItem.getImage()),
					tItem.getLocation().x,
					tItem.getLocation().y);
		}

		pGC.drawImage(tBufferImage, 0, 0);

		tBufferImage.dispose();
		tBufferGC.dispose();
	}

	protected void setToolTip(String pTip) {
		mCanvas.setToolTipText(pTip);
	}

	/**
	 * An index outside 0..size, such as -1, makes add throw, and the item is appended to the end
	 * instead.
	 */
	public void addItem(FSwtToolItem pItem, int pStyle, int pIndex) {
		try {
			mToolButtons.add(pIndex, pItem);
		} catch (IndexOutOfBoundsException e) {
			mToolButtons.add(pItem);
		}
	}

	public void clear() {
		mToolButtons.clear();
		rebuild();
	}

	/**
	 * Places items in one row at y=5, starting at x=20 with 10-pixel gaps: widths 32 and 48 give
	 * x=20 and x=62.
	 */
	public void rebuild() {
		int tWidth = 20;

		for (FSwtToolItem tItem : mToolButtons) {
			tItem.setLocation(tWidth, 5);
			tWidth += (tItem.getBounds().width + 10);
		}
	}

	public Canvas getCanvas() {
		return mCanvas;
	}

	public synchronized final Color getBackColor() {
		return mBackColor;
	}

	public synchronized final void setBackColor(Color pBackColor) {
		mBackColor = pBackColor;
		redraw();
	}

}
