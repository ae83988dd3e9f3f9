/*
 * Starts one workbench for the whole class in a temporary home, turns the port view's row into a
 * TCP server on a free port and starts it. The three tests run in @Order and build on each other.
 * The first attaches the port to the console and checks the profile entry and the data flow. The
 * second saves and reloads that profile and expects new, re-attached links. The third detaches the
 * wire, so it needs the wire the reload restored. Running them alone or in another order breaks
 * these assumptions.
 */
package de.jallefen.project.workbench;

import static de.jallefen.project.workbench.app.FWorkbench2Test.loadProfile;
import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.console.FConsoleView;
import de.jallefen.plugins.port.FPortView;
import de.jallefen.project.workbench.app.FWorkbench2Test;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Wiring a port row to a console, as the toolbar's Wiring does, in one started workbench. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FConnectionManagerTest {

	/**
	 * Static so one directory serves the workbench for all three tests.
	 */
	@TempDir
	static Path sHome;
	static Thread sThread;
	static int sPort;

	@BeforeAll
	static void start() throws Exception {
		sThread = FWorkbench2Test.start(sHome);
		// Port 0 lets the OS choose a free port. The socket is closed at once so the port row can
		// bind it.
		try (ServerSocket tSocket = new ServerSocket(0)) {
			sPort = tSocket.getLocalPort();
		}
		// Both actions are queued with asyncExec ahead of the syncExec below, so the views exist
		// when the block runs.
		runAction("portview_show");
		runAction("terminal_show");
		ui(() -> {
			// the row becomes a TCP server on a free port
			Combo tType = widgets(views(FPortView.class).get(0), Combo.class).get(0);
			tType.select(tType.indexOf("TCP_SERVER"));
			// select alone fires no listeners, so the row learns of the new type only through this
			// event.
			tType.notifyListeners(SWT.Selection, new Event());
			Text tPort = widgets(views(FPortView.class).get(0), Text.class).get(0);
			tPort.setText(Integer.toString(sPort));
			// setText fires no key events, so KeyUp is sent as typing would send it.
			tPort.notifyListeners(SWT.KeyUp, new Event());
		});
		pressStart();
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	/** Presses the start label of the port row (its first label). */
	private static void pressStart() {
		// MouseDown on the label acts like a click; the first test calls this again at its end.
		ui(() -> widgets(views(FPortView.class).get(0), Label.class).get(0).notifyListeners(SWT.MouseDown, new Event()));
	}

	/** Turns the wiring on or off as the toolbar does. */
	private static void wiring(boolean pOn) {
		ui(() -> {
			IAction tAction = FSwtActionManager.getManager().getAction("app_wire");
			// The checked state is set first so that run sees the new state, as a toolbar toggle
			// would.
			tAction.setChecked(pOn);
			tAction.run();
		});
	}

	/** The lists of the wiring: up-links, down-links, connections */
	private static List<org.eclipse.swt.widgets.List> lists() {
		return ui(() -> {
			// The wiring panel is found through its Attach button. Its parent's lists come in
			// widget order: up-links, down-links, connections.
			for (Button tButton : widgets(FSwtApp.SwtApp.getShell(), Button.class))
				if (tButton.getText().equals("Attach"))
					return widgets((Composite) tButton.getParent(), org.eclipse.swt.widgets.List.class);
			throw new AssertionError("no wiring");
		});
	}

	/** Selects the list item that starts with the caption and gives it. */
	private static String select(org.eclipse.swt.widgets.List pList, String pCaption) {
		for (int i = 0; i < pList.getItemCount(); i++) {
			// Items read "<caption> [...", so matching on caption plus " [" keeps a caption from
			// matching a longer one that starts with it.
			if (pList.getItem(i).startsWith(pCaption + " [")) {
				pList.setSelection(i);
				// setSelection fires no event, so the panel is told by hand.
				pList.notifyListeners(SWT.Selection, new Event());
				return pList.getItem(i);
			}
		}
		throw new AssertionError("no " + pCaption + " in " + Arrays.asList(pList.getItems()));
	}

	private static FLink portUpLink() {
		return ui(() -> views(FPortView.class).get(0).getControl().getUplinks().get(0));
	}

	private static FLink consoleDownLink() {
		return ui(() -> views(FConsoleView.class).get(0).getControl().getDownlinks().get(0));
	}

	@Test
	@Order(1)
	void attachWiresThePortToTheConsoleAndIsKeptInTheProfile() throws Exception {
		wiring(true);
		List<org.eclipse.swt.widgets.List> tLists = lists();
		String tPortView = ui(() -> views(FPortView.class).get(0).getCaption());
		String tConsole = ui(() -> views(FConsoleView.class).get(0).getCaption());
		// Builds the expected connection text the way the connection list shows it: up item, "  ->
		// ", down item.
		String tWire = ui(() -> {
			String tUp = select(tLists.get(0), tPortView);
			String tDown = select(tLists.get(1), tConsole);
			return tUp + "  ->  " + tDown;
		});
		// press is queued asynchronously; the following ui call is queued after it, so the list is
		// read after Attach has run.
		press(FSwtApp.SwtApp.getShell(), "Attach");
		assertEquals(List.of(tWire), ui(() -> Arrays.asList(tLists.get(2).getItems())));
		// The up-link's item carries the address of the TCP server set up in start.
		assertTrue(tWire.contains("TCP Server localhost:" + sPort), tWire);
		wiring(false);

		// Turning the wiring off has stored the wire as node "0" under "wiring", with each view
		// named by its config node's name.
		FNode tSaved = FApp.AppDb.getProfile().getNode("wiring", "0");
		assertEquals(ui(() -> views(FPortView.class).get(0).getConfigNode().getName()), tSaved.property("upview"));
		assertEquals(ui(() -> views(FConsoleView.class).get(0).getConfigNode().getName()), tSaved.property("downview"));

		String tLine = "$GPRMC,120000.00,A,5000.00,N,00800.00,E";
		// Connects as a device would and writes one line to the port row's server.
		try (Socket tDevice = new Socket("localhost", sPort)) {
			tDevice.getOutputStream().write((tLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			StyledText tText = ui(() -> widgets(views(FConsoleView.class).get(0), StyledText.class).stream()
					.filter(t -> (t.getStyle() & SWT.READ_ONLY) != 0).findFirst().get());
			// Polls up to 100 times 50 ms, about 5 s, for the line to pass the wire.
			for (int i = 0; i < 100 && !ui(() -> tText.getText()).contains(tLine); i++)
				Thread.sleep(50);
			assertTrue(ui(() -> tText.getText()).contains(tLine), ui(() -> tText.getText()));
		}
		pressStart();
	}

	@Test
	@Order(2)
	void aSavedProfileAttachesTheLinksAgainWhenLoaded() throws Exception {
		// Runs asynchronously, because the action waits in its own dialog on the UI thread.
		runAction("app_save_prof_as");
		Shell tSave = shell("Save profile as");
		ui(() -> {
			widgets(tSave, Text.class).get(0).setText("wired");
			// Field 0 gets the name, which gives wired.xml below, and field 2 gets the caption
			// that loadProfile selects by.
			widgets(tSave, Text.class).get(2).setText("Wired");
		});
		press(tSave, "OK");
		// Saving follows the asynchronous press with nothing to wait on, so a fixed pause is used.
		Thread.sleep(300);
		FAppProfile tFile = FAppProfile.createFromFile(new File(FApp.App.getPath("user_app") + "wired.xml"));
		// The wire written to the file must match the one in the profile in memory.
		assertEquals(FApp.AppDb.getProfile().getNode("wiring", "0").getAllProperties(), tFile.getNode("wiring", "0").getAllProperties());

		// The old link is kept so the test can show that loading the profile builds new link
		// objects.
		FLink tOldUp = portUpLink();
		runAction("app_load_new_profile");
		loadProfile("Wired");
		Thread.sleep(500);
		assertNotSame(tOldUp, portUpLink());
		// After the reload, the new up-link is attached to exactly the console's current
		// down-link.
		assertEquals(List.of(consoleDownLink()), portUpLink().getAttachedLinks());
	}

	@Test
	@Order(3)
	void detachRemovesTheWire() throws Exception {
		wiring(true);
		List<org.eclipse.swt.widgets.List> tLists = lists();
		// Exactly one connection, the one the loaded profile restored.
		assertEquals(1, (int) ui(() -> tLists.get(2).getItemCount()));
		ui(() -> tLists.get(2).setSelection(0));
		press(FSwtApp.SwtApp.getShell(), "Detach");
		assertEquals(0, (int) ui(() -> tLists.get(2).getItemCount()));
		wiring(false);
		assertTrue(portUpLink().getAttachedLinks().isEmpty());
		// Turning the wiring off after the detach leaves no node under "wiring" in the profile.
		assertTrue(FApp.AppDb.getProfile().node("wiring").getAllNodes().isEmpty());
	}
}
