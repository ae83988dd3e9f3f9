/*
 * Checks FCommandManager against AnsweringPort, a serial port that reports itself connected and
 * answers every command at once with fixed lines. One test gives two answer blocks and expects the
 * one whose end marker carries the command's id; the other gives no answer and expects a timeout
 * after the given time in the given unit.
 */
package de.jallefen.serialport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.plugins.port.serial.FSerialPort;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.junit.jupiter.api.Test;

class FCommandManagerTest {

	/** A port whose device answers each command at once with the given lines; "ID" in them stands for the command's id. */
	static class AnsweringPort extends FSerialPort {

		/**
		 * Answer template; each "ID" in it is replaced by the id of the command being answered.
		 */
		private final String mAnswer;

		AnsweringPort(String pAnswer) {
			mAnswer = pAnswer;
		}

		@Override
		public boolean portIsConnected() {
			return true;
		}

		@Override
		public void consume(IoBuffer pBytes) throws IOException {
			// Takes the id as the text between the "$PFAL:ID" prefix and the first comma: bytes
			// "$PFAL:ID7,Cnf.Set,X=1" give "7". An empty template still sends zero bytes.
			byte[] tBytes = new byte[pBytes.remaining()];
			pBytes.get(tBytes);
			String tCommand = new String(tBytes, StandardCharsets.ISO_8859_1);
			String tId = tCommand.substring("$PFAL:ID".length(), tCommand.indexOf(','));
			getUpLink().send(mAnswer.replace("ID", tId).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	@Test
	void theAnswerIsTheBlockEndingWithTheCommandsId() {
		// The first block ends with "$<end:1>" and does not answer this command; the second ends
		// with the command's id and is taken as the answer.
		FCommandManager tManager = new FCommandManager(new AnsweringPort(
				"$<Cnf.Set>\r\n$SUCCESS\r\n$<end:1>\r\n$<Cnf.Set>\r\n$unknown key\r\n$ERROR\r\n$<end:ID>\r\n"));

		FCommandAnswer tAnswer = tManager.send("$PFAL,Cnf.Set,X=1", 5, TimeUnit.SECONDS);

		// State ERROR comes from the "$ERROR" line; the header, state line and end marker are left
		// out of the lines.
		assertEquals(ECommandState.ERROR, tAnswer.getState());
		assertEquals("[$unknown key]", tAnswer.getLines().toString());
	}

	@Test
	void withoutAnAnswerItWaitsTheGivenTimeInItsUnit() {
		FCommandManager tManager = new FCommandManager(new AnsweringPort(""));

		long tStart = System.nanoTime();
		FCommandAnswer tAnswer = tManager.send("$PFAL,msg.version.complete.ext", 300, TimeUnit.MILLISECONDS);
		long tMillis = (System.nanoTime() - tStart) / 1000000;

		assertEquals(ECommandState.TIMEOUT, tAnswer.getState());
		// The bound of 290 ms allows for timer granularity; under 3000 ms shows 300 is read as
		// milliseconds, not seconds.
		assertTrue(tMillis >= 290 && tMillis < 3000, tMillis + " ms");
	}
}
