/*
 * Builds toolbars from action nodes stored under the action manager's root node.
 * buildStandardToolbar fills a JFace-managed SWT ToolBar from the nodes under "toolbar" and then
 * the namespace, sorted by each node's "index" property, with names starting with "|" turned into
 * separators. buildCustomToolbar and rebuildCustomToolbar fill an FSwtToolbar from the "toolbar_"
 * plus namespace nodes in collection order, skip separators, and then lay the items out. One
 * shared instance is handed out by getInstance.
 */
package de.jallefen.app.swt;

import de.jallefen.object.tree.FNode;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class FSwtToolbarFactory {

	/**
	 * Set by the constructor, so later getInstance calls return the same object.
	 */
	private static FSwtToolbarFactory sFactory;

	private FSwtToolbarFactory() {
		super();

		sFactory = this;
	}

	public synchronized static FSwtToolbarFactory getInstance() {
		return sFactory != null ? sFactory : new FSwtToolbarFactory();
	}

	public ToolBar buildStandardToolbar(final String pNamespace,
			final Composite pShell, int pDecorations) {

		// This JFace setting is static, so it affects every toolbar in the process, not just this
		// one.
		ActionContributionItem.setUseColorIconsInToolbars(false);

		final ToolBar tToolBar = new ToolBar(pShell, pDecorations);
		ToolBarManager tTBManager = new ToolBarManager(tToolBar);

		List<ActionItem> tActions = getSortedActions(pNamespace);
		for (ActionItem tItem : tActions) {

			final IAction tAction = tItem.getAction();
			// "|" is the id that getSortedActions gives to separator entries.
			if (!tAction.getId().equals("|")) {

				// Changes the action itself, so the padding also shows wherever else this action's
				// text is used.
				tAction.setText(" " + tAction.getText() + " ");
				ActionContributionItem aci = new ActionContributionItem(tAction);
				aci.setMode(aci.getMode()
						| ActionContributionItem.MODE_FORCE_TEXT);
				tTBManager.add(aci);
			} else {
				tTBManager.add(new Separator());
			}
		}

		// update(true) forces the manager to create the SWT tool items for every contribution
		// added above.
		tTBManager.update(true);

		return tToolBar;
	}

	@SuppressWarnings("unchecked")
	private class ActionItem implements Comparable {
		private final IAction mAction;
		private final int mIndex;

		public ActionItem(IAction pAction, int pIndex) {
			mAction = pAction;
			mIndex = pIndex;
		}

		public int compareTo(Object pItem) {
			if (getIndex() < ((ActionItem) pItem).getIndex()) {
				return -1;
			} else if (getIndex() > ((ActionItem) pItem).getIndex()) {
				return 1;
			}

			return 0;
		}

		public IAction getAction() {
			return mAction;
		}

		public int getIndex() {
			return mIndex;
		}
	}

	/**
	 * Unknown action names are skipped. An action whose index cannot be read gets 0 and sorts to
	 * the front. A separator whose index cannot be parsed is dropped by the outer catch.
	 */
	private List<ActionItem> getSortedActions(final String pNamespace) {
		List<ActionItem> tList = new LinkedList<ActionItem>();

		FSwtActionManager tManager = FSwtActionManager.getManager();
		Collection<FNode> tNodes = tManager.getNode().node("toolbar").node(
				pNamespace).getAllNodes();

		for (FNode tNode : tNodes) {
			try {
				String tName = tNode.getName();

				if (tName.startsWith("|")) {
					tList.add(new ActionItem(new FSwtAction("|", "|"), Integer.parseInt(tNode.property("index"))));
				} else {
					IAction tAction = tManager.getAction(tName);

					if (tAction != null) {
						try {
							tList.add(new ActionItem(tAction, Integer
									.parseInt(tNode.property("index"))));
						} catch (Exception e) {
							tList.add(new ActionItem(tAction, 0));
						}
					}
				}
			} catch (Exception tException) {}
		}

		// Collections.sort is stable, so entries with equal indices keep the order in which the
		// node collection returned them.
		Collections.sort(tList);

		return tList;
	}

	public FSwtToolbar buildCustomToolbar(final String pNamespace,
			final Shell pShell) {
		FSwtActionManager tManager = FSwtActionManager.getManager();

		FSwtToolbar tToolBar = new FSwtToolbar(pShell, 8);

		buildToolbar(tToolBar, tManager, tManager.getNode().node(
				"toolbar_" + pNamespace).getAllNodes());

		return tToolBar;
	}

	public void rebuildCustomToolbar(final String pNamespace,
			final FSwtToolbar pToolbar) {

		// Clearing first keeps the rebuilt items from being added after the old ones.
		pToolbar.clear();
		FSwtActionManager tManager = FSwtActionManager.getManager();
		buildToolbar(pToolbar, tManager, tManager.getNode().node(
				"toolbar_" + pNamespace).getAllNodes());
		pToolbar.redraw();
	}

	/**
	 * Each action is cast to FSwtAction; any exception while handling a node, including a failed
	 * cast, silently drops that node. Index -1 makes addItem append, and rebuild then sets the
	 * locations.
	 */
	public void buildToolbar(FSwtToolbar pToolbar, FSwtActionManager pManager,
			Collection<FNode> pNodes) {

		for (FNode tNode : pNodes) {
			try {
				String tName = tNode.getName();

				if (!tName.startsWith("|")) {
					IAction tAction = pManager.getAction(tName);

					if (tAction != null) {
						tAction.getActionDefinitionId();
						tAction.getDescription();
						tAction.getText();

						tAction.getImageDescriptor();
						tAction.getHoverImageDescriptor();
						tAction.getDisabledImageDescriptor();

						FSwtToolItem tItem = new FSwtToolItem(
								pToolbar, (FSwtAction) tAction, 0);

						pToolbar.addItem(tItem, 4, -1);
					}
				}
			} catch (Exception tException) {}
		}

		pToolbar.rebuild();
	}
}
