/*
 * Checks the coordinator's line protocol without any UI. Requests get their sequence numbers from
 * an FCommandQueue and are rendered with getCommandString. Confirmation and indication lines are
 * parsed by their constructors, which expose the sequence number, a mapped status, validity and
 * the addresses. A final test adds requests to the queue and shows checkTimeOuts dropping the
 * expired one while getAndRemoveCmd hands out each pending command once.
 */
package de.jallefen.plugins.ieee802154pan.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FCoordinatorProtocolTest {

	/**
	 * Every request needs a number from the queue before it is rendered or queued; the queue
	 * counts up one per call.
	 */
	static <T extends FCommand> T numbered(FCommandQueue pQueue, T pCmd) {
		pCmd.setSeqNr(pQueue.generateSeqNr());
		return pCmd;
	}

	@Test
	void framesTheRequestsWithFourHexSequenceNumbers() {
		FCommandQueue tQueue = new FCommandQueue();
		// A new queue's first number is 0001, and a reset request has no parameters after its
		// trailing comma.
		assertEquals("$0F00:0001,", numbered(tQueue, new FCommand_ResetReq()).getCommandString());
		// Channel 11 is written as two hex digits, 0B, while BO and SO 15 become the single digit
		// F; the last field is the security flag, 0 here.
		assertEquals("$0020:0002,FAC0,0B,F,F,1,0,0,0",
				numbered(tQueue, new FCommand_StartReq("FAC0", 11, 15, 15, false)).getCommandString());
		assertEquals("$0020:0003,1A2B,1A,6,4,1,0,0,1",
				numbered(tQueue, new FCommand_StartReq("1A2B", 26, 6, 4, true)).getCommandString());
		// The 16 booleans become 16 characters of 1 or 0 in argument order, followed by the last
		// integer.
		assertEquals("$0010:0004,1111111111111111,5", numbered(tQueue, new FCommand_EDScanReq(true, true, true, true,
				true, true, true, true, true, true, true, true, true, true, true, true, 5)).getCommandString());
		assertEquals("$0010:0005,1000000000000001,3", numbered(tQueue, new FCommand_EDScanReq(true, false, false,
				false, false, false, false, false, false, false, false, false, false, false, false, true, 3)).getCommandString());
		assertEquals("$0110:0006,0017920010000001,0001",
				numbered(tQueue, new FCommand_AclSetReq("0017920010000001", "0001")).getCommandString());
		// short address, ack, no security, indirect, no GTS; the length counts the payload's hex characters
		FCommand_DataReq tData = numbered(tQueue, new FCommand_DataReq("0001", true, true, false, false, "2101010101"));
		// The payload 2101010101 has 10 hex characters, so the length field reads 0A.
		assertEquals("$0D00:0007,0,0001,1.0.1.0,0A,2101010101", tData.getCommandString());
		assertTrue(tData.isCommandResponseRequested());
		// The first boolean alone decides whether a confirmation is expected for the data request.
		assertFalse(new FCommand_DataReq("0001", false, true, false, false, "OK").isCommandResponseRequested());

		// Eight calls use 0008 to 000F, so the next number carries over into the second hex digit,
		// 0010.
		for (int i = 8; i <= 0xF; i++)
			tQueue.generateSeqNr();
		assertEquals("0010", tQueue.generateSeqNr());
		for (int i = 0x11; i < 0xFFFF; i++)
			tQueue.generateSeqNr();
		assertEquals("FFFF", tQueue.generateSeqNr());
		// After FFFF the counter wraps to 0000, not to 0001.
		assertEquals("0000", tQueue.generateSeqNr());
	}

	@Test
	void parsesTheConfirmationsStatusAndSequenceNumber() {
		FCommand_ResetCnf tReset = new FCommand_ResetCnf("$0F01:0001,00");
		assertEquals("0001", tReset.getSeqNr());
		assertEquals(0, tReset.getStatus());
		// E6 is not a valid status for a reset confirmation, although the data confirmation below
		// accepts it.
		assertFalse(new FCommand_ResetCnf("$0F01:0001,E6").isValid());

		assertEquals(0, new FCommand_StartCnf("$0021:0002,00").getStatus());
		// Status E2 maps to the Status_PANConflict constant rather than to its raw byte value.
		assertEquals(FCommandHeader.Status_PANConflict, new FCommand_StartCnf("$0021:0002,E2").getStatus());

		FCommand_EDScanCnf tScan = new FCommand_EDScanCnf("$0011:0003,00,10,--,30,40,50,60,70,80,90,A0,B0,C0,D0,E0,F0,FF");
		assertEquals("0003", tScan.getSeqNr());
		assertEquals(0, tScan.getStatus());
		// The scan result keeps the 16 channel values in order, and the placeholder -- is read as
		// 0.
		assertArrayEquals(new int[] { 0x10, 0, 0x30, 0x40, 0x50, 0x60, 0x70, 0x80, 0x90, 0xA0, 0xB0, 0xC0, 0xD0, 0xE0,
				0xF0, 0xFF }, tScan.getEdScanResult());

		// Each pair holds a status byte on the wire and the status number it maps to; the byte 12
		// has no mapping and makes the line invalid.
		String[][] tAcl = { { "00", "0" }, { "C0", "1" }, { "C1", "3" }, { "C3", "4" } };
		for (String[] tCase : tAcl)
			assertEquals(Integer.parseInt(tCase[1]), new FCommand_AclSetCnf("$0111:0004," + tCase[0]).getStatus());
		assertFalse(new FCommand_AclSetCnf("$0111:0004,12").isValid());

		String[][] tData = { { "00", "0" }, { "E0", "6" }, { "E1", "7" }, { "E6", "8" }, { "F0", "9" }, { "F1", "10" } };
		for (String[] tCase : tData) {
			FCommand_DataCnf tCnf = new FCommand_DataCnf("$0D01:0005," + tCase[0]);
			assertEquals(Integer.parseInt(tCase[1]), tCnf.getStatus(), tCase[0]);
			assertTrue(tCnf.isValid());
			assertEquals("0005", tCnf.getSeqNr());
		}
		assertFalse(new FCommand_DataCnf("$0D01:0005,12").isValid());
	}

	@Test
	void parsesTheIndications() {
		FCommand_AssocDeviceInd tAssoc = new FCommand_AssocDeviceInd("$0102:0000,0017920010000001,FFFF,0");
		// Indications carry 0000 in the sequence field, but getSeqNr reports XXXX, so they never
		// match a pending request.
		assertEquals("XXXX", tAssoc.getSeqNr());
		// The last field, 0 or 1, becomes registeredInAcl.
		assertEquals("0017920010000001 FFFF false", tAssoc.getExtAddr() + " " + tAssoc.getShortAddr() + " "
				+ tAssoc.registeredInAcl());
		assertTrue(new FCommand_AssocDeviceInd("$0102:0000,0017920010000001,0003,1").registeredInAcl());

		FCommand_OrphDeviceInd tOrphan = new FCommand_OrphDeviceInd("$0222:0000,0017920030000002,0002,1");
		assertEquals("0017920030000002 0002 true", tOrphan.getExtAddr() + " " + tOrphan.getShortAddr() + " "
				+ tOrphan.registeredInAcl());

		FCommand_ActiveDevInd tActive = new FCommand_ActiveDevInd("$0C02:0000,0017920010000001,0001");
		assertEquals("0017920010000001 0001", tActive.getExtAddr() + " " + tActive.getShortAddr());
		FCommand_UnactiveDevInd tGone = new FCommand_UnactiveDevInd("$0C12:0000,0017920010000001,0001");
		assertEquals("0017920010000001 0001", tGone.getExtAddr() + " " + tGone.getShortAddr());

		FCommand_DataInd tShort = new FCommand_DataInd("$0D02:0000,0,0002,C8,0,000E,580101091A1770");
		// Address mode 0 takes the four-character short address, and the LQI byte C8 reads as 200
		// in decimal.
		assertEquals("0002 200 false 580101091A1770", tShort.getAddr() + " " + tShort.getLQI() + " "
				+ tShort.securityUsed() + " " + tShort.getAppPayload());
		FCommand_DataInd tExt = new FCommand_DataInd("$0D02:0000,1,0017920010000001,3F,1,000A,6202010100");
		// Mode 1 takes the 16-character extended address, 3F reads as 63, and the security field 1
		// makes securityUsed true.
		assertEquals("0017920010000001 63 true 6202010100", tExt.getAddr() + " " + tExt.getLQI() + " "
				+ tExt.securityUsed() + " " + tExt.getAppPayload());
		assertTrue(tExt.isValid());

		FCommand_DevReadyInd tReady = new FCommand_DevReadyInd("$0032:0000");
		assertEquals(FCommandHeader.CMD_DevReady_IND, tReady.getCmdType());
		// A ready indication has no parameters and still parses to its command type.
		assertEquals("XXXX", tReady.getSeqNr());
	}

	@Test
	void dropsUnansweredCommandsAfterTenSecondsAndDataRequestsAfter45() {
		FCommandQueue tQueue = new FCommandQueue();
		FCommand tAcl = numbered(tQueue, new FCommand_AclSetReq("0017920010000001", "0001"));
		FCommand tData = numbered(tQueue, new FCommand_DataReq("0001", true, true, false, false, "4F000100"));
		tQueue.addCmd(tAcl);
		tQueue.addCmd(tData);
		// Each command's timeout is set as it is added: 10 for an ACL set request and 45 for a
		// data request.
		assertEquals(10, tAcl.getTimeLeft());
		assertEquals(45, tData.getTimeLeft());

		tAcl.setTimeLeft(1);
		// With one unit left, a single check drops the ACL request, while the data request still
		// has time and stays.
		tQueue.checkTimeOuts();
		assertNull(tQueue.getAndRemoveCmd(tAcl.getSeqNr()));
		assertSame(tData, tQueue.getAndRemoveCmd(tData.getSeqNr()));
		// getAndRemoveCmd hands out a command only once, so the second lookup finds nothing.
		assertNull(tQueue.getAndRemoveCmd(tData.getSeqNr()));
	}
}
