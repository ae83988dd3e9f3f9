// Stands in for the device server's upload, which is not in the tree: the channels an
// upload may take. The stand-in sends the same way on both.
package de.jallefen.module.deviceserver.command.transmitter;

/**
 * The channel an upload goes over. The name is shown and kept in the profile.
 */
public enum ETransmissionMode {
	SERIAL,
	TCP
}
