/*
 * Opens a port view and a debug view, then renders the top-level items of each debug view's first
 * tree as nested text with show(). The checks look for the port view's profile node by name. Its
 * properties must appear as leaf items listed before its single 'ports' child, and no property may
 * have children of its own. The debug plugin's node must carry its class property, and no item
 * text may read 'null'.
 */
package de.jallefen.plugins.debug;

import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.port.FPortView;
import de.jallefen.project.workbench.app.FWorkbench2Test;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FDebugViewTest {

	@TempDir
	Path mHome;

	/** "text[child, child[...]]" */
	static String show(TreeItem pItem) {
		// List.toString joins the children with ', ' inside brackets, so a node 'a' with leaves
		// 'b' and 'c' gives 'a[b, c]', while a leaf gives just its text.
		List<String> tChildren = new ArrayList<String>();
		for (TreeItem tChild : pItem.getItems())
			tChildren.add(show(tChild));
		return pItem.getText() + (tChildren.isEmpty() ? "" : tChildren.toString());
	}

	@Test
	void showsTheNodesOfProfileAndSettingsByNameWithTheirPropertiesAndChildrenOnce() throws Exception {
		Thread tThread = FWorkbench2Test.start(mHome);
		try {
			// a view whose node in the profile has properties and a child node
			FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("portview_show").run());
			FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("debug_show").run());
			List<String> tTree = ui(() -> {
				List<String> tItems = new ArrayList<String>();
				for (FDebugView tView : views(FDebugView.class))
					for (TreeItem tItem : widgets(tView, Tree.class).get(0).getItems())
						tItems.add(show(tItem));
				return tItems;
			});
			String tPorts = views(FPortView.class).get(0).getConfigNode().getName();
			String tPortView = tTree.stream().filter(t -> t.startsWith(tPorts + "[")).findFirst().get();
			// Splitting on 'ports[' yields one more piece than there are occurrences, so 1 means
			// the child node appears exactly once.
			assertEquals(1, tPortView.split("ports\\[").length - 1, tPortView);
			// A 'key=value' immediately followed by '[' would be a property item that carries
			// children.
			assertFalse(tPortView.matches(".*=[^,\\[\\]]*\\[.*"), "a property with children: " + tPortView);
			assertEquals(true, tPortView.startsWith(tPorts + "[plugin=portview, create=portview_show, "), tPortView);
			assertEquals(true, tTree.contains("debug[class=de.jallefen.plugins.debug.FDebugPlugin]"), tTree.toString());
			assertFalse(tTree.toString().contains("null"), tTree.toString());
		} finally {
			FWorkbench2Test.stop(tThread);
		}
	}
}
