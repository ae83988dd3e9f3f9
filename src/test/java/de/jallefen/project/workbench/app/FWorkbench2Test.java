/*
 * Starts the SWT workbench for tests and drives it from the test thread; other UI tests share its
 * static helpers. start writes a settings file into a temporary home, runs FWorkbench2.main on its
 * own thread and polls until the main shell is visible. After that, every helper reaches the app
 * through the static FSwtApp.SwtApp. Widgets are touched on the display thread only: ui blocks via
 * syncExec, while runAction and press post with asyncExec so a dialog can open without blocking
 * the caller. The test checks paths, toolbars, status bar, profile and that a second main call
 * leaves the running app in place.
 */
package de.jallefen.project.workbench.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FWorkbench2Test {

	@TempDir
	Path mHome;

	/** Starts the workbench with the user's settings (autoload set) in a temporary home directory. */
	public static Thread start(Path pHome, String... pArgs) throws Exception {
		// Passes a consumer that changes nothing.
		return start(pHome, tSettings -> {}, pArgs);
	}

	/** Starts the workbench with the default settings, autoload set and changed by pSettings. */
	public static Thread start(Path pHome, Consumer<FNode> pSettings, String... pArgs) throws Exception {
		// Sets the JVM-wide user.home, so the workbench started next, and all later code in this
		// JVM, see the temporary directory.
		System.setProperty("user.home", pHome.toString());
		FNode tSettings = new FNode();
		// Starts from etc/settings.cfg relative to the working directory.
		tSettings.load("etc/settings.cfg", false);
		tSettings.node("profiles").putProperty("use_autoload", "1");
		pSettings.accept(tSettings);
		// Saved into .workbench in the new home before the workbench thread starts.
		tSettings.save(pHome + "/.workbench/settings.cfg");

		// main runs on its own thread so this one can keep polling; the caller owns the returned
		// thread and ends it with stop.
		Thread tThread = new Thread(() -> FWorkbench2.main(pArgs), "workbench");
		tThread.start();
		// Gives up after 30 seconds, checking every 100 ms.
		long tEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < tEnd) {
			// SwtApp and its shell are null until the app has built them.
			if (FSwtApp.SwtApp != null && FSwtApp.SwtApp.getShell() != null) {
				AtomicReference<Boolean> tVisible = new AtomicReference<Boolean>(false);
				// Visibility is read on the display thread; the AtomicReference carries the value
				// out of the lambda.
				FSwtApp.SwtApp.getDisplay().syncExec(() -> tVisible.set(FSwtApp.SwtApp.getShell().isVisible()));
				if (tVisible.get()) {
					return tThread;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the workbench did not open");
	}

	public static void stop(Thread pThread) throws Exception {
		// Disposes the main shell on the UI thread, then waits up to 10 seconds for main to
		// return; a thread still running after that is not reported.
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtApp.SwtApp.getShell().dispose());
		pThread.join(10000);
	}

	public static void ui(Runnable pRunnable) {
		FSwtApp.SwtApp.getDisplay().syncExec(pRunnable);
	}

	public static <T> T ui(Supplier<T> pSupplier) {
		AtomicReference<T> tResult = new AtomicReference<T>();
		// syncExec returns only after the supplier ran, so the result is set before get reads it.
		FSwtApp.SwtApp.getDisplay().syncExec(() -> tResult.set(pSupplier.get()));
		return tResult.get();
	}

	/** Runs an action as the toolbar does; the UI thread may then wait in a dialog. */
	public static void runAction(String pId) {
		// An exception from the action is raised on the UI thread, not in the caller.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> FSwtActionManager.getManager().getAction(pId).run());
	}

	/** Waits for a visible shell with the given title. */
	public static Shell shell(String pTitle) throws InterruptedException {
		// 200 tries 50 ms apart give about 10 seconds.
		for (int i = 0; i < 200; i++) {
			Shell tShell = ui(() -> {
				for (Shell tCandidate : FSwtApp.SwtApp.getDisplay().getShells()) {
					// Only a visible shell whose title matches exactly counts; the first in
					// display order wins.
					if (tCandidate.isVisible() && tCandidate.getText().equals(pTitle)) {
						return tCandidate;
					}
				}
				return null;
			});
			if (tShell != null) {
				return tShell;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no shell " + pTitle);
	}

	/** Gets the open views of a type, the oldest first. */
	public static <T extends FView> List<T> views(Class<T> pType) {
		return ui(() -> {
			List<T> tViews = new ArrayList<T>();
			for (FView tView : FViewManager.getManager().getViews())
				if (pType.isInstance(tView) && tView.isDisposed() == false) tViews.add(pType.cast(tView));
			return tViews;
		});
	}

	/** Gets the newest open view of a type, null if none is open. */
	public static <T extends FView> T newestView(Class<T> pType) {
		List<T> tViews = views(pType);
		// The list keeps the manager's order, so its last element is the newest.
		return (tViews.isEmpty() ? null : tViews.get(tViews.size() - 1));
	}

	/** Gets the widgets of a type below a composite, in their order. */
	public static <T extends Widget> List<T> widgets(Composite pParent, Class<T> pType) {
		// Must run on the UI thread, since SWT allows widget access only there; press calls it
		// inside asyncExec.
		List<T> tList = new ArrayList<T>();
		// Depth-first walk: a matching composite is listed before its own children.
		for (Control tControl : pParent.getChildren()) {
			if (pType.isInstance(tControl)) {
				tList.add(pType.cast(tControl));
			}
			if (tControl instanceof Composite) {
				tList.addAll(widgets((Composite) tControl, pType));
			}
		}
		return tList;
	}

	/** Selects a button with the given text as a click does. */
	public static void press(Shell pShell, String pText) {
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			for (Button tButton : widgets(pShell, Button.class)) {
				// Mnemonic ampersands are removed, so "&OK" matches "OK".
				if (tButton.getText().replace("&", "").equals(pText)) {
					// notifyListeners does not change a check or radio button's state, so it is
					// flipped first as a real click would.
					if ((tButton.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
						tButton.setSelection(!tButton.getSelection());
					}
					tButton.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			// Thrown inside the posted runnable, so a missing button shows on the UI thread rather
			// than failing the caller.
			throw new AssertionError("no button " + pText);
		});
	}

	/** Chooses the profile with the caption in the open "Load profile" dialog and presses OK. */
	public static void loadProfile(String pCaption) throws InterruptedException {
		Shell tLoad = shell("Load profile");
		ui(() -> {
			// Takes the first SWT List in the dialog.
			org.eclipse.swt.widgets.List tList = widgets(tLoad, org.eclipse.swt.widgets.List.class).get(0);
			tList.setSelection(tList.indexOf(pCaption));
			// setSelection sends no event, so Selection is fired by hand for the dialog to see the
			// choice.
			tList.notifyListeners(SWT.Selection, new Event());
		});
		// ui returns only after the selection was made, so OK is pressed after it.
		press(tLoad, "OK");
	}

	/**
	 * Must run on the UI thread; the test calls it inside syncExec and ui.
	 */
	public static List<String> texts(ToolBar pBar) {
		List<String> tTexts = new ArrayList<String>();
		for (ToolItem tItem : pBar.getItems()) {
			// Item texts are trimmed before comparing.
			tTexts.add(tItem.getText().trim());
		}
		return tTexts;
	}

	@Test
	void startsFromTheHomeDirWithBothToolbarsAndRefusesASecondStart() throws Exception {
		// The useHomeDir argument puts the root in .workbench of the temporary home, which the
		// next assertion checks with a trailing slash.
		Thread tThread = start(mHome, "useHomeDir");
		FSwtApp tApp = FSwtApp.SwtApp;
		assertEquals(new File(mHome.toFile(), ".workbench").getPath() + "/", tApp.getPath("root"));
		assertTrue(new File(tApp.getPath("etc") + "settings.cfg").isFile());

		AtomicReference<List<String>> tApp1 = new AtomicReference<List<String>>();
		AtomicReference<List<String>> tApp2 = new AtomicReference<List<String>>();
		// Both toolbars are read in one syncExec.
		tApp.getDisplay().syncExec(() -> {
			tApp1.set(texts(tApp.getToolBar("app")));
			tApp2.set(texts(tApp.getToolBar("app2")));
		});
		assertTrue(tApp1.get().contains("Debug"), tApp1.get().toString());
		assertTrue(tApp2.get().containsAll(List.of("Preferences", "Wiring", "Login", "Sync")), tApp2.get().toString());
		ui(() -> ((FWorkbench2) tApp).addStatus("Ready"));
		// The status bar holds only the added item.
		assertEquals(List.of("Ready"), ui(() -> texts(((FWorkbench2) tApp).getStatusBar())));
		// With autoload set, the app has a profile with an id after startup.
		assertNotNull(FApp.AppDb.getProfile().getId());

		// A second main on the test thread must return and leave the first app as SwtApp.
		FWorkbench2.main(new String[0]);
		assertSame(tApp, FSwtApp.SwtApp);

		stop(tThread);
	}
}
