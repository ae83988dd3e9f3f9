/*
 * Makes a paintable toolbar entry from an FSwtAction. The constructor builds the normal image from
 * the action's image, or else draws the action's text on the toolbar's background color, and uses
 * the hover image or falls back to the normal one. The toolbar sets the location, and getBounds
 * combines it with the normal image's size.
 */
package de.jallefen.app.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * An item of a {@link FSwtToolbar}, painted with its action's images. An
 * action without image is painted as its text.
 */
public class FSwtToolItem {

	private final FSwtAction mAction;
	private final Image mImage;
	private final Image mHoverImage;
	private final Point mLocation = new Point(0, 0);

	public FSwtToolItem(FSwtToolbar pToolbar, FSwtAction pAction, int pStyle) {
		mAction = pAction;
		// mAction must already be set here, because createImage reads the action's text.
		mImage = createImage(pToolbar, pAction.getImageDescriptor() != null ?
				pAction.getImageDescriptor().createImage() : null);
		// Without a hover descriptor, both fields refer to the same Image object.
		mHoverImage = (pAction.getHoverImageDescriptor() != null ?
				pAction.getHoverImageDescriptor().createImage() : mImage);
	}

	private Image createImage(FSwtToolbar pToolbar, Image pImage) {
		if (pImage != null) {
			return pImage;
		}
		// The text is measured with a GC on the toolbar's canvas, so the size follows that
		// canvas's font.
		GC tGC = new GC(pToolbar.getCanvas());
		Point tSize = tGC.textExtent(mAction.getText());
		tGC.dispose();
		// Adds a 2-pixel margin on each side: a 40x15 text gives a 44x19 image with the text drawn
		// at (2,2).
		Image tImage = new Image(pToolbar.getCanvas().getDisplay(), tSize.x + 4, tSize.y + 4);
		tGC = new GC(tImage);
		tGC.setBackground(pToolbar.getBackColor());
		tGC.fillRectangle(tImage.getBounds());
		tGC.drawText(mAction.getText(), 2, 2, true);
		tGC.dispose();
		return tImage;
	}

	public FSwtAction getAction() {
		return mAction;
	}

	public Image getImage() {
		return mImage;
	}

	public Image getHoverImage() {
		return mHoverImage;
	}

	public Point getLocation() {
		return mLocation;
	}

	public void setLocation(int pX, int pY) {
		mLocation.x = pX;
		mLocation.y = pY;
	}

	/**
	 * Width and height come from the normal image only, even if the hover image has another size.
	 */
	public Rectangle getBounds() {
		Rectangle tBounds = mImage.getBounds();
		return new Rectangle(mLocation.x, mLocation.y, tBounds.width, tBounds.height);
	}
}
