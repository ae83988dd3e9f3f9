package de.jallefen.app.swt;

import org.eclipse.jface.action.Action;

/**
 * An action of the application. Running it calls the callbacks registered
 * for its id at the {@link FSwtActionManager}.
 */
public class FSwtAction extends Action {

	public FSwtAction(String pId, String pText) {
		super(pText);
		setId(pId);
	}

	public FSwtAction(String pId, String pText, int pStyle) {
		super(pText, pStyle);
		setId(pId);
	}

	@Override
	public void run() {
		// Runs the callbacks registered for this action's id; with none, choosing it does nothing.
		FSwtActionManager.getManager().runCallbacks(this);
	}
}
