/*
 * Quits a workbench whose settings already answer the save-on-exit question with yes, and checks
 * that the profile is saved without a dialog. A profile "mine" copied from etc/config.xml is
 * written into a fresh home and set as default, a debug view is opened, and quit is run on the
 * display thread. A SecurityManager turns the exit call into a SecurityException, so the test JVM
 * lives on to read the saved file.
 */
package de.jallefen.project.workbench.app;

import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;

import java.io.File;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWorkbenchQuitTest {

	@TempDir
	Path mHome;

	@Test
	@SuppressWarnings("removal")
	void aRememberedYesSavesTheProfileWithoutAsking() throws Exception {
		// Read-only is cleared so that quit may save over the file.
		FAppProfile tProfile = FAppProfile.createFromFile(new File("etc/config.xml"));
		tProfile.setId("mine");
		tProfile.setReadonly(0);
		tProfile.save(mHome + "/.workbench/mine.xml");
		// hideSaveOnExit and autoSaveOnExit together mean no question and save on exit; the
		// default entry names mine.xml under user_app.
		Thread tThread = FWorkbench2Test.start(mHome, tSettings -> {
			tSettings.node("profiles").putProperty("hideSaveOnExit", "1");
			tSettings.node("profiles").putProperty("autoSaveOnExit", "1");
			tSettings.node("profiles", "default").putProperty("path", "user_app");
			tSettings.node("profiles", "default").putProperty("file", "mine.xml");
		});
		assertEquals("mine", FApp.AppDb.getProfile().getId());
		// A backup exists while the workbench runs and is gone after a normal quit.
		assertTrue(FApp.AppDb.hasBackup(2));
		runAction("debug_show");
		Thread.sleep(500);

		// checkPermission allows everything, while checkExit throws, so quit's exit ends as a
		// SecurityException caught below. The removal warning comes from SecurityManager being
		// deprecated for removal.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int pStatus) {
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission pPermission) {
			}
		});
		CompletableFuture<Throwable> tQuit = new CompletableFuture<Throwable>();
		// Whatever quit throws completes the future, so the test thread can check it within 10
		// seconds.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			try {
				FSwtApp.SwtApp.quit();
				tQuit.complete(null);
			} catch (Throwable tThrowable) {
				tQuit.complete(tThrowable);
			}
		});
		try {
			assertTrue(tQuit.get(10, TimeUnit.SECONDS) instanceof SecurityException);
			tThread.join(10000);
		} finally {
			// The manager is removed even if an assertion fails, so later tests can exit normally.
			System.setSecurityManager(null);
		}

		assertEquals("debug", FAppProfile.createFromFile(new File(mHome + "/.workbench/mine.xml"))
				.node("views").getAllNodes().iterator().next().property("plugin"));
		assertFalse(FApp.AppDb.hasBackup(2));
	}
}
