package de.jallefen.view;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.project.workbench.FConnectionManager;
import de.jallefen.view.controls.FConnectionControlView;
import de.jallefen.view.controls.FViewControlView;
import de.jallefen.view.widgets.FView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Keeps the open views. Each view has a node below "views" in the profile;
 * closing a view removes its node, while views closed by the program keep
 * theirs, so they open again with the profile.
 */
public class FViewManager {

	/**
	 * Created lazily by getManager.
	 */
	private static FViewManager sManager;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private final List<FView> mViews = new ArrayList<FView>();
	/**
	 * While true, removeView keeps the nodes of disposed views in the profile.
	 */
	private boolean mClosing = false;
	private long mLastId = 0;

	private FConnectionControlView mConnectControl;
	private FViewControlView mViewControl;

	private FViewManager() {
		super();
	}

	public synchronized static FViewManager getManager() {
		if (sManager == null) {
			sManager = new FViewManager();
		}
		return sManager;
	}

	/** Creates the control windows and opens the views of the profile. */
	public void init() {
		mConnectControl = new FConnectionControlView();
		mViewControl = new FViewControlView();
		restoreViews();
	}

	/** Opens the views saved in the active profile through their plugins. */
	public void restoreViews() {
		// Each child of "views" is one view. Its "plugin" property names the plugin that reopens
		// it.
		for (FNode tNode : FApp.AppDb.getProfile().node("views").getAllNodes()) {
			FPlugin tPlugin = FPluginManager.getManager().getPlugin(tNode.property("plugin"));
			if (tPlugin == null) {
				mLogger.error("no plugin {} for view {}", tNode.property("plugin"), tNode.getName());
				continue;
			}
			// A view that fails is logged and skipped, so the others still open.
			try {
				tPlugin.loadView(tNode);
			} catch (Exception tException) {
				mLogger.error("cannot open view " + tNode.getName(), tException);
			}
		}
		// Runs only after every view of the profile has been loaded.
		FConnectionManager.getInstance().restoreWiring();
	}

	/** Creates the node of a new view in the active profile. */
	public synchronized FNode createConfigNode() {
		FNode tViews = FApp.AppDb.getProfile().node("views");
		// Names are millisecond times, always above the last name given out. Two views in the same
		// millisecond (last 1000, now 1000) get 1000 and 1001.
		long tId = Math.max(System.currentTimeMillis(), mLastId + 1);
		// Also skips names already saved in the profile.
		while (tViews.containsNodeName(Long.toString(tId))) {
			tId++;
		}
		mLastId = tId;
		return tViews.node(Long.toString(tId));
	}

	/** Opens a new view, placed in a cascade over the main window. */
	public void addView(FView pView) {
		Rectangle tArea = FSwtApp.SwtApp.getShell().getBounds();
		// The cascade steps 30 px and wraps after 10 views: offsets 0, 30, ... 270, then 0 again.
		int tOffset = 30 * (mViews.size() % 10);
		addView(pView, tArea.x + 60 + tOffset, tArea.y + 100 + tOffset);
	}

	/** Opens a view at the given place. */
	public void addView(FView pView, int pX, int pY) {
		// Only the list change is locked. Opening the shell runs outside the lock.
		synchronized (this) {
			mViews.add(pView);
		}
		pView.setLocation(pX, pY);
		pView.open();
	}

	/** Forgets a disposed view; its node is removed unless the program closes the views. */
	public synchronized void removeView(FView pView) {
		mViews.remove(pView);
		// A null parent means the node was already removed.
		if (mClosing == false && pView.getConfigNode().getParent() != null) {
			pView.getConfigNode().getParent().removeNode(pView.getConfigNode().getName());
		}
	}

	/** Closes all views, keeping their nodes in the profile. */
	public void closeViews() {
		mClosing = true;
		try {
			// Iterates a copy, since each dispose calls removeView, which changes mViews.
			for (FView tView : getViews()) {
				if (tView.isDisposed() == false) {
					tView.dispose();
				}
			}
		} finally {
			// Reset even if a dispose throws, so later closes remove their nodes again.
			mClosing = false;
		}
	}

	public synchronized Collection<FView> getViews() {
		// A copy, so callers can iterate while views are added or removed.
		return new ArrayList<FView>(mViews);
	}

	public synchronized Collection<IView> getInterfaceViews() {
		return new ArrayList<IView>(mViews);
	}

	public void showConnectControl() {
		mConnectControl.show();
	}

	public FConnectionControlView getConnectControl() {
		return mConnectControl;
	}

	public void showViewControl() {
		mViewControl.show();
	}

	public FViewControlView getViewControl() {
		return mViewControl;
	}
}
