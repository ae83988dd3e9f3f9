package de.jallefen.plugins.ieee802154pan.commands;

/**
 * This class is used for defining common Headers used by the different
 * Commands.
 */
public class FCommandHeader {
	/**
	 * Identifier 0x0020, starts the network
	 */
	public static final String CMD_START_REQ_String = "0020";
	/**
	 * Identifier 0x0021, Confirm Responsecode for Starting the network
	 */
	public static final String CMD_START_CNF_String = "0021";
	/**
	 * Identifier 0x0110, adds a device to the network in the ACL
	 */
	public static final String CMD_ACL_SET_REQ_String = "0110";
	/**
	 * Identifier 0x0111, Confirm Responsecode for adding a device to Network
	 */
	public static final String CMD_ACL_SET_CNF_String = "0111";
	/**
	 * Identifier 0x0120, requests list of devices in ACL
	 */
	public static final String CMD_ACL_GET_REQ_String = "0120";
	/**
	 * Identifier 0x0123, Responsecode for request of ACL-devices
	 */
	public static final String CMD_ACL_GET_RSP_String = "0123";
	/**
	 * Identifier 0x0130, removes a device from ACL
	 */
	public static final String CMD_ACL_REM_REQ_String = "0130";
	/**
	 * Identifier 0x0131, Confirm Responsecode for removing a device from ACL
	 */
	public static final String CMD_ACL_REM_CNF_String = "0131";
	/**
	 * Identifier 0x0010, Scans for networks with Energy-Detect
	 */
	public static final String CMD_ED_SCAN_REQ_String = "0010";
	/**
	 * Identifier 0x0011, Confirm Responsecode for scanning for networks with
	 * Energy-Detect
	 */
	public static final String CMD_ED_SCAN_CNF_String = "0011";
	/**
	 * Indication from the dongle that a device send an Associate-Request.
	 * Indentifier 0x0102
	 */
	public static final String CMD_ASSOC_DEV_IN_String = "0102";
	/**
	 * Indication from the dongle that an orphaned device is in range wanting to
	 * rejoin the network. Identifier 0x0222.
	 */
	public static final String CMD_ORPHANING_DEV_IN_String = "0222";
	/**
	 * Indication from the dongle that a device has been added to the device
	 * list. Identifier 0x0C02
	 */
	public static final String CMD_ACTIVE_DEV_IND_String = "0C02";
	/**
	 * Indication from the dongle that a device has been removed from the device
	 * list. Indentifier 0x0C12
	 */
	public static final String CMD_UNACTIVE_DEV_IND_String = "0C12";
	/**
	 * Sending Application-Data starting with data-length as describted in
	 * {@link FCommand_DataReq}. Identifier 0x0D00
	 */
	public static final String CMD_Data_REQ_String = "0D00";
	/**
	 * Confirmation-command for sending data, this communicates whether
	 * application-data was send successfully or not. Indentifier 0x0D01
	 */
	public static final String CMD_Data_CNF_String = "0D01";
	/**
	 * Indication from the dongle that Application-data has been received from
	 * another device. Identifier 0x0D02
	 */
	public static final String CMD_Data_IND_String = "0D02";
	/**
	 * Sending Reset Command to Dongle, resets Network and Device Data on the
	 * Coordinator. Identifier 0x0F00
	 */
	public static final String CMD_RESET_REQ_String = "0F00";
	/**
	 * Confirm response from Dongle that a previous Reset_Req was received and
	 * executed on the coordinator. Identifier 0x0F01
	 */
	public static final String CMD_RESET_CNF_String = "0F01";
	/**
	 * Indication from the Dongle that the Coordinator of the Network now is
	 * ready to be used. Identifier 0x0032
	 */
	public static final String CMD_DEVREADY_IND_String = "0032";
	/**
	 * Identifier used for marking a command as undefined/invalid.
	 * Marker-Identifier is not part of any datagram.
	 */
	public static final String CMD_UNDEFINED_String = "0000";

