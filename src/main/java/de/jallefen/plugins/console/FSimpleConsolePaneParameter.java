package de.jallefen.plugins.console;

import de.jallefen.object.tree.FNode;

import org.eclipse.swt.widgets.Composite;

/**
 * The arguments of a new {@link FSimpleConsolePane}.
 */
public class FSimpleConsolePaneParameter {
	public Composite mParent;
	public int mStyle;
	public FConsoleView mConsole;
	/** the pane's node in the profile */
	public FNode mConfigNode;
	/** the same node if the pane is restored, null for a new pane */
	public FNode mSaved;

	public FSimpleConsolePaneParameter(Composite pParent, int pStyle, FConsoleView pConsole, FNode pConfigNode, FNode pSaved) {
		mParent = pParent;
		mStyle = pStyle;
		mConsole = pConsole;
		mConfigNode = pConfigNode;
		mSaved = pSaved;
	}
}
