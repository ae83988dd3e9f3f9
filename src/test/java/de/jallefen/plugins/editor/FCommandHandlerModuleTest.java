/*
 * Tests FCommandHandlerModule without a UI. wire() joins a view-side link, which feeds each
 * separated string to the module's parser, with a device link that records every sent line in
 * mSent and answers it. One test checks the ID form with its checksum and that only the block
 * ending with the command's own ID is taken as its answer. The other checks that a command with no
 * matching answer returns unsuccessful once the wait is over.
 */
package de.jallefen.plugins.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.pfal.FCmdHandler;
import de.jallefen.object.pfal.FCmdObject;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class FCommandHandlerModuleTest {

	final FCommandHandlerModule mModule = new FCommandHandlerModule();
	final StringBuffer mSent = new StringBuffer();

	/** the view's link, wired to a device that answers each line on its own thread */
	FLink wire(Function<String, String> pDevice) {
		FLink tLink = new FLink(new FParserSeparator() {
			@Override
			public void useString(String pString) {
				mModule.parseAsciiData(pString);
			}
		});
		FLink tDevice = new FLink(pBytes -> {
			byte[] tBytes = new byte[pBytes.remaining()];
			pBytes.get(tBytes);
			String tLine = new String(tBytes, StandardCharsets.ISO_8859_1);
			mSent.append(tLine);
			// The answer goes out on a new thread after 50 ms, so it arrives while the command is
			// waiting rather than from inside its send call. It travels back through tLink's
			// attached device link.
			new Thread(() -> {
				try {
					Thread.sleep(50);
					tLink.getAttachedLinks().get(0).send(pDevice.apply(tLine).getBytes(StandardCharsets.ISO_8859_1));
				} catch (Exception tException) {
					throw new RuntimeException(tException);
				}
			}).start();
		});
		tLink.attach(tDevice);
		return tLink;
	}

	@Test
	void sendsTheIdFormWithItsChecksumAndWaitsForTheBlockEndingWithItsId() {
		FLink tLink = wire(pLine -> {
			Matcher tId = Pattern.compile("ID(\\d+),").matcher(pLine);
			// For ID 42 the device first sends a block ending $<end:1042>, which must be skipped,
			// and then the block ending $<end:42> that carries the name.
			tId.find();
			// an answer to another command comes first
			return "$<Cnf.Get>\r\n$OTHER=1\r\n$SUCCESS\r\n$<end:" + (Long.parseLong(tId.group(1)) + 1000) + ">\r\n"
					+ "$<Cnf.Get>\r\n$DEVICE.NAME=FOX3\r\n$SUCCESS\r\n$<end:" + tId.group(1) + ">\r\n";
		});

		FCmdObject tAnswer = mModule.writeCrcCommand(tLink, "$PFAL,Cnf.Get,DEVICE.NAME", true);

		Matcher tSent = Pattern.compile("\\$(PFAL:ID\\d+,Cnf\\.Get,DEVICE\\.NAME)\\*([0-9A-F]{2})\r\n").matcher(mSent);
		assertTrue(tSent.matches(), mSent.toString());
		int tSum = 0;
		for (char tChar : tSent.group(1).toCharArray())
			tSum ^= tChar;
		assertEquals(String.format("%02X", tSum), tSent.group(2));
		assertFalse(tAnswer.mBusy);
		assertEquals(1, tAnswer.mSuccess);
		assertEquals("$SUCCESS", tAnswer.mResult);
		assertEquals("$DEVICE.NAME=FOX3\r\n", tAnswer.getDataAsString());
	}

	@Test
	void givesUpAnUnansweredCommandAfterTheKillTime() {
		FLink tLink = wire(pLine -> "$<>\r\n$SUCCESS\r\n$<end>\r\n");
		// The static kill time is saved and put back in finally, so a value changed during this
		// test doesn't reach other tests.
		int tKillTime = FCmdHandler.sKillTime;
		mModule.setSleep(300);
		try {
			long tStart = System.currentTimeMillis();
			// The plain form goes out with no ID and no checksum, as mSent shows. The device's
			// block names no command and is not taken as the answer, so the call waits at least
			// the 300 ms and ends not busy with mSuccess 0.
			FCmdObject tAnswer = mModule.writeCommand(tLink, "$PFAL,Sys.Device.Reset", false);

			assertEquals("$PFAL,Sys.Device.Reset\r\n", mSent.toString());
			assertTrue(System.currentTimeMillis() - tStart >= 300);
			assertFalse(tAnswer.mBusy);
			assertEquals(0, tAnswer.mSuccess);
		} finally {
			FCmdHandler.sKillTime = tKillTime;
		}
	}
}
