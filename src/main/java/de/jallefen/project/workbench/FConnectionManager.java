/*
 * Shows and stores which port up-links feed which view down-links. The single instance is made
 * lazily. collectLinks rebuilds three lists from the open views: each non-null up-link and
 * down-link of each view's control with its position, and each up/down pair where the up-link's
 * attached links contain the down-link. attach and detach change the FLinks themselves, then both
 * saveWiring and update collect again, so the lists and the profile always follow the live links.
 * Places in the three SWT lists match indices in mUpLinks, mDownLinks and mWires because update
 * fills each in the same order. restoreWiring maps saved view names and positions back onto the
 * links of the views open now.
 */
package de.jallefen.project.workbench;

import de.jallefen.app.FApp;
import de.jallefen.com.FLink;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.app.IWorkbench;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * The wiring of the workbench: attaches the up-links of ports (and of other
 * controls that offer them) to the down-links of views. It shows its view in
 * the work area of the workbench. The wiring is kept in the profile node
 * "wiring", one node per connection naming the views and the links' indices.
 */
public class FConnectionManager {

	/**
	 * Made on the first getInstance call.
	 */
	private static FConnectionManager sManager;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private Composite mView;
	private org.eclipse.swt.widgets.List mUpList;
	private org.eclipse.swt.widgets.List mDownList;
	private org.eclipse.swt.widgets.List mWireList;

	/**
	 * Rebuilt by collectLinks. Each wire is a pair {up, down}.
	 */
	private final List<LinkEnd> mUpLinks = new ArrayList<LinkEnd>();
	private final List<LinkEnd> mDownLinks = new ArrayList<LinkEnd>();
	private final List<LinkEnd[]> mWires = new ArrayList<LinkEnd[]>();

	/** A link of a view's control */
	static class LinkEnd {
		final FView mView;
		final FLink mLink;
		final int mIndex;

		LinkEnd(FView pView, FLink pLink, int pIndex) {
			mView = pView;
			mLink = pLink;
			mIndex = pIndex;
		}

		String getCaption() {
			// The position is shown 1-based: the second up-link of view "P" reads "P [2]".
			// Newlines in the link's caption become spaces so the caption fits one list line.
			String tCaption = mView.getCaption() + " [" + (mIndex + 1) + "]";
			return (mLink.getCaption().length() > 0 ?
					tCaption + " " + mLink.getCaption().replace('\n', ' ') : tCaption);
		}
	}

	private FConnectionManager() {
		super();
	}

	/**
	 * Synchronized so that concurrent first calls still make one instance.
	 */
	public synchronized static FConnectionManager getInstance() {
		if (sManager == null) {
			sManager = new FConnectionManager();
		}
		return sManager;
	}

