package de.jallefen.view;

/**
 * A view of the workbench.
 */
public interface IView {

	/** Clears what the view shows. */
	void clear();
}
