/*
 * Builds and shows the preferences dialog from a node of pane descriptions, taken from the
 * settings or, when that node is absent, built in code. The dialog turns the nodes into a tree.
 * Each pane's class is loaded by reflection while the tree is filled, and its constructor taking a
 * Composite is kept on the tree item. The pane itself is constructed only on first selection and
 * then reused. Panes share one stacked area, so only the selected one is visible.
 */
package de.jallefen.project.workbench.app.settings;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.lang.reflect.Constructor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shows the preferences dialog. Its panes are read from the settings node
 * "configuration/panes/<id>" with the properties "caption", "class" and the
 * optional "parent" (the id of the pane to nest it under). Without that node
 * the built-in panes are used.
 */
public class FConfigurationManager {

	private static FConfigurationManager sManager = null;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	protected FConfigurationManager() {
		super();
	}

	/**
	 * Creates the instance lazily; synchronized so that concurrent first calls still make only one
	 * instance.
	 */
	public synchronized static FConfigurationManager getInstance() {
		if (sManager == null) {
			sManager = new FConfigurationManager();
		}
		return sManager;
	}

	/** Shows the preferences dialog; the panes save their settings themselves. */
	public void showDialog() {
		new FPreferencesDialog(FSwtApp.SwtApp.getShell(), getPanes()).open();
	}

	/** Gets the panes named by the settings, else the built-in ones. */
	private FNode getPanes() {
		// A node present in the settings replaces the built-in list entirely, even if it names
		// fewer panes.
		FNode tPanes = FApp.AppDb.getSettings().getNode("configuration", "panes");
		if (tPanes != null) {
			return tPanes;
		}
		// Built anew on each call and not stored in the settings.
		tPanes = new FNode("panes");
		addPane(tPanes, "appearance", "Appearance", "de.jallefen.plugins.framework.FAppearanceSettingsPane", "");
		addPane(tPanes, "profiles", "Profiles", "de.jallefen.plugins.framework.FProfileManagerSettingsPane", "");
		addPane(tPanes, "terminal", "Terminal", "de.jallefen.plugins.console.settings.FOtherSettingsSetingsPane", "");
		addPane(tPanes, "pythoneditor", "Python editor", "de.jallefen.plugins.pythoneditor.FPythonEditorSettingsPane", "");
		addPane(tPanes, "pythoncolors", "Colors", "de.jallefen.plugins.pythoneditor.FPythonColorsSettingsPane", "pythoneditor");
		return tPanes;
	}

	private static void addPane(FNode pPanes, String pId, String pCaption, String pClass, String pParent) {
		FNode tPane = pPanes.node(pId);
		tPane.putProperty("caption", pCaption);
		tPane.putProperty("class", pClass);
		// An empty parent leaves the property out, which addItems reads as top level.
		if (pParent.length() > 0) {
			tPane.putProperty("parent", pParent);
		}
	}

	/** The tree of panes on the left, the selected pane on the right. */
	private class FPreferencesDialog extends Dialog {

		private final FNode mPanes;
		private Tree mTree;
		private Composite mPaneArea;
		private final StackLayout mStack = new StackLayout();

		FPreferencesDialog(Shell pParent, FNode pPanes) {
			super(pParent);
			mPanes = pPanes;
		}

