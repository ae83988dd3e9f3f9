package de.jallefen.project.workbench.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWorkbench2Test {

	@TempDir
	Path mHome;

	/** Starts the workbench with the user's settings (autoload set) in a temporary home directory. */
	static Thread start(Path pHome, String... pArgs) throws Exception {
		System.setProperty("user.home", pHome.toString());
		FNode tSettings = new FNode();
		tSettings.load("etc/settings.cfg", false);
		tSettings.node("profiles").putProperty("use_autoload", "1");
		tSettings.save(pHome + "/.workbench/settings.cfg");

		Thread tThread = new Thread(() -> FWorkbench2.main(pArgs), "workbench");
		tThread.start();
		long tEnd = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < tEnd) {
			if (FSwtApp.SwtApp != null && FSwtApp.SwtApp.getShell() != null) {
				AtomicReference<Boolean> tVisible = new AtomicReference<Boolean>(false);
				FSwtApp.SwtApp.getDisplay().syncExec(() -> tVisible.set(FSwtApp.SwtApp.getShell().isVisible()));
				if (tVisible.get()) {
					return tThread;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the workbench did not open");
	}

	static void stop(Thread pThread) throws Exception {
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtApp.SwtApp.getShell().dispose());
		pThread.join(10000);
	}

	private static List<String> texts(ToolBar pBar) {
		List<String> tTexts = new ArrayList<String>();
		for (ToolItem tItem : pBar.getItems()) {
			tTexts.add(tItem.getText().trim());
		}
		return tTexts;
	}

	@Test
	void startsFromTheHomeDirWithBothToolbarsAndRefusesASecondStart() throws Exception {
		Thread tThread = start(mHome, "useHomeDir");
		FSwtApp tApp = FSwtApp.SwtApp;
		assertEquals(new File(mHome.toFile(), ".workbench").getPath() + "/", tApp.getPath("root"));
		assertTrue(new File(tApp.getPath("etc") + "settings.cfg").isFile());

		AtomicReference<List<String>> tApp1 = new AtomicReference<List<String>>();
		AtomicReference<List<String>> tApp2 = new AtomicReference<List<String>>();
		tApp.getDisplay().syncExec(() -> {
			tApp1.set(texts(tApp.getToolBar("app")));
			tApp2.set(texts(tApp.getToolBar("app2")));
		});
		assertTrue(tApp1.get().contains("Debug"), tApp1.get().toString());
		assertTrue(tApp2.get().containsAll(List.of("Preferences", "Wiring", "Login", "Sync")), tApp2.get().toString());
		assertNotNull(FApp.AppDb.getProfile().getId());

		FWorkbench2.main(new String[0]);
		assertSame(tApp, FSwtApp.SwtApp);

		stop(tThread);
	}
}
