/*
 * UI tests of the IEEE 802.15.4 network control view on one workbench started once for the whole
 * class. Each test opens a view through its action or from a saved profile node, wires an
 * FCoordinatorSim to the view's first down-link and waits for log messages. It then drives widgets
 * and checks the command lines the coordinator received and the rows of the access and deny
 * tables. Join questions are answered through a hook on the GTK message dialog, and each test
 * disposes its view in finally.
 */
package de.jallefen.plugins.ieee802154pan;

import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.project.workbench.app.FFileDialogAnswer;
import de.jallefen.project.workbench.app.FWorkbench2Test;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IEEE802154ncViewTest {

	@TempDir
	static Path sHome;
	static Thread sThread;

	@BeforeAll
	static void start() throws Exception {
		sThread = FWorkbench2Test.start(sHome);
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	/** The view's message log. */
	static StyledText log(IEEE802154ncView pView) {
		// The log is picked by its READ_ONLY style rather than by position among the view's
		// StyledText widgets.
		return ui(() -> widgets(pView, StyledText.class).stream()
				.filter(t -> (t.getStyle() & SWT.READ_ONLY) != 0).findFirst().get());
	}

	static void awaitMessage(StyledText pLog, String pText) throws InterruptedException {
		// Polls up to 300 times every 50 ms, about 15 s; a failure message shows the whole log.
		for (int i = 0; i < 300 && !ui(() -> pLog.getText()).contains(pText); i++)
			Thread.sleep(50);
		assertTrue(ui(() -> pLog.getText()).contains(pText), ui(() -> pLog.getText()));
	}

	/** Opens the view from its action, as the toolbar does. */
	static IEEE802154ncView open() {
		// The action runs on the display thread; newestView then returns the view it created.
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("ieee802154nc_show").run());
		return newestView(IEEE802154ncView.class);
	}

	/** The coordinator stand-in, wired to the view. */
	static FCoordinatorSim coordinator(IEEE802154ncView pView) {
		FCoordinatorSim tCoordinator = new FCoordinatorSim();
		tCoordinator.getLink().attach(pView.getControl().getDownlinks().get(0));
		return tCoordinator;
	}

	/** The device asks to join and the user answers the question box with Yes. */
	static void join(FCoordinatorSim pCoordinator, StyledText pLog, String pDevice) throws Exception {
		// Registered before the device asks to join, so the dialog is answered as soon as it
		// shows; it emits GTK's "response" signal with SWT.YES as the answer.
		CompletableFuture<Void> tAnswered = FFileDialogAnswer.whenShown("GtkMessageDialog",
				tDialog -> OS.g_signal_emit_by_name(tDialog, FFileDialogAnswer.cString("response"), SWT.YES));
		pCoordinator.associate(pDevice);
		// Fails if no dialog showed within 20 s.
		tAnswered.get(20, TimeUnit.SECONDS);
		awaitMessage(pLog, "Device " + pDevice + " is added to the ACL");
	}

	@Test
	void opensThroughItsPluginResetsTheCoordinatorAndStartsTheChosenNetwork() throws Exception {
		IEEE802154ncView tView = open();
		assertNotNull(tView);
		try {
			assertEquals("IEEE-802.15.4 Network Control", ui(() -> tView.getText()));
			// The create property records the action the view was made by.
			assertEquals("ieee802154nc_show", tView.getConfigNode().property("create"));

			FCoordinatorSim tCoordinator = coordinator(tView);
			StyledText tLog = log(tView);
			awaitMessage(tLog, "Coordinator is ready");
			// A ready coordinator must have received "$0F00:" with four hex digits and a comma.
			assertTrue(tCoordinator.await("$0F00:", 0).matches("\\$0F00:[0-9A-F]{4},\r\n"));

			// PAN 1A2B on channel 26, BO 6, SO 4, with security
			ui(() -> {
				widgets(tView, StyledText.class).get(0).setText("1A2B");
				List<Combo> tCombos = widgets(tView, Combo.class);
				// Indices 15, 6 and 4 of the first three combos, set without events; Start Network
				// reads the widgets when pressed.
				tCombos.get(0).select(15);
				tCombos.get(1).select(6);
				tCombos.get(2).select(4);
				widgets(tView, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get()
						.setSelection(true);
			});
			press(tView, "Start Network");
			awaitMessage(tLog, "Network is created");
			// The expected line carries the PAN id 1A2B, channel 26 as hex 1A, then 6 and 4 as
			// chosen, followed by flag fields.
			assertTrue(tCoordinator.await("$0020:", 0).matches("\\$0020:[0-9A-F]{4},1A2B,1A,6,4,1,0,0,1\r\n"));

			// the network picture's thread ends with the view
			Thread tPainter = Thread.getAllStackTraces().entrySet().stream()
					.filter(e -> Arrays.toString(e.getValue()).contains("FDevView_CompositeV2.run")).findFirst().get().getKey();
			// Disposed inside try so the thread's end can be checked.
			ui(() -> tView.dispose());
			tPainter.join(5000);
			assertTrue(!tPainter.isAlive());
		} finally {
			ui(() -> tView.dispose());
		}
	}

	@Test
	void preloadsTheDevicesSavedInTheProfileUploadsTheAllowedOnesAndSavesThemAgain() throws Exception {
		// a view saved in the profile with one allowed and one denied device, opened as the profile's views are
		FNode tSaved = FApp.AppDb.getProfile().node("views", "1");
		tSaved.putProperty("plugin", "ieee802154nc");
		tSaved.putProperty("create", "ieee802154nc_show");
		tSaved.putProperty("extAddr0", "0017920030000002");
		tSaved.putProperty("shortAddr0", "FFFF");
		tSaved.putProperty("extAddr1", "0017920010000001");
		tSaved.putProperty("shortAddr1", "0001");
		tSaved.putProperty("dev_count", "2");
		// Loaded through the plugin from the saved node, as opening the profile's views does, not
		// through the action.
		IEEE802154ncView tView = (IEEE802154ncView) ui(
				() -> FPluginManager.getManager().getPlugin(tSaved.property("plugin")).loadView(tSaved));
		try {
			FCoordinatorSim tCoordinator = coordinator(tView);
			StyledText tLog = log(tView);
			// Both saved devices start in the deny list.
			awaitMessage(tLog, " 2 devices preloaded to deny list");
			awaitMessage(tLog, "Coordinator is ready");
			Table tAcl = ui(() -> widgets(tView, Table.class).get(0));
			Table tDeny = ui(() -> widgets(tView, Table.class).get(1));
			assertEquals(2, (int) ui(() -> tDeny.getItemCount()));

			// Only the allowed device is uploaded: exactly one "$0110:" line with its long and
			// short address, after which it stands in the ACL and only the other stays in the deny
			// list.
			press(tView, "Upload last access-granted devices");
			awaitMessage(tLog, " 2 Devices saved in Profile");
			assertTrue(tCoordinator.await("$0110:", 0).matches("\\$0110:[0-9A-F]{4},0017920010000001,0001\r\n"));
			assertEquals(1, tCoordinator.getReceived().stream().filter(l -> l.startsWith("$0110:")).count());
			assertEquals("0017920010000001 0001 allowed", ui(() -> tAcl.getItem(0).getText(2) + " "
					+ tAcl.getItem(0).getText(1) + " " + tAcl.getItem(0).getText(3)));
			assertEquals("0017920030000002", ui(() -> tDeny.getItem(0).getText(1)));
			assertEquals(1, (int) ui(() -> tDeny.getItemCount()));

			// Both devices are saved again; their order is not fixed, so each long address is
			// checked against its own short address.
			assertEquals("2", tSaved.property("dev_count"));
			for (int i = 0; i < 2; i++) {
				String tExt = tSaved.property("extAddr" + i);
				assertEquals(tExt.equals("0017920010000001") ? "0001" : "FFFF", tSaved.property("shortAddr" + i), tExt);
			}
		} finally {
			ui(() -> tView.dispose());
		}
	}

	@Test
	void devicesAllowedToJoinAndUploadedAgainStandOnceInTheAccessList() throws Exception {
		IEEE802154ncView tView = open();
		try {
			FCoordinatorSim tCoordinator = coordinator(tView);
			StyledText tLog = log(tView);
			awaitMessage(tLog, "Coordinator is ready");
			// Each join is answered with Yes, one after the other.
			for (String tDevice : new String[] { "0017920010000001", "0017920010000002" })
				join(tCoordinator, tLog, tDevice);
			press(tView, "Upload last access-granted devices");
			// Waits for four "is added to the ACL" messages, two joins and two uploads; four
			// occurrences split the log into five pieces.
			for (int i = 0; i < 100 && ui(() -> tLog.getText()).split("is added to the ACL").length < 5; i++)
				Thread.sleep(50);
			// Each device is sent twice, on joining and on uploading, yet the access table keeps
			// only two rows.
			assertEquals(4, tCoordinator.getReceived().stream().filter(l -> l.startsWith("$0110:")).count());
			assertEquals(2, (int) ui(() -> widgets(tView, Table.class).get(0).getItemCount()));
		} finally {
			ui(() -> tView.dispose());
		}
	}

	@Test
	void deniesADeviceFromTheAccessListThroughItsMenu() throws Exception {
		IEEE802154ncView tView = open();
		// the user chooses the first item of the menu that shows
		Listener tChoose = pEvent -> {
			if (pEvent.widget instanceof Menu)
				pEvent.display.asyncExec(() -> {
					((Menu) pEvent.widget).getItem(0).notifyListeners(SWT.Selection, new Event());
					((Menu) pEvent.widget).setVisible(false);
				});
		};
		// Added on the display thread and removed in finally, so menus in later tests are not
		// chosen.
		ui(() -> FSwtApp.SwtApp.getDisplay().addFilter(SWT.Show, tChoose));
		try {
			FCoordinatorSim tCoordinator = coordinator(tView);
			StyledText tLog = log(tView);
			awaitMessage(tLog, "Coordinator is ready");
			join(tCoordinator, tLog, "0017920010000001");
			Table tAcl = ui(() -> widgets(tView, Table.class).get(0));
			Table tDeny = ui(() -> widgets(tView, Table.class).get(1));
			// a left click on the device's row
			ui(() -> {
				// A row is selected and a left button press fired on the table; the menu that then
				// shows is answered by the filter.
				tAcl.setSelection(0);
				Event tEvent = new Event();
				tEvent.button = 1;
				tAcl.notifyListeners(SWT.MouseDown, tEvent);
			});
			assertTrue(tCoordinator.await("$0130:", 5000).matches("\\$0130:[0-9A-F]{4},0017920010000001\r\n"));
			awaitMessage(tLog, "Device 0017920010000001 is removed from the ACL");
			// The deny table fills after the log message, so it is polled up to 100 times every 50
			// ms.
			for (int i = 0; i < 100 && ui(() -> tDeny.getItemCount()) == 0; i++)
				Thread.sleep(50);
			assertEquals(0, (int) ui(() -> tAcl.getItemCount()));
			assertEquals("0017920010000001", ui(() -> tDeny.getItem(0).getText(1)));
		} finally {
			ui(() -> FSwtApp.SwtApp.getDisplay().removeFilter(SWT.Show, tChoose));
			ui(() -> tView.dispose());
		}
	}
}