	/** Shows the wiring in the work area of the workbench. */
	public void showView() {
		// Any earlier view is removed first, so the work area holds at most one.
		hideView();

		Composite tArea = ((IWorkbench) FApp.App).getWorkArea();
		mView = new Composite(tArea, SWT.NONE);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tData.horizontalSpan = 2;
		mView.setLayoutData(tData);
		mView.setLayout(new GridLayout(3, true));

		new Label(mView, SWT.NONE).setText("Ports (up-links)");
		new Label(mView, SWT.NONE).setText("Views (down-links)");
		new Label(mView, SWT.NONE).setText("Connections");
		mUpList = new org.eclipse.swt.widgets.List(mView, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		mUpList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mDownList = new org.eclipse.swt.widgets.List(mView, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		mDownList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mWireList = new org.eclipse.swt.widgets.List(mView, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		mWireList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Button tAttach = new Button(mView, SWT.PUSH);
		tAttach.setText("Attach");
		tAttach.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				attach(mUpList.getSelectionIndex(), mDownList.getSelectionIndex());
			}
		});
		// An empty cell in the middle column puts Detach under the Connections list.
		new Label(mView, SWT.NONE);
		Button tDetach = new Button(mView, SWT.PUSH);
		tDetach.setText("Detach");
		tDetach.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				detach(mWireList.getSelectionIndex());
			}
		});

		update();
		tArea.layout(true, true);
	}

	public void hideView() {
		if (mView != null && mView.isDisposed() == false) {
			Composite tArea = mView.getParent();
			mView.dispose();
			tArea.layout(true, true);
		}
		// Reset even when the view was already disposed elsewhere.
		mView = null;
	}

	/** Attaches the up-link and the down-link of the given list places. */
	public void attach(int pUp, int pDown) {
		// getSelectionIndex gives -1 when nothing is selected, which fails the range check, so
		// nothing happens.
		if (pUp >= 0 && pUp < mUpLinks.size() && pDown >= 0 && pDown < mDownLinks.size()) {
			mUpLinks.get(pUp).mLink.attach(mDownLinks.get(pDown).mLink);
			saveWiring();
			update();
		}
	}

	/** Detaches the connection of the given list place. */
	public void detach(int pWire) {
		if (pWire >= 0 && pWire < mWires.size()) {
			FLink tUp = mWires.get(pWire)[0].mLink;
			FLink tDown = mWires.get(pWire)[1].mLink;
			// Only detachAll is used to cut links. The down-link's other attachments are kept in
			// tOthers without the chosen up-link and are attached again afterwards.
			List<FLink> tOthers = tDown.getAttachedLinks();
			tOthers.remove(tUp);
			tDown.detachAll();
			for (FLink tLink : tOthers) {
				tDown.attach(tLink);
			}
			saveWiring();
			update();
		}
	}

	/** Collects the links of the open views. */
	private void collectLinks() {
		mUpLinks.clear();
		mDownLinks.clear();
		for (FView tView : FViewManager.getManager().getViews()) {
			FControl tControl = tView.getControl();
			// Views without a control, or already disposed, add no links.
			if (tControl == null || tView.isDisposed()) {
				continue;
			}
			List<FLink> tLinks = tControl.getUplinks();
			// i is the position in the control's list and is kept even when null entries are
			// skipped. Uplinks [null, L] therefore store L with index 1, which keeps saved wiring
			// tied to the same slot.
			for (int i = 0; i < tLinks.size(); i++) {
				if (tLinks.get(i) != null) {
					mUpLinks.add(new LinkEnd(tView, tLinks.get(i), i));
				}
			}
			tLinks = tControl.getDownlinks();
			for (int i = 0; i < tLinks.size(); i++) {
				if (tLinks.get(i) != null) {
					mDownLinks.add(new LinkEnd(tView, tLinks.get(i), i));
				}
			}
		}
		mWires.clear();
		for (LinkEnd tUp : mUpLinks) {
			for (LinkEnd tDown : mDownLinks) {
				// Each up-link is checked against each down-link, so this grows with the product
				// of the two counts.
				if (tUp.mLink.getAttachedLinks().contains(tDown.mLink)) {
					mWires.add(new LinkEnd[] { tUp, tDown });
				}
			}
		}
	}

	private void update() {
		collectLinks();
		// The link lists are rebuilt even when the view is hidden, because attach and detach index
		// into them.
		if (mView == null || mView.isDisposed()) {
			return;
		}
		mUpList.removeAll();
		for (LinkEnd tEnd : mUpLinks) {
			mUpList.add(tEnd.getCaption());
		}
		mDownList.removeAll();
		for (LinkEnd tEnd : mDownLinks) {
			mDownList.add(tEnd.getCaption());
		}
		mWireList.removeAll();
		for (LinkEnd[] tWire : mWires) {
			mWireList.add(tWire[0].getCaption() + "  ->  " + tWire[1].getCaption());
		}
	}

	/** Writes the connections of the open views to the profile. */
	public void saveWiring() {
		collectLinks();
		// The old node is removed first so no numbered wire outlives the current set: going from
		// three wires to two would otherwise leave node "2".
		FApp.AppDb.getProfile().removeNode("wiring");
		FNode tWiring = FApp.AppDb.getProfile().node("wiring");
		for (int i = 0; i < mWires.size(); i++) {
			// Wires are numbered "0", "1", … in the order collectLinks found them.
			FNode tNode = tWiring.node(Integer.toString(i));
			tNode.putProperty("upview", mWires.get(i)[0].mView.getConfigNode().getName());
			// Indices are read back as strings, which is why findLink compares them with
			// Integer.toString.
			tNode.putProperty("uplink", mWires.get(i)[0].mIndex);
			tNode.putProperty("downview", mWires.get(i)[1].mView.getConfigNode().getName());
			tNode.putProperty("downlink", mWires.get(i)[1].mIndex);
		}
	}

	/** Attaches the links as the profile's wiring names them. */
	public void restoreWiring() {
		FNode tWiring = FApp.AppDb.getProfile().getNode("wiring");
		if (tWiring == null) {
			return;
		}
		// Collected after the null check, so only links of the views open now can be matched.
		collectLinks();
		for (FNode tNode : tWiring.getAllNodes()) {
			FLink tUp = findLink(mUpLinks, tNode.property("upview"), tNode.property("uplink"));
			FLink tDown = findLink(mDownLinks, tNode.property("downview"), tNode.property("downlink"));
			// A wire naming a view that is not open is skipped and logged; its node stays in the
			// profile until the next save.
			if (tUp != null && tDown != null) {
				tUp.attach(tDown);
			} else {
				mLogger.debug("wire {} names a link that is not open", tNode.getName());
			}
		}
	}

	private FLink findLink(List<LinkEnd> pLinks, String pView, String pIndex) {
		for (LinkEnd tEnd : pLinks) {
			// A view is matched by its config node name, and the first link matching both name and
			// index is used.
			if (tEnd.mView.getConfigNode().getName().equals(pView) && Integer.toString(tEnd.mIndex).equals(pIndex)) {
				return tEnd.mLink;
			}
		}
		return null;
	}
}
