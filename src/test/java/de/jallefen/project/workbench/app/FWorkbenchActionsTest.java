/*
 * Starts one workbench in a temporary home, with a local HTTP server as its sync URL, and drives
 * main-window actions through the helpers of FWorkbench2Test: runAction fires an action, shell
 * finds a dialog by title, press clicks a button by text, and ui wraps every widget access and
 * returns its value. The tests run in a fixed order and build on each other: the profile "mine"
 * saved in test 2 is made the default in test 3, is listed and made last-used in test 4, and is
 * loaded when later tests run. After each action a short sleep gives the workbench time to finish
 * before settings, files or views are checked.
 */
package de.jallefen.project.workbench.app;

import static de.jallefen.project.workbench.app.FWorkbench2Test.loadProfile;
import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.console.FConsoleView;
import de.jallefen.plugins.debug.FDebugView;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** The actions of the main window, run in one started workbench. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FWorkbenchActionsTest {

	/**
	 * One home for all tests of the class, because the workbench is started once in start and
	 * shared.
	 */
	@TempDir
	static Path sHome;
	static Thread sThread;
	static HttpServer sServer;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port; start reads it back to build the sync URL.
		sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves a directory listing of three build archives, with the architecture part replaced
		// by the running system's. Test 6 expects build 41, so neither the older 2.40 entry nor
		// the 2.43 entry for another system may be chosen.
		sServer.createContext("/workbench/.defaults/released/", pExchange -> {
			byte[] tBody = ("<ul>\n<li><a href=\"workbench-linux-x86_64.2.41.zip\">workbench-linux-x86_64.2.41.zip</a></li>\n"
					+ "<li><a href=\"workbench-linux-x86_64.2.40.zip\">workbench-linux-x86_64.2.40.zip</a></li>\n"
					+ "<li><a href=\"workbench-windows-x86_64.2.43.zip\">workbench-windows-x86_64.2.43.zip</a></li>\n</ul>\n")
					.replace("x86_64", de.jallefen.project.workbench.util.FSystem.getArch())
					.getBytes(StandardCharsets.UTF_8);
			// The exact body length is announced before the body is written and the stream closed.
			pExchange.sendResponseHeaders(200, tBody.length);
			try (OutputStream tOut = pExchange.getResponseBody()) {
				tOut.write(tBody);
			}
		});
		sServer.start();
		// The settings callback points sync.url at the local server before the workbench reads its
		// settings; the returned thread is stopped in stop.
		sThread = FWorkbench2Test.start(sHome, tSettings -> tSettings.node("sync").putProperty("url",
				"http://127.0.0.1:" + sServer.getAddress().getPort() + "/"));
	}

	@AfterAll
	static void stop() throws Exception {
		// The workbench is stopped before the server it may still be calling.
		FWorkbench2Test.stop(sThread);
		sServer.stop(0);
	}

	/**
	 * The name is appended with no separator, so the user_app path must end with one.
	 */
	private static String userFile(String pName) {
		return FApp.App.getPath("user_app") + pName;
	}

	/**
	 * Copies the manager's views so callers index and stream a fixed list.
	 */
	private static List<FView> views() {
		return new ArrayList<FView>(FViewManager.getManager().getViews());
	}

	@Test
	@Order(1)
	void preferencesShowThePanesAndWhatAPaneSetsIsSaved() throws Exception {
		// Reads the pane names and selects the second pane ("Profiles") in one UI call.
		// setSelection alone sends no Selection event in SWT, so the event is fired by hand for
		// the dialog to show that pane.
		runAction("app_preferences");
		Shell tDialog = shell("Preferences");
		List<String> tPanes = ui(() -> {
			List<String> tList = new ArrayList<String>();
			for (TreeItem tItem : widgets(tDialog, Tree.class).get(0).getItems()) {
				tList.add(tItem.getText());
			}
			Tree tTree = widgets(tDialog, Tree.class).get(0);
			Event tEvent = new Event();
			tEvent.item = tTree.getItem(1);
			tTree.setSelection(tTree.getItem(1));
			tTree.notifyListeners(SWT.Selection, tEvent);
			return tList;
		});
		assertEquals(List.of("Appearance", "Profiles", "Terminal", "Python editor"), tPanes);

		// The option on the Profiles pane clears use_autoload; the test checks both the live
		// settings and the copy written to settings.cfg.
		press(tDialog, "Hide profile dialog at startup");
		press(tDialog, "Close");
		Thread.sleep(300);
		assertEquals("0", FApp.AppDb.getSettings().property("profiles", "use_autoload"));
		FNode tSaved = new FNode();
		tSaved.load(userFile("settings.cfg"), false);
		assertEquals("0", tSaved.property("profiles", "use_autoload"));
		// The workbench's monitor is the display's first one.
		assertEquals(ui(() -> FSwtApp.SwtApp.getDisplay().getMonitors()[0]), ui(() -> FSwtApp.SwtApp.getMonitor()));
	}

	@Test
	@Order(2)
	void saveAsSaveAndLoadAnotherProfile() throws Exception {
		// One debug view is open before the first save, so mine.xml holds 1 view; the second
		// debug_show makes it 2 for app_save_prof.
		runAction("debug_show");
		runAction("app_save_prof_as");
		Shell tDialog = shell("Save profile as");
		ui(() -> {
			// The first field takes the id ("mine") and the third the name ("Mine") that
			// loadProfile picks later; the second field is left as it is.
			widgets(tDialog, Text.class).get(0).setText("mine");
			widgets(tDialog, Text.class).get(2).setText("Mine");
		});
		press(tDialog, "OK");
		Thread.sleep(300);
		assertEquals("mine", FApp.AppDb.getProfile().getId());
		assertEquals(1, FAppProfile.createFromFile(new File(userFile("mine.xml"))).node("views").getAllNodes().size());

		runAction("debug_show");
		runAction("app_save_prof");
		Thread.sleep(300);
		assertEquals(2, FAppProfile.createFromFile(new File(userFile("mine.xml"))).node("views").getAllNodes().size());

		// Loading the empty profile closes every view; loading "Mine" again restores both views,
		// with the debug view first.
		runAction("app_load_new_profile");
		loadProfile("Empty profile");
		Thread.sleep(300);
		assertEquals("empty", FApp.AppDb.getProfile().getId());
		assertTrue(views().isEmpty());

		runAction("app_load_new_profile");
		loadProfile("Mine");
		Thread.sleep(500);
		assertEquals("mine", FApp.AppDb.getProfile().getId());
		assertEquals(2, views().size());
		assertTrue(views().get(0) instanceof FDebugView);
	}

	@Test
	@Order(3)
	void manageProfilesSetsTheDefaultProfile() throws Exception {
		runAction("app_manage_prof");
		Shell tDialog = shell("Manage profiles");
		ui(() -> {
			// Selects the row whose second column is the id "mine". The Selection event is fired
			// by hand because setTable.setSelection sends none.
			org.eclipse.swt.widgets.Table tTable = widgets(tDialog, org.eclipse.swt.widgets.Table.class).get(0);
			for (int i = 0; i < tTable.getItemCount(); i++) {
				if (tTable.getItem(i).getText(1).equals("mine")) {
					tTable.setSelection(i);
				}
			}
			tTable.notifyListeners(SWT.Selection, new Event());
		});
		press(tDialog, "Set as default");
		press(tDialog, "Close");
		Thread.sleep(300);
		// The default profile is stored by its file name.
		assertEquals("mine.xml", FApp.AppDb.getSettings().property("profiles", "default", "file"));
		assertEquals("mine", FProfileManager.getInstance().getDefaultProfile().getId());
	}

	@Test
	@Order(4)
	void profileRulesListDefaultsAndFallBackToSaveAs() throws Exception {
		// Neither a non-XML file nor an XML file that is not a profile shows up: getProfiles still
		// yields just "empty" and "mine", in that order.
		Files.writeString(Path.of(userFile("notes.txt")), "not a profile");
		Files.writeString(Path.of(userFile("broken.xml")), "<html/>");
		List<String> tIds = new ArrayList<String>();
		for (FAppProfile tProfile : FProfileManager.getInstance().getProfiles()) {
			tIds.add(tProfile.getId());
		}
		assertEquals(List.of("empty", "mine"), tIds);

		// Null clears the last-used profile.
		FProfileManager.getInstance().setLastUsedProfile(null);
		assertNull(FProfileManager.getInstance().getLastUsedProfile());
		FProfileManager.getInstance().setLastUsedProfile(FApp.AppDb.getProfile());
		assertEquals("mine", FProfileManager.getInstance().getLastUsedProfile().getId());

		// A read-only profile makes saveProfile ask for a new name. asyncExec queues the call, so
		// this thread is free to find the "Save profile as" dialog and cancel it; the flag is set
		// back to 0 afterwards.
		FApp.AppDb.getProfile().setReadonly(1);
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> FProfileManager.getInstance().saveProfile());
		press(shell("Save profile as"), "Cancel");
		FApp.AppDb.getProfile().setReadonly(0);
	}

	@Test
	@Order(5)
	void controlWindowsBackPaneAndClearAll() throws Exception {
		// The view control's shell sits 150 pixels left of the right edge of the monitor's client
		// area; the connect control is shown with it.
		runAction("app_viewcontrol");
		Thread.sleep(300);
		Rectangle tDesk = ui(() -> FSwtApp.SwtApp.getMonitor().getClientArea());
		Shell tControl = ui(() -> FViewManager.getManager().getViewControl().getShell());
		assertTrue(ui(() -> tControl.isVisible()));
		assertEquals(tDesk.x + tDesk.width - 150, (int) ui(() -> tControl.getLocation().x));
		assertTrue(ui(() -> FViewManager.getManager().getConnectControl().getShell().isVisible()));

		boolean tMaximized = ui(() -> FSwtApp.SwtApp.getShell().getMaximized());
		// The back-pane action toggles the main shell between maximized and not.
		runAction("app_viewbackpane");
		Thread.sleep(300);
		assertEquals(!tMaximized, ui(() -> FSwtApp.SwtApp.getShell().getMaximized()));

		runAction("terminal_show");
		FView tFound = null;
		// Polls up to 100 times every 50 ms (5 s) for the console view; if none shows up, tConsole
		// stays null and the next lines fail.
		for (int i = 0; i < 100 && tFound == null; i++) {
			Thread.sleep(50);
			tFound = views().stream().filter(v -> v instanceof FConsoleView).findFirst().orElse(null);
		}
		FView tConsole = tFound;
		// An FLink attached to the console's first downlink plays the device: what it sends
		// appears in the console. ISO-8859-1 turns each character into one byte.
		FLink tDevice = new FLink();
		tDevice.attach(tConsole.getControl().getDownlinks().get(0));
		tDevice.send("$GPRMC,120000.00,A\r\n".getBytes(StandardCharsets.ISO_8859_1));
		Thread.sleep(300);
		// The read-only StyledText is the console output, told apart from any editable one by its
		// style.
		StyledText tText = ui(() -> widgets(tConsole, StyledText.class).stream()
				.filter(t -> (t.getStyle() & SWT.READ_ONLY) != 0).findFirst().get());
		assertTrue(ui(() -> tText.getText()).startsWith("$GPRMC"));
		// Clear all empties the console output.
		runAction("app_clearall");
		Thread.sleep(300);
		assertEquals("", ui(() -> tText.getText()));
	}

	@Test
	@Order(6)
	void syncReportsTheNewerBuildOfItsUrl() throws Exception {
		CompletableFuture<String> tFound = new CompletableFuture<String>();
		// The subclass catches what checkUpdate is given. sync is started inside ui; the result
		// can arrive later, so the future is awaited for up to 30 seconds.
		ui(() -> new FSync(FSwtApp.SwtApp.getShell(), FApp.AppDb) {
			@Override
			public void checkUpdate(int pCurrentBuild, int pNewBuild, String pNewBuildName) {
				tFound.complete(pNewBuild + " " + pNewBuildName);
			}
		}.sync());
		String tFoundBuild = tFound.get(30, TimeUnit.SECONDS);
		// tFoundBuild is the failure message, so a wrong build shows what was found.
		assertTrue(tFoundBuild.startsWith("41 "), tFoundBuild);
	}

	@Test
	@Order(7)
	void loginRecordsTheUser() throws Exception {
		// Finds the "Login" item on the "app2" tool bar, or null if it has none.
		ToolItem tLogin = ui(() -> {
			for (ToolItem tItem : FSwtApp.SwtApp.getToolBar("app2").getItems()) {
				if (tItem.getText().equals("Login")) {
					return tItem;
				}
			}
			return null;
		});
		// The event is queued with asyncExec so this thread can find and fill the login dialog
		// while it is open.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> tLogin.notifyListeners(SWT.Selection, new Event()));
		Shell tDialog = shell("Login");
		ui(() -> {
			widgets(tDialog, Text.class).get(0).setText("bob");
			widgets(tDialog, Text.class).get(1).setText("secret");
		});
		press(tDialog, "OK");
		Thread.sleep(300);
		// The user name goes into the settings and into the tool item's text; the typed password
		// must not appear in settings.cfg.
		assertEquals("bob", FApp.AppDb.getSettings().property("auth", "user"));
		assertEquals("Logged in: bob", ui(() -> tLogin.getText()));
		assertFalse(Files.readString(Path.of(userFile("settings.cfg"))).contains("secret"));
	}
}