	/**
	 * Constant to represent the Start-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_START_REQ = 0x01;
	/**
	 * Constant to represent the Start-Confirm-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_START_CNF = 0x02;
	/**
	 * Constant to represent the SetACL-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACL_SET_REQ = 0x03;
	/**
	 * Constant to represent the SetACL-Confirm-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACL_SET_CNF = 0x04;
	/**
	 * Constant to represent the GetACL-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACL_GET_REQ = 0x05;
	/**
	 * Constant to represent the GetACL-Reponse-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACL_GET_RSP = 0x06;
	/**
	 * Constant to represent the RemACL-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACL_REM_REQ = 0x07;
	/**
	 * Constant to represent the RemACL-Confirm-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACL_REM_CNF = 0x08;
	/**
	 * Constant to represent the ED-Scan-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ED_SCAN_REQ = 0x09;
	/**
	 * Constant to represent the ED-Scan-Confirm-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ED_SCAN_CNF = 0x0A;
	/**
	 * Constant to represent the Associate-Device-In-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ASSOC_DEV_IN = 0x0B;
	/**
	 * Constant to represent the Orphanage-Device-In-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ORPHANING_DEV_IN = 0x0C;
	/**
	 * Constant to represent the Active-Device-Ind-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_ACTIVE_DEV_IND = 0x0D;
	/**
	 * Constant to represent the Unactive-Device-Ind-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_UNACTIVE_DEV_IND = 0x0E;
	/**
	 * Constant to represent the Data-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_Data_REQ = 0x0F;
	/**
	 * Constant to represent the Data-Confirm-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_Data_CNF = 0x10;
	/**
	 * Constant to represent the Data-Indication-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_Data_IND = 0x11;
	/**
	 * Constant to represent the Reset-Request-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_RESET_REQ = 0x12;
	/**
	 * Constant to represent the Reset-Confirm-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_RESET_CNF = 0x13;
	/**
	 * Constant to represent the Device-Ready-Indication-command in the
	 * {@link FCommandQueue} and in the {@link FDataPacket} for the
	 * {@link PacketQueue}
	 */
	public static final int CMD_DevReady_IND = 0x14;
	/**
	 * Constant to represent an undefined command in the {@link FCommandQueue}
	 * and in the {@link FDataPacket} for the {@link PacketQueue}
	 */
	public static final int CMD_UNDEFINED = 0x64;

	/**
	 * This constant represents a short-addressed Device
	 */
	public static final int DEVICE_ADRESSING_MODE_SHORT = 0;
	/**
	 * This constant represents an extended-addressed Device
	 */
	public static final int DEVICE_ADRESSING_MODE_EXT = 1;

	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. This is
	 * set to -2 for an UndefinedError
	 */
	public static final int Status_UndefinedError = -2;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. This is
	 * set to -1 for a normal Error
	 */
	public static final int Status_Error = -1;
	/**
	 * Value of the Response-Status-field of the Confirm-message send by the
	 * dongle this represents the commands processing status
	 */
	public static final int Status_Success = 0x00;
	/**
	 * Value of the Response-Status-field T_ExtDevice was already in the ACL
	 */
	public static final int Status_ExtAddrInAcl = 0x01;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. ExtDevice not in ACL
	 */
	public static final int Status_ExtAddrNotInAcl = 0x02;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. ShortAdresse already in use
	 */
	public static final int Status_ShortAddrInUse = 0x03;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. ACL Full
	 */
	public static final int Status_AclFull = 0x04;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. PAN in Conflict
	 */
	public static final int Status_PANConflict = 0x05;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. Beacon Loss
	 */
	public static final int Status_BeaconLoss = 0x06;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. Channel Access Failure
	 */
	public static final int Status_ChannelAccessFailure = 0x07;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. No Acknowledgment
	 */
	public static final int Status_NoAck = 0x08;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. Transaction Expired
	 */
	public static final int Status_TransactionExpired = 0x09;
	/**
	 * Value of the Response-Status-field when the dongle sends message that
	 * contains an error this represents the commands processing status. Transaction Buffer Overflow
	 */
	public static final int Status_TransactionOverflow = 0x0A;
}
