/*
 * Runs the help view in a browser against the local help pages. A writable copy of etc/config.xml
 * is saved as profile 'mine' in the home and made the default profile before start. The test
 * navigates through the page's link and the view's Back and Forward buttons, and checks that the
 * view's config node records the page last shown. It then saves the profile, loads it again and
 * expects a new view on that page. Helpers poll for a help view and for a page title, and press
 * toolbar items by their text.
 */
package de.jallefen.plugins.help;

import static de.jallefen.project.workbench.app.FWorkbench2Test.loadProfile;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.start;
import static de.jallefen.project.workbench.app.FWorkbench2Test.stop;
import static de.jallefen.project.workbench.app.FWorkbench2Test.texts;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FHelpViewTest {

	@TempDir
	Path mHome;

	private static FHelpView helpView(FHelpView pNot) throws InterruptedException {
		// Polls up to 100 × 50 ms for any help view other than pNot; passing the old view finds
		// the one made by reloading the profile.
		for (int i = 0; i < 100; i++) {
			FHelpView tView = views(FHelpView.class).stream().filter(v -> v != pNot).findFirst().orElse(null);
			if (tView != null) return tView;
			Thread.sleep(50);
		}
		throw new AssertionError("no help view");
	}

	/** Waits until the browser shows the page with the title. */
	private static void waitFor(FHelpView pView, String pTitle) throws InterruptedException {
		String tTitle = null;
		// Reads document.title through the browser's evaluate every 50 ms, up to 200 times (10 s).
		// String.valueOf turns a null result into text, so the comparison does not fail.
		for (int i = 0; i < 200 && !pTitle.equals(tTitle); i++) {
			Thread.sleep(50);
			tTitle = ui(() -> String.valueOf(pView.getBrowser().evaluate("return document.title;")));
		}
		assertEquals(pTitle, tTitle);
	}

	private static void click(FHelpView pView, String pItem) {
		ui(() -> {
			for (ToolItem tItem : widgets(pView, ToolBar.class).get(0).getItems())
				if (tItem.getText().equals(pItem)) tItem.notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	void opensTheLocalPageGoesBackAndForwardAndShowsTheLastPageWithTheProfile() throws Exception {
		FAppProfile tProfile = FAppProfile.createFromFile(new File("etc/config.xml"));
		tProfile.setId("mine");
		tProfile.setShortDescription("Mine");
		tProfile.setReadonly(0);
		tProfile.save(mHome + "/.workbench/mine.xml");
		// The settings point the default profile at the user file mine.xml saved above.
		Thread tThread = start(mHome, tSettings -> {
			tSettings.node("profiles", "default").putProperty("path", "user_app");
			tSettings.node("profiles", "default").putProperty("file", "mine.xml");
		});
		try {
			// The expected URLs are the absolute file URIs of the local pages, as the browser
			// reports them.
			String tIndex = Path.of("data/html/help/index.html").toAbsolutePath().toUri().toString();
			String tViews = Path.of("data/html/help/views.html").toAbsolutePath().toUri().toString();
			assertTrue(ui(() -> texts(FSwtApp.SwtApp.getToolBar("app"))).contains("Help"));

			runAction("help_show");
			FHelpView tView = helpView(null);
			waitFor(tView, "Workbench Help");
			assertEquals(tIndex, ui(() -> tView.getBrowser().getUrl()));
			assertEquals("help", ui(() -> tView.getConfigNode().property("plugin")));
			assertEquals("help_show", ui(() -> tView.getConfigNode().property("create")));

			// The page's own 'next' element is clicked by script, as a user following the link
			// would do.
			ui(() -> tView.getBrowser().execute("document.getElementById('next').click();"));
			waitFor(tView, "Views and toolbars");
			click(tView, "Back");
			waitFor(tView, "Workbench Help");
			click(tView, "Forward");
			waitFor(tView, "Views and toolbars");
			// After Forward, the view's node holds the page being shown as last_used.
			assertEquals(tViews, ui(() -> tView.getConfigNode().property("last_used")));

			// saved with the profile, the view opens again on its last page
			runAction("app_save_prof");
			// Pauses 300 ms after saving, before a new profile load is started.
			Thread.sleep(300);
			runAction("app_load_new_profile");
			loadProfile("Mine");
			FHelpView tRestored = helpView(tView);
			assertNotSame(tView, tRestored);
			waitFor(tRestored, "Views and toolbars");
			assertEquals(tViews, ui(() -> tRestored.getBrowser().getUrl()));
		} finally {
			stop(tThread);
		}
	}
}
