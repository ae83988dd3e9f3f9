package de.jallefen.app.swt;

import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.util.FImageRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Holds the actions of the application, built from the action tree of the
 * settings, and the callbacks that run when an action is chosen. The tree
 * holds a node per action (text, tooltip, image, hoverimage, style=check) and
 * the toolbar nodes "toolbar/&lt;ns&gt;" and "toolbar_&lt;ns&gt;".
 */
public class FSwtActionManager {

	private static FSwtActionManager sManager;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private FNode mNode = new FNode("actions");
	private final Map<String, FSwtAction> mActions = new LinkedHashMap<String, FSwtAction>();
	private final Map<String, List<Callback>> mCallbacks = new LinkedHashMap<String, List<Callback>>();

	private static class Callback {
		final Object mTarget;
		final Method mMethod;

		Callback(Object pTarget, Method pMethod) {
			mTarget = pTarget;
			mMethod = pMethod;
		}
	}

	private FSwtActionManager() {
		super();
	}

	/**
	 * Created lazily under the class lock.
	 */
	public synchronized static FSwtActionManager getManager() {
		if (sManager == null) {
			sManager = new FSwtActionManager();
		}
		return sManager;
	}

	/** Creates the actions defined in the given action tree. */
	public synchronized void init(FNode pNode) {
		mNode = pNode;
		// Actions are rebuilt, but callbacks stay registered across init.
		mActions.clear();
		String tImages = FApp.App.getPath("data");
		for (FNode tNode : pNode.getAllNodes()) {
			// Toolbar layout nodes live in the same tree but are not actions.
			if (tNode.getName().startsWith("toolbar")) {
				continue;
			}
			FSwtAction tAction = new FSwtAction(tNode.getName(), tNode.property("text"),
					tNode.property("style").equals("check") ? IAction.AS_CHECK_BOX : IAction.AS_PUSH_BUTTON);
			tAction.setToolTipText(tNode.property("tooltip"));
			tAction.setImageDescriptor(getImage(tImages, tNode.property("image")));
			tAction.setHoverImageDescriptor(getImage(tImages, tNode.property("hoverimage")));
			mActions.put(tNode.getName(), tAction);
		}
	}

	private ImageDescriptor getImage(String pDir, String pFile) {
		// An empty name means the action has no image.
		if (pFile.length() == 0) {
			return null;
		}
		// Images are registered under their file name, so actions naming the same file share one
		// entry.
		FImageRegistry.getInstance().addImage(pFile, pDir + pFile);
		Image tImage = FImageRegistry.getInstance().getImage(pFile);
		return (tImage == null ? null : ImageDescriptor.createFromImage(tImage));
	}

	/** Gets the action tree. */
	public synchronized FNode getNode() {
		return mNode;
	}

	/**
	 * Gets an action that something is registered for.
	 * 
	 * @return the action, or null if it is not defined or nothing handles it
	 */
	public synchronized IAction getAction(String pId) {
		List<Callback> tCallbacks = mCallbacks.get(pId);
		// Actions without callbacks are not handed out, so toolbars leave them out.
		return (tCallbacks == null || tCallbacks.isEmpty() ? null : mActions.get(pId));
	}

	/**
	 * Registers pTarget.pMethodName(FSwtAction) to be called when the action
	 * pId runs.
	 */
	public synchronized void addCallback(String pId, Object pTarget, String pMethodName) {
		try {
			// getMethod finds only public methods taking exactly one FSwtAction.
			Method tMethod = pTarget.getClass().getMethod(pMethodName, FSwtAction.class);
			mCallbacks.computeIfAbsent(pId, k -> new ArrayList<Callback>()).add(new Callback(pTarget, tMethod));
			if (mActions.containsKey(pId) == false) {
				// An id the tree does not define still gets an action, with its id as its text.
				mActions.put(pId, new FSwtAction(pId, pId));
			}
		} catch (NoSuchMethodException tException) {
			mLogger.error("no callback {} for action {}", pMethodName, pId);
		}
	}

	/** Removes the callbacks of pTarget with the given method name. */
	public synchronized void removeCallback(Object pTarget, String pMethodName) {
		for (List<Callback> tList : mCallbacks.values()) {
			// Matches by identity of the target and by method name; the action id plays no part.
			tList.removeIf(c -> c.mTarget == pTarget && c.mMethod.getName().equals(pMethodName));
		}
	}

	void runCallbacks(FSwtAction pAction) {
		List<Callback> tCallbacks;
		synchronized (this) {
			// The list is copied under the lock and run outside it, so a callback may add or
			// remove callbacks without a ConcurrentModificationException.
			tCallbacks = new ArrayList<Callback>(mCallbacks.getOrDefault(pAction.getId(), new ArrayList<Callback>()));
		}
		for (Callback tCallback : tCallbacks) {
			try {
				tCallback.mMethod.invoke(tCallback.mTarget, pAction);
			} catch (InvocationTargetException tException) {
				// The callback's own exception is logged, and the remaining callbacks still run.
				mLogger.error("action " + pAction.getId() + " failed", tException.getCause());
			} catch (IllegalAccessException tException) {
				mLogger.error("action " + pAction.getId() + " failed", tException);
			}
		}
	}

	/** Disables every action except the given one. */
	public synchronized void disableActionsExcept(FSwtAction pAction) {
		for (FSwtAction tAction : mActions.values()) {
			// Compared by identity, so an equal but different action is disabled.
			tAction.setEnabled(tAction == pAction);
		}
	}

	public synchronized void enableActions() {
		for (FSwtAction tAction : mActions.values()) {
			tAction.setEnabled(true);
		}
	}
}
