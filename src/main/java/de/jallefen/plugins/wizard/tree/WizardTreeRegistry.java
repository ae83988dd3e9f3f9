package de.jallefen.plugins.wizard.tree;

/**
 * The tree of the configurator: Connectivity (APN, TCP Server, Percepxion) and
 * Power Mode (Power Setup, Extra Power) below an invisible root.
 */
public class WizardTreeRegistry {

	/**
	 * Panes are picked by the second labels, so a label can change freely but a changed key must
	 * also change where the page looks it up.
	 */
	private final WizardTreeNode mRoot = new WizardTreeNode("", "Node2");

	/**
	 * Children are listed in the order they are added here.
	 */
	public WizardTreeRegistry() {
		WizardTreeNode tConnectivity = mRoot.addChild(new WizardTreeNode("Connectivity", "Node2 1"));
		tConnectivity.addChild(new WizardTreeNode("APN", "Node2 1.1"));
		tConnectivity.addChild(new WizardTreeNode("TCP Server", "Node2 1.2"));
		tConnectivity.addChild(new WizardTreeNode("Percepxion", "Node2 1.3"));
		WizardTreeNode tPower = mRoot.addChild(new WizardTreeNode("Power Mode", "Node2 2"));
		tPower.addChild(new WizardTreeNode("Power Setup", "Node2 2.2"));
		tPower.addChild(new WizardTreeNode("Extra Power", "Node2 2.3"));
	}

	/** @return the root; its children are the top nodes of the tree */
	public WizardTreeNode getStructure() {
		return mRoot;
	}
}
