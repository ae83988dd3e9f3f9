package de.jallefen.view.widgets;

/**
 * Is told when a {@link FCompoundGroup} is collapsed or expanded.
 */
public interface ICollapsedListener {

	/**
	 * Both methods receive the group that changed, so one listener can serve several groups.
	 */
	void collapsed(FCompoundGroup pGroup);

	void expanded(FCompoundGroup pGroup);
}
