/*
 * Drives the map view end to end: the show action opens it, GPRMC text from a device link moves
 * its position readout and marker, and closing and restoring the views brings it back from the
 * profile. The view's browser page is polled through page() until it gives the expected value.
 */
package de.jallefen.plugins.map;

import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.start;
import static de.jallefen.project.workbench.app.FWorkbench2Test.stop;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.plugins.map.browser.FBrowserMapsView;
import de.jallefen.view.FViewManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FMapViewTest {

	@TempDir
	Path mHome;

	/** Waits for the page's answer to the script. */
	static Object page(Browser pBrowser, String pScript, Object pExpected) throws InterruptedException {
		Object tResult = null;
		for (int i = 0; i < 200; i++) {
			tResult = ui(() -> pBrowser.evaluate(pScript));
			if (pExpected.equals(tResult))
				break;
			Thread.sleep(50);
		}
		return tResult;
	}

	@Test
	void showsTheDevicesGprmcPositionAndOpensAgainWithTheProfile() throws Exception {
		Thread tThread = start(mHome);
		try {
			FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("map_show").run());
			FBrowserMapsView tView = newestView(FBrowserMapsView.class);
			assertEquals("Google Maps View 1", ui(() -> tView.getText()));
			Browser tBrowser = ui(() -> widgets(tView, Browser.class).get(0));
			// The page's script must be loaded before positions are sent, or the updates would
			// have no function to call.
			assertEquals("function", page(tBrowser, "return typeof updatePosition", "function"));

			// what the simulator sends on connect: an invalid last position, then a valid one
			FLink tDevice = new FLink();
			// The device link stands in front of the view's first down-link, as a port would be
			// wired.
			tDevice.attach(tView.getControl().getDownlinks().get(0));
			// The first GPRMC has fix V and must be ignored; the second gives 2220.3799 N = 22 +
			// 20.3799/60 = 22.339665 and 11408.9837 E = 114 + 8.9837/60 = 114.1497283….
			tDevice.send(("$<MSG.Info.ServerLogin>\r\n$LastValidPosition=$GPRMC,101010.000,V,0000.0000,N,00000.0000,E,,,010125,,\r\n"
					+ "$SUCCESS\r\n$<end>\r\n$<sfal.event text='IMEI:357520072879006'>*4B\r\n"
					+ "$GPRMC,070631.000,A,2220.3799,N,11408.9837,E,0.03,192.33,090318,,*05\r\n$<end>\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			String tText = "return document.getElementById('pos').textContent";
			// The readout rounds to six decimals, so 114.14972833… shows as 114.149728.
			assertEquals("Lat 22.339665, Lng 114.149728", page(tBrowser, tText, "Lat 22.339665, Lng 114.149728"));
			// The marker's cx is the longitude and cy the negated latitude, so north is drawn
			// upward.
			assertEquals("114.14972833333334 -22.339665", ui(() -> tBrowser.evaluate(
					"var m = document.querySelector('#markers circle'); return m.getAttribute('cx') + ' ' + m.getAttribute('cy')")));

			// the program closes the views and opens them again from the profile
			Point tPlace = ui(() -> tView.getLocation());
			ui(() -> FViewManager.getManager().closeViews());
			ui(() -> FViewManager.getManager().restoreViews());
			FBrowserMapsView tRestored = newestView(FBrowserMapsView.class);
			// Restoring builds a new view, so its number goes up to 2.
			assertEquals("Google Maps View 2", ui(() -> tRestored.getText()));
			assertEquals("map", ui(() -> tRestored.getConfigNode().property("plugin")));
			assertEquals(tPlace, ui(() -> tRestored.getLocation()));
		} finally {
			// In finally so the workbench thread ends even when an assertion fails.
			stop(tThread);
		}
	}
}
