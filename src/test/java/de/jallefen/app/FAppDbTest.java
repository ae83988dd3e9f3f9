/*
 * Tests settings and profile storage on a bare FApp whose build, start and run steps do nothing.
 * Before each test user.home points at a temporary directory, so the ".workbench" user directory
 * is made there. The settings test loads from the user directory with the project's etc directory
 * as fallback, saves, and loads again. The profile test saves a profile under a path key and
 * round-trips it through backup and restore.
 */
package de.jallefen.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FAppDbTest {

	@TempDir
	Path mHome;

	@BeforeEach
	void startApp() {
		// Set before init, so getPath("user_home") resolves inside the temporary directory.
		System.setProperty("user.home", mHome.toString());
		new FApp() {
			@Override
			protected void createUserDirectories() throws Exception {
				// Only the user application directory is created; the other start-up steps are
				// stubbed out.
				initDir(getPath("user_home"), ".workbench", "user_app");
			}

			@Override
			protected void buildApp() {
			}

			@Override
			protected void startApp() {
			}

			@Override
			protected void runApp() {
			}
		}.init(new String[0]);
	}

	@Test
	void settingsComeFromTheUserElseTheFallbackAndAreSavedToTheUser() {
		String tUser = FApp.App.getPath("user_app");
		String tEtc = new File("etc").getAbsolutePath() + "/";
		assertTrue(tUser.endsWith("/.workbench/"));
		// Neither the empty user directory nor a missing fallback directory holds settings, so
		// load fails.
		assertFalse(FApp.AppDb.load(4, tUser, mHome + "/nowhere/"));

		assertTrue(FApp.AppDb.load(4, tUser, tEtc));
		assertEquals("de.jallefen.plugins.debug.FDebugPlugin", FApp.AppDb.getSettings().property("plugins", "debug", "class"));
		// Points the settings at the user directory so save writes there, and the next load finds
		// the user copy before the fallback.
		FApp.AppDb.getSettings().setPath(tUser);
		FApp.AppDb.getSettings().node("profiles").putProperty("use_autoload", "1");
		assertTrue(FApp.AppDb.save(4));

		assertTrue(FApp.AppDb.load(4, tUser, tEtc));
		assertEquals("1", FApp.AppDb.getSettings().property("profiles", "use_autoload"));
	}

	@Test
	void profileIsSavedWhereItCameFromAndRestoredFromItsBackup() {
		FAppProfile tProfile = FAppProfile.createFromFile(new File("etc/config.xml"));
		assertEquals(2, tProfile.getReadonly());
		assertEquals("config.xml", tProfile.getFile());
		// A missing file gives null rather than an empty profile.
		assertNull(FAppProfile.createFromFile(new File(mHome.toFile(), "none.xml")));

		tProfile.setPath("user_app");
		tProfile.setFile("mine.xml");
		tProfile.node("views", "1").putProperty("plugin", "debug");
		FApp.AppDb.setProfile(tProfile);
		assertEquals(FApp.App.getPath("user_app") + "mine.xml", FAppDb.getAbsolutePath("user_app", "mine.xml"));
		// An unknown path key yields an empty string.
		assertEquals("", FAppDb.getAbsolutePath("nokey", "mine.xml"));
		assertTrue(FApp.AppDb.save(2));
		assertEquals("debug", FAppProfile.createFromFile(new File(FApp.App.getPath("user_app") + "mine.xml"))
				.property("views", "1", "plugin"));

		assertFalse(FApp.AppDb.hasBackup(2));
		FApp.AppDb.backup();
		assertTrue(FApp.AppDb.hasBackup(2));
		// Swaps in an empty profile, so restore must bring the backed-up values and path back.
		FApp.AppDb.setProfile(new FAppProfile());
		assertTrue(FApp.AppDb.restore(2));
		assertEquals("debug", FApp.AppDb.getProfile().property("views", "1", "plugin"));
		assertEquals("user_app", FApp.AppDb.getProfile().getPath());
		FApp.AppDb.removeBackup();
		assertFalse(FApp.AppDb.hasBackup(2));
		assertFalse(FApp.AppDb.restore(2));
	}
}
