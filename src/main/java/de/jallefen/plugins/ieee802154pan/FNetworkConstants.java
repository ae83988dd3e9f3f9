/*
 * Defines shared status codes, device-list and queue result codes, and display names for device
 * types. Several names share one value: ACL_Dev_not_in_List and ACL_Dev_removed are both 0x0C,
 * ACL_Entry_exists and ACL_noEntries_available are both 0x15, and each DL constant equals its ACL
 * counterpart, so comparing a result with either name matches both.
 */
package de.jallefen.plugins.ieee802154pan;

public class FNetworkConstants {

    //General
    public static final int Success = 0x0;
    public static final int Error = -1;
    //Devices API
    public static final int Dev_allowed = 0x0;
    public static final int Dev_online = 0x1;
    public static final int Dev_offline = 0x2;
    public static final int Dev_denied = 0x4;
    //ACL Constants
    public static final int ACL_Devadded = 0x0A;
    public static final int ACL_Dev_in_List = 0x0B;
    public static final int ACL_Dev_not_in_List = 0x0C;
    public static final int ACL_Dev_removed = 0x0C;
    public static final int DL_Devadded = 0x0A;
    public static final int DL_Dev_in_List = 0x0B;
    public static final int DL_Dev_not_in_List = 0x0C;
    public static final int DL_Dev_removed = 0x0C;
    public static final int ACL_Entry_available = 0x14;
    public static final int ACL_Entry_exists = 0x15;
    public static final int ACL_noEntries_available = 0x15;
    public static final int DL_Entry_available = 0x14;
    public static final int DL_Entry_exists = 0x15;
    public static final int DL_noEntries_available = 0x15;
    //CMDQueue Constants
    public static final int CMDQueue_cmd_not_in = 0x64;
    public static final int CMDQueue_cmd_added = 0x65;
    public static final int CMDQueue_cmd_removed = 0x66;
    
    /**
     * A short address of "FFFF" is the marker for a device that has no short address assigned.
     */
    public static final String Unassigned_ShortAddr = "FFFF";
    //Device Types
    public static final String DEV_TYPE_Unknown = "unknown";
    public static final String DEV_TYPE_KeyFob = "KeyFob";
    public static final String DEV_TYPE_IOBox = "IO-Box";
    public static final String DEV_TYPE_KeyFobII = "KeyFobII";
    public static final String DEV_TYPE_RFIDReader = "RFIDReader";
    public static final String DEV_TYPE_FireSensor = "Fire-Sensor";
    public static final String DEV_TYPE_DoorBell = "Door-Bell";
    public static final String DEV_TYPE_PowerSwitch = "Power-Switch";
    public static final String DEV_TYPE_TempHumSensor = "Temperature-Humidity-Sensor";
}
