package de.jallefen.plugins.wizard.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the configurator's tree. The label is shown; the second label is the
 * key by which the page picks the pane of the node.
 */
public class WizardTreeNode {

	private final String mLabel;
	private final String mLabel2;
	private final List<WizardTreeNode> mChildren = new ArrayList<WizardTreeNode>();
	private WizardTreeNode mParent;

	public WizardTreeNode(String pLabel, String pLabel2) {
		mLabel = pLabel;
		mLabel2 = pLabel2;
	}

	/** Adds pChild below this node. */
	public WizardTreeNode addChild(WizardTreeNode pChild) {
		// The parent is overwritten; the child stays in the list of any former parent, and adding
		// it twice lists it twice.
		pChild.mParent = this;
		mChildren.add(pChild);
		return pChild;
	}

	public List<WizardTreeNode> getChildren() {
		// The live list: adding to it directly leaves the child's parent unset.
		return mChildren;
	}

	public WizardTreeNode getParent() {
		return mParent;
	}

	public String getLabel2() {
		return mLabel2;
	}

	/** @return the key of the node's pane, which is its second label */
	public Object getPane() {
		return mLabel2;
	}

	@Override
	public String toString() {
		// Returns the shown label, not the pane key.
		return mLabel;
	}
}
