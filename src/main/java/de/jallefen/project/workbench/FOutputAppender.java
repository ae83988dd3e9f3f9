package de.jallefen.project.workbench;

/**
 * The sink of the workbench's output.
 */
public class FOutputAppender {
}
