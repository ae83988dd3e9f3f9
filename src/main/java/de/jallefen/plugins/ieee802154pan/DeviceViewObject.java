/*
 * Pairs one device object with its display state (icon, icon centre point and arc), starting with
 * no icon and zero position and arc.
 */
package de.jallefen.plugins.ieee802154pan;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class DeviceViewObject {
	public FDeviceObject mdo;
	public Image mIcon;
	public Point mIconCenterPosition;
	public double mArc; // Arc of display

	DeviceViewObject(FDeviceObject pdo) {
		mdo = pdo;
		mIcon = null;
		mIconCenterPosition = new Point(0, 0);
		mArc = 0.0;
	}
}