		@Override
		protected void configureShell(Shell pShell) {
			super.configureShell(pShell);
			pShell.setText("Preferences");
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected Point getInitialSize() {
			Point tSize = super.getInitialSize();
			// Enforces a minimum of 760 by 520; for example, a computed 600 by 700 becomes 760 by
			// 700.
			return new Point(Math.max(tSize.x, 760), Math.max(tSize.y, 520));
		}

		@Override
		protected Control createDialogArea(Composite pParent) {
			Composite tArea = (Composite) super.createDialogArea(pParent);
			((GridLayout) tArea.getLayout()).numColumns = 2;

			mTree = new Tree(tArea, SWT.BORDER | SWT.SINGLE);
			GridData tData = new GridData(SWT.FILL, SWT.FILL, false, true);
			tData.widthHint = 160;
			mTree.setLayoutData(tData);

			mPaneArea = new Composite(tArea, SWT.NONE);
			// A StackLayout shows only its topControl, which showPane switches.
			mPaneArea.setLayout(mStack);
			mPaneArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Starts the recursive fill at the top level, marked by the empty parent id.
			addItems(null, "");
			mTree.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent pEvent) {
					showPane((TreeItem) pEvent.item);
				}
			});
			// Selecting in code fires no selection event, so the first pane is shown explicitly.
			if (mTree.getItemCount() > 0) {
				mTree.setSelection(mTree.getItem(0));
				showPane(mTree.getItem(0));
			}
			return tArea;
		}

		/** Adds the panes whose parent is pParentId, each followed by its children. */
		private void addItems(TreeItem pParentItem, String pParentId) {
			// Each level scans all panes, so nesting is found whatever the order of the nodes.
			for (FNode tPane : mPanes.getAllNodes()) {
				String tParent = tPane.property("parent");
				// an unknown parent makes a top level pane
				if (mPanes.containsNodeName(tParent) == false || tParent.equals(tPane.getName())) {
					// Also reached when a pane names itself as parent, which keeps the recursion
					// from descending into the same pane without end.
					tParent = "";
				}
				if (tParent.equals(pParentId) == false) {
					continue;
				}
				Constructor<?> tConstructor = getConstructor(tPane);
				// A pane whose class cannot be loaded gets no item. Its children are not shown
				// either, because their parent id is known but is never reached as pParentId.
				if (tConstructor == null) {
					continue;
				}
				TreeItem tItem = (pParentItem == null ? new TreeItem(mTree, SWT.NONE) : new TreeItem(pParentItem, SWT.NONE));
				String tCaption = tPane.property("caption");
				tItem.setText(tCaption.length() > 0 ? tCaption : tPane.getName());
				tItem.setData(tConstructor);
				// Children are added before expanding, so the item has something to expand.
				addItems(tItem, tPane.getName());
				tItem.setExpanded(true);
			}
		}

		/** Gets the pane's (Composite) constructor, or null if its class cannot be loaded. */
		private Constructor<?> getConstructor(FNode pPane) {
			String tClass = pPane.property("class");
			try {
				// The class must be a Control with a public constructor taking a single Composite;
				// otherwise forName, asSubclass or getConstructor throws and the pane is skipped.
				return Class.forName(tClass).asSubclass(Control.class).getConstructor(Composite.class);
			} catch (Exception | LinkageError tException) {
				mLogger.error("skipping settings pane " + pPane.getName() + ", cannot load " + tClass, tException);
				return null;
			}
		}

		/** Shows the item's pane, creating it on first use. */
		private void showPane(TreeItem pItem) {
			Control tPane = (Control) pItem.getData("pane");
			if (tPane == null) {
				try {
					// The pane area is the parent, so each created pane becomes a child of the
					// stack in mPaneArea.
					tPane = (Control) ((Constructor<?>) pItem.getData()).newInstance(mPaneArea);
					pItem.setData("pane", tPane);
				} catch (Exception | LinkageError tException) {
					mLogger.error("cannot create settings pane " + pItem.getText(), tException);
				}
			}
			// If creation failed, topControl is null and the area shows nothing; the next
			// selection tries again, because no "pane" data was stored.
			mStack.topControl = tPane;
			mPaneArea.layout();
		}

		@Override
		protected void createButtonsForButtonBar(Composite pParent) {
			// There is only a Close button, since the panes store their own settings and there is
			// nothing to confirm or cancel.
			createButton(pParent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		}

		@Override
		protected void buttonPressed(int pButtonId) {
			if (pButtonId == IDialogConstants.CLOSE_ID) {
				close();
			}
		}
	}
}
