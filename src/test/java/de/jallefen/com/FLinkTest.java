package de.jallefen.com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.jupiter.api.Test;

/** The rules the data path rests on: link delivery, line splitting, byte parsing, filters. */
class FLinkTest {

	private final List<String> mGot = new ArrayList<String>();

	/** A consumer that notes "name:text" for what it gets */
	private FDataConsumer consumer(String pName) {
		return pBytes -> {
			byte[] tBytes = new byte[pBytes.remaining()];
			pBytes.get(tBytes);
			mGot.add(pName + ":" + new String(tBytes, StandardCharsets.ISO_8859_1));
		};
	}

	private static void send(FLink pLink, String pText) throws IOException {
		pLink.send(pText.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** What arrived since the last call */
	private List<String> got() {
		List<String> tGot = new ArrayList<String>(mGot);
		mGot.clear();
		return tGot;
	}

	@Test
	void linksDeliverToTheirPeersOnly() throws IOException {
		FLink tA = new FLink(consumer("a"));
		FLink tB = new FLink(consumer("b"));
		tB.addConsumer(consumer("b2"));
		FLink tC = new FLink(consumer("c"));
		tA.attach(tB);
		tA.attach(tB);
		tB.attach(tA);
		tA.attach(tC);
		assertEquals(List.of(tA), tB.getAttachedLinks());

		send(tA, "x");
		assertEquals(List.of("b:x", "b2:x", "c:x"), got());
		send(tB, "y");
		assertEquals(List.of("a:y"), got());

		// b alone may send to its peers
		tB.makeOnlySender();
		assertFalse(tC.canMakeOnlySender());
		send(tC, "z");
		send(tB, "w");
		assertEquals(List.of("a:w"), got());
		tB.detachAll();
		send(tC, "z");
		send(tB, "w");
		assertEquals(List.of("a:z"), got());
		assertEquals(List.of(tC), tA.getAttachedLinks());
	}

	@Test
	void theSeparatorParserSplitsLinesAcrossChunksKeepingTheSeparator() throws IOException {
		List<String> tLines = new ArrayList<String>();
		FParserSeparator tParser = new FParserSeparator() {
			@Override
			public void useString(String pString) {
				tLines.add(pString);
			}
		};
		FLink tDevice = new FLink(consumer("device"));
		tDevice.attach(new FLink(tParser));
		send(tDevice, "$A,1\r\n$B");
		send(tDevice, ",2\r");
		send(tDevice, "\n$C");
		assertEquals(List.of("$A,1\r\n", "$B,2\r\n"), tLines);
		tParser.send("$PFAL,Sys.Version\r\n");
		assertEquals(List.of("device:$PFAL,Sys.Version\r\n"), got());

		FParserSeparator tEnd = new FParserSeparator("<end>") {
			@Override
			public void useString(String pString) {
				tLines.add(pString);
			}
		};
		tLines.clear();
		for (String tChunk : new String[] { "a\r\n<en", "d>b<", "e", "nd>c" })
			tEnd.consume(IoBuffer.wrap(tChunk.getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(List.of("a\r\n<end>", "b<end>"), tLines);
	}

	@Test
	void theByteParserTakesBytesRightAfterALine() throws IOException {
		List<String> tLines = new ArrayList<String>();
		List<Byte> tBytes = new ArrayList<Byte>();
		FByteParser tParser = new FByteParser() {
			boolean mBinary;

			@Override
			public boolean useByte(byte pByte) {
				if (mBinary) tBytes.add(pByte);
				return mBinary;
			}

			@Override
			public boolean useString(String pString) {
				tLines.add(pString);
				mBinary = pString.startsWith("$BIN");
				return true;
			}
		};
		FLink tDevice = new FLink();
		tDevice.attach(new FLink(tParser));
		send(tDevice, "$OK\r\n$BIN\r\n\u0001\n\u0002");
		assertEquals(List.of("$OK\r\n", "$BIN\r\n"), tLines);
		assertEquals(List.of((byte) 1, (byte) '\n', (byte) 2), tBytes);
	}

	@Test
	void aFilterForwardsBothWays() throws IOException {
		FFilter tFilter = new FFilter() {
			@Override
			public IoBuffer filterUpstream(IoBuffer pInput) {
				byte[] tBytes = new byte[pInput.remaining()];
				pInput.get(tBytes);
				return IoBuffer.wrap(new String(tBytes, StandardCharsets.ISO_8859_1).toUpperCase().getBytes(StandardCharsets.ISO_8859_1));
			}

			@Override
			public IoBuffer filterDownstream(IoBuffer pInput) {
				return pInput.get(pInput.position()) == '#' ? null : pInput;
			}
		};
		FLink tDevice = new FLink(consumer("device"));
		FLink tView = new FLink(consumer("view"));
		tDevice.attach(tFilter.getDownLink());
		tView.attach(tFilter.getUpLink());
		send(tDevice, "$gprmc\r\n");
		send(tView, "#dropped\r\n");
		send(tView, "$PFAL\r\n");
		assertEquals(List.of("view:$GPRMC\r\n", "device:$PFAL\r\n"), got());
	}
}
