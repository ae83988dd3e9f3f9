/*
 * Opens an FMapCanvas sized 720 by 360 pixels in its own shell on the UI thread and waits for its
 * first paint. It then checks that the conversions between longitude/latitude and canvas pixels
 * cover the whole globe linearly, and that converting a pixel back lands within half a degree.
 */
package de.jallefen.plugins.agps.view;

import static de.jallefen.project.workbench.app.FWorkbench2Test.start;
import static de.jallefen.project.workbench.app.FWorkbench2Test.stop;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.swt.FSwtApp;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FMapCanvasTest {

	@TempDir
	Path mHome;

	@Test
	void mapsLonLatToPixelsOfTheCanvasAndBack() throws Exception {
		Thread tThread = start(mHome);
		try {
			// a canvas of the map's own size: 2 pixels a degree
			AtomicBoolean tPainted = new AtomicBoolean();
			FMapCanvas tMap = ui(() -> {
				Shell tShell = new Shell(FSwtApp.SwtApp.getDisplay());
				FMapCanvas tCanvas = new FMapCanvas(tShell);
				tCanvas.setBounds(0, 0, 720, 360);
				tCanvas.addPaintListener(pEvent -> tPainted.set(true));
				tShell.setSize(800, 450);
				tShell.open();
				return tCanvas;
			});
			// Polls up to 100 times at 50 ms, about 5 s, until the paint listener has fired, so
			// the mapping is checked on a canvas that is actually shown.
			for (int i = 0; i < 100 && !tPainted.get(); i++)
				Thread.sleep(50);
			assertTrue(tPainted.get());

			ui(() -> {
				assertEquals(0, tMap.lonToPix(-180.0));
				assertEquals(360, tMap.lonToPix(0.0));
				assertEquals(720, tMap.lonToPix(180.0));
				assertEquals(0, tMap.latToPix(90.0));
				assertEquals(180, tMap.latToPix(0.0));
				assertEquals(360, tMap.latToPix(-90.0));
				// the reference station in Germany, and a click on its pixel reads it back within a pixel
				assertEquals(382, tMap.lonToPix(10.980890));
				// At 2 pixels a degree, (10.980890 + 180) * 2 = 381.96 and (90 - 50.673480) * 2 =
				// 78.65, so 382 and 79 mean the pixel is rounded to the nearest. A linear inverse
				// then gives 382 / 2 - 180 = 11.0 and 90 - 79 / 2 = 50.5, both within the 0.5
				// tolerance.
				assertEquals(79, tMap.latToPix(50.673480));
				assertEquals(10.98, tMap.pixToLon(382), 0.5);
				assertEquals(50.67, tMap.pixToLat(79), 0.5);
				assertEquals(-118.56, tMap.pixToLon(tMap.lonToPix(-118.56)), 0.5);
				assertEquals(-33.92, tMap.pixToLat(tMap.latToPix(-33.92)), 0.5);
				tMap.getShell().dispose();
			});
		} finally {
			stop(tThread);
		}
	}
}
