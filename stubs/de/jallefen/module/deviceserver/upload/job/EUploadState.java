// Stands in for the device server's upload, which is not in the tree.
package de.jallefen.module.deviceserver.upload.job;

/**
 * The states an upload goes through.
 */
public enum EUploadState {
	RUNNING,
	SUCCEEDED,
	ABORTED,
	FAILED
}
