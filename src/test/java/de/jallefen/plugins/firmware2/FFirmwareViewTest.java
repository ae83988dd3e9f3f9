/*
 * Exercises the resource upload view the way a user does, on one workbench started once for both
 * tests in a temporary home. Helpers open a new view from the toolbar action, find its resource
 * items and their labels, press an item's buttons and answer the Information dialog. An upload
 * goes to an FPortWiring.Device listening on a local port. The first test loads a generated
 * package, uploads its firmware over TCP in 256-byte packets, and checks that closing and
 * restoring the views keeps the resource, packet count and channel. The second checks that the
 * start is refused with no port, and with a port that doesn't fit the channel.
 */
package de.jallefen.plugins.firmware2;

import static de.jallefen.plugins.port.FPortWiring.await;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.texts;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.FPortWiring;
import de.jallefen.plugins.resourcegenerator.FTestFirmware;
import de.jallefen.project.workbench.app.FFileDialogAnswer;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.view.FViewManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resource upload as a user runs it from the toolbar, with a package made here and a device on a local socket. */
class FFirmwareViewTest {

	static Path sHome;
	static Thread sThread;

	@BeforeAll
	static void start() throws Exception {
		sHome = Files.createTempDirectory("firmware");
		sThread = FWorkbench2Test.start(sHome);
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	/** Opens a new view from the toolbar's action. */
	static FFirmwareView open() throws InterruptedException {
		// The workbench is shared by both tests, so the new view is found as the one that was not
		// present before the action ran.
		List<FFirmwareView> tBefore = views(FFirmwareView.class);
		runAction("firmware_show");
		await(() -> views(FFirmwareView.class).size() > tBefore.size(), "the view");
		List<FFirmwareView> tViews = views(FFirmwareView.class);
		tViews.removeAll(tBefore);
		return tViews.get(0);
	}

	static List<FResourceItem> items(FFirmwareView pView) {
		return ui(() -> widgets(pView, FResourceItem.class));
	}

	/** the labels of an item: packets, state */
	static List<String> labels(FResourceItem pItem) {
		return ui(() -> {
			List<String> tTexts = new ArrayList<String>();
			for (Label tLabel : widgets(pItem, Label.class))
				tTexts.add(tLabel.getText());
			return tTexts;
		});
	}

	/** Presses the item's button with the tool tip as a click does. */
	static void click(FResourceItem pItem, String pToolTip) {
		// Sent asynchronously because the press can open a dialog whose message loop would hold a
		// synchronous call until it closes; information() answers that dialog from the test
		// thread.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			for (Button tButton : widgets(pItem, Button.class))
				if (pToolTip.equals(tButton.getToolTipText())) tButton.notifyListeners(SWT.Selection, new Event());
		});
	}

	/** Waits for the dialog "Information", gets its message and presses OK. */
	static String information() throws InterruptedException {
		Shell tDialog = shell("Information");
		String tMessage = ui(() -> widgets(tDialog, Label.class).get(1).getText());
		FWorkbench2Test.press(tDialog, "OK");
		await(() -> ui(() -> tDialog.isDisposed()), "dialog closed");
		return tMessage;
	}

	@Test
	void listsThePackagesResourcesUploadsOneToTheWiredDeviceAndComesBackWithTheProfile() throws Exception {
		File tPackage = FTestFirmware.write(new File(sHome.toFile(), "demo.frp"), "std");
		byte[] tFirmware = FTestFirmware.firmware();
		// Packets round up: a 1000-byte firmware would give (1000 + 255) / 256 = 4.
		int tPackets = (tFirmware.length + 255) / 256;
		assertTrue(ui(() -> texts(FSwtApp.SwtApp.getToolBar("app"))).contains("Upload"));

		FFirmwareView tView = open();
		assertTrue(ui(() -> tView.getText()).matches("Resource upload \\d+"));

		// Browse for the package
		FFileDialogAnswer.answer(tPackage.getPath(), false);
		// The file dialog's answer is set before the button is pressed. The test fires MouseDown
		// at the Browse button, asynchronously, since the dialog could block the UI call.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			for (Button tButton : widgets(tView, Button.class))
				if (tButton.getText().equals("Browse")) tButton.notifyListeners(SWT.MouseDown, new Event());
		});
		await(() -> items(tView).size() == 1, "the package's resource");
		FResourceItem tItem = items(tView).get(0);
		// The view's last label names the resource type and the firmware file inside the package.
		assertEquals("FIRMWARE: demo.bin", ui(() -> widgets(tView, Label.class).get(widgets(tView, Label.class).size() - 1).getText()));

		// packets of 256 bytes over TCP
		ui(() -> {
			// setSelection and select fire no events, so each change is followed by a Selection
			// event for the view to take it up; the packet count label then follows the new size.
			Spinner tSize = widgets(tView, Spinner.class).get(0);
			tSize.setSelection(256);
			tSize.notifyListeners(SWT.Selection, new Event());
			Combo tChannel = widgets(tView, Combo.class).get(0);
			tChannel.select(tChannel.indexOf("TCP"));
			tChannel.notifyListeners(SWT.Selection, new Event());
		});
		assertEquals(tPackets + " packets", labels(tItem).get(0));

		Properties tTexts = new Properties();
		// The expected success text is read from the i18n properties file rather than written out
		// here.
		tTexts.load(getClass().getResourceAsStream("/i18n/workbench.properties"));
		try (FPortWiring.Device tDevice = new FPortWiring.Device()) {
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			// accept() takes the connection that the wired TCP client port makes to the device.
			tDevice.accept();

			click(tItem, "Start upload");
			// information() waits until the result dialog shows, so the upload is over before the
			// received bytes and labels are checked.
			assertEquals(tTexts.getProperty("upload.message.succeeded"), information());
			// ISO-8859-1 turns each firmware byte into one char, so the awaited text is the
			// firmware byte for byte.
			tDevice.awaitReceived(new String(tFirmware, StandardCharsets.ISO_8859_1));
			assertEquals(List.of(tPackets + " / " + tPackets + " packets sent", tTexts.getProperty("upload.message.succeeded")), labels(tItem));
		}

		// the program closes and restores the views of the profile
		FSwtApp.SwtApp.getDisplay().syncExec(() -> {
			// Both calls run in one UI call. The restored view is a new object that must carry the
			// item, the 256-byte packet count and the TCP channel from the profile.
			FViewManager.getManager().closeViews();
			FViewManager.getManager().restoreViews();
		});
		FFirmwareView tRestored = views(FFirmwareView.class).get(0);
		assertNotSame(tView, tRestored);
		assertEquals(1, items(tRestored).size());
		assertEquals(tPackets + " packets", labels(items(tRestored).get(0)).get(0));
		assertEquals("TCP", ui(() -> widgets(tRestored, Combo.class).get(0).getText()));
	}

	@Test
	void startsAnUploadOnlyOnAPortThatFitsTheChannel() throws Exception {
		File tPackage = FTestFirmware.write(new File(sHome.toFile(), "rule.frp"), "std");
		FFirmwareView tView = open();
		// Loading the package directly skips the file dialog.
		ui(() -> tView.loadResources(tPackage.getPath()));
		FResourceItem tItem = items(tView).get(0);

		click(tItem, "Start upload");
		// With no port wired, the start is refused with this message.
		assertEquals("Updater is not connected. please check connections", information());

		try (FPortWiring.Device tDevice = new FPortWiring.Device()) {
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			tDevice.accept();
			// the channel is SERIAL
			click(tItem, "Start upload");
			// The channel was never switched to TCP in this view, so a TCP port doesn't fit it,
			// and the item's first button stays enabled.
			assertEquals("Selected transmission mode does't match with the selected port !", information());
			assertTrue(ui(() -> widgets(tItem, Button.class).get(0).getEnabled()));
		}
		// Disposed so the view doesn't stay open on the workbench that the other test shares.
		ui(() -> tView.dispose());
	}
}
