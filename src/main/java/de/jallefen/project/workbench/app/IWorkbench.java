package de.jallefen.project.workbench.app;

import de.jallefen.project.workbench.FOutputAppender;

import org.eclipse.swt.widgets.Composite;

/**
 * The workbench as its parts see it.
 */
public interface IWorkbench {

	FOutputAppender getOutputAppender();

	/** Gets the area below the toolbars. */
	Composite getWorkArea();

	/**
	 * Gets the area that holds the toolbars; the work area lies below it.
	 */
	Composite getToolbarArea();
}
