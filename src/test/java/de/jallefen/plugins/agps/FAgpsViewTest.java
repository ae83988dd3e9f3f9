/*
 * Boots the workbench in a temporary home and walks the AGPS view through its life in one test. It
 * checks the view's tabs and tool bars, samples the painted world map's colours and starts and
 * stops the LBS server on a free local port. It then passes lines across the view's control and
 * closes and restores the views to compare the restored view with the closed one. Widget access
 * goes through ui on the display thread, while sockets are used from the test thread.
 */
package de.jallefen.plugins.agps;

import static de.jallefen.project.workbench.app.FWorkbench2Test.start;
import static de.jallefen.project.workbench.app.FWorkbench2Test.stop;
import static de.jallefen.project.workbench.app.FWorkbench2Test.texts;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.plugins.agps.view.FMapCanvas;
import de.jallefen.project.lbs.server.FLbsServer;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.FViewManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FAgpsViewTest {

	@TempDir
	Path mHome;

	/**
	 * setSelection alone does not notify listeners in SWT, so the selection event is fired by hand
	 * with the item, as a click would; every tab with that text is selected.
	 */
	private static void select(CTabFolder pFolder, String pTab) {
		for (CTabItem tItem : pFolder.getItems()) {
			if (tItem.getText().equals(pTab)) {
				pFolder.setSelection(tItem);
				Event tEvent = new Event();
				tEvent.item = tItem;
				pFolder.notifyListeners(SWT.Selection, tEvent);
			}
		}
	}

	/**
	 * Searches every tool bar in the view's tool bar area; null when no item has the text, so a
	 * caller's getParent then fails with NullPointerException.
	 */
	private static ToolItem tool(FAgpsView pView, String pText) {
		for (ToolBar tBar : widgets(pView.getToolBarArea(), ToolBar.class))
			for (ToolItem tItem : tBar.getItems())
				if (tItem.getText().equals(pText)) return tItem;
		return null;
	}

	/** The canvas's pixels as painted on the screen. */
	private static ImageData paint(FMapCanvas pCanvas) {
		// redraw and update make the canvas paint before its screen area is copied.
		pCanvas.redraw();
		pCanvas.update();
		// The image is as large as the canvas, and copyArea fills it from the canvas's origin; GC
		// and image are disposed and only the ImageData is returned.
		GC tGC = new GC(pCanvas);
		Image tImage = new Image(pCanvas.getDisplay(), pCanvas.getSize().x, pCanvas.getSize().y);
		tGC.copyArea(tImage, 0, 0);
		tGC.dispose();
		ImageData tData = tImage.getImageData();
		tImage.dispose();
		return tData;
	}

	@Test
	void opensWithItsTabsAndMapRunsTheLbsServerAndPassesLines() throws Exception {
		int tPort;
		// Port 0 lets the system choose a free port; the socket is closed at once so the LBS
		// server can bind the port later.
		try (ServerSocket tFree = new ServerSocket(0)) {
			tPort = tFree.getLocalPort();
		}
		// Set before the workbench starts.
		System.setProperty(FLbsServer.PORT_PROPERTY, Integer.toString(tPort));
		Thread tThread = start(mHome);
		try {
			run(tPort);
		} finally {
			// In finally, so the workbench also stops when an assertion fails.
			stop(tThread);
		}
	}

	private void run(int pPort) throws Exception {
		assertTrue(ui(() -> texts(FSwtApp.SwtApp.getToolBar("app"))).contains("AGPS"));
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("agps_show").run());
		FAgpsView tView = views(FAgpsView.class).get(0);
		// The first instance is captioned "AGPS 1"; the restored one at the end is expected as
		// "AGPS 2".
		assertEquals("AGPS 1", ui(() -> tView.getCaption()));
		assertTrue(ui(() -> tView.isVisible()));

		// the tabs, with the world map shown and only its tool bar
		CTabFolder tTabs = tView.getTabFolder();
		assertEquals(List.of("Info", "Client", "Server", "WorldMap"),
				ui(() -> List.of(tTabs.getItems()).stream().map(CTabItem::getText).toList()));
		assertEquals("WorldMap", ui(() -> tTabs.getSelection().getText()));
		// The Test item's tool bar belongs to the map and the Start item's to the server tab, and
		// only the selected tab's tool bar is visible.
		assertTrue(ui(() -> tool(tView, "Test").getParent().isVisible()));
		assertTrue(ui(() -> !tool(tView, "Start").getParent().isVisible()));

		// the map image under the equator and the meridian
		FMapCanvas tMap = ui(() -> widgets(tView, FMapCanvas.class).get(0));
		ImageData tPixels = ui(() -> paint(tMap));
		int tWidth = tPixels.width, tHeight = tPixels.height;
		// Points are given in degrees of the canvas: x = width·deg/360, y = height·deg/180. On a
		// 720×360 canvas (40°, 150°) is pixel (80, 300); the meridian sample lies at half the
		// width, the equator sample at half the height.
		RGB tSea = tPixels.palette.getRGB(tPixels.getPixel(tWidth * 40 / 360, tHeight * 150 / 180));
		RGB tLand = tPixels.palette.getRGB(tPixels.getPixel(tWidth * 240 / 360, tHeight * 25 / 180));
		RGB tMeridian = tPixels.palette.getRGB(tPixels.getPixel(tWidth / 2, tHeight * 175 / 180));
		RGB tEquator = tPixels.palette.getRGB(tPixels.getPixel(tWidth * 30 / 360, tHeight / 2));
		assertEquals(new RGB(170, 205, 235), tSea);
		assertEquals(new RGB(90, 130, 170), tLand);
		assertEquals(FColors.BLUE.getRGB(), tMeridian);
		assertEquals(FColors.BLUE.getRGB(), tEquator);

		// the Server tab's Start opens the local port, Stop closes it
		ui(() -> select(tTabs, "Server"));
		assertTrue(ui(() -> tool(tView, "Start").getParent().isVisible()));
		assertTrue(ui(() -> !tool(tView, "Test").getParent().isVisible()));
		ui(() -> tool(tView, "Start").notifyListeners(SWT.Selection, new Event()));
		try (Socket tClient = new Socket("127.0.0.1", pPort)) {
			assertTrue(tClient.isConnected());
			ui(() -> tool(tView, "Stop").notifyListeners(SWT.Selection, new Event()));
			// Without a timeout a server that stays open would block the read; -1 means the server
			// closed the connection.
			tClient.setSoTimeout(5000);
			assertEquals(-1, tClient.getInputStream().read());
		}
		// After Stop nothing listens on the port, so connecting is refused.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", pPort).close());

		// the control passes lines between its down- and up-link
		ByteArrayOutputStream tToDevice = new ByteArrayOutputStream();
		ByteArrayOutputStream tToViews = new ByteArrayOutputStream();
		// Each link copies what it receives into its own stream; one is attached to the control's
		// first down-link, the other to its first up-link.
		FLink tDevice = new FLink(pBytes -> copy(pBytes, tToDevice));
		FLink tAbove = new FLink(pBytes -> copy(pBytes, tToViews));
		tDevice.attach(tView.getControl().getDownlinks().get(0));
		tAbove.attach(tView.getControl().getUplinks().get(0));
		// ISO-8859-1 keeps one byte per character, so the streams compare directly with the
		// strings.
		tDevice.send("$GPRMC,120000.00,A,5000.00,N,00800.00,E,0.0,0.0,010125,,,A*6C\r\n".getBytes(StandardCharsets.ISO_8859_1));
		tAbove.send("$PFAL,Sys.Version\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// Asserted right after the sends, without any waiting.
		assertEquals("$GPRMC,120000.00,A,5000.00,N,00800.00,E,0.0,0.0,010125,,,A*6C\r\n", tToViews.toString(StandardCharsets.ISO_8859_1));
		assertEquals("$PFAL,Sys.Version\r\n", tToDevice.toString(StandardCharsets.ISO_8859_1));

		// the view opens again with the profile; its running server closes with it
		ui(() -> tool(tView, "Start").notifyListeners(SWT.Selection, new Event()));
		new Socket("127.0.0.1", pPort).close();
		// Node name and location are taken before closing to compare them with the restored view.
		String tNode = tView.getConfigNode().getName();
		Point tPlace = ui(() -> tView.getLocation());
		ui(() -> FViewManager.getManager().closeViews());
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", pPort).close());
		// The view's thread must end within 5 s of the close.
		tView.getThread().join(5000);
		assertTrue(!tView.getThread().isAlive());
		ui(() -> FViewManager.getManager().restoreViews());
		FAgpsView tRestored = views(FAgpsView.class).get(0);
		assertEquals(tNode, tRestored.getConfigNode().getName());
		assertEquals("AGPS 2", ui(() -> tRestored.getCaption()));
		assertEquals(tPlace, ui(() -> tRestored.getLocation()));
		assertEquals(4, ui(() -> tRestored.getTabFolder().getItemCount()));
	}

	/**
	 * Drains all remaining bytes of the buffer into the stream.
	 */
	private static void copy(IoBuffer pBytes, ByteArrayOutputStream pOut) throws IOException {
		byte[] tBytes = new byte[pBytes.remaining()];
		pBytes.get(tBytes);
		pOut.write(tBytes);
	}
}
