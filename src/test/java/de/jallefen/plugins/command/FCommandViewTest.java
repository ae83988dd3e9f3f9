/*
 * Drives the PFAL command view end to end: it opens the view through its action, wires it to a TCP
 * server port, connects a simulated device to that port and sends one command through the view's
 * control. Taps on the port's up-link and on the control's first down-link record what the device
 * says and what it is sent. From these the test checks the sent line's ID form and checksum and
 * the answer block the control returns.
 */
package de.jallefen.plugins.command;

import static de.jallefen.plugins.port.FPortWiring.await;
import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.plugins.device.devices.FSimBaseDevice;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.FPortItem;
import de.jallefen.plugins.port.FPortWiring;
import de.jallefen.project.workbench.app.FWorkbench2Test;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FCommandViewTest {

	@TempDir
	Path mHome;

	@Test
	void sendsItsCommandWithIdAndChecksumAndGetsTheSimulatorsAnswer() throws Exception {
		Thread tThread = FWorkbench2Test.start(mHome);
		FSimBaseDevice tDevice = null;
		try {
			FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("command_show").run());
			FCommandView tView = newestView(FCommandView.class);
			assertEquals("PFAL command View 1", ui(() -> tView.getText()));

			// the simulated device connects to a TCP server port wired to the view
			int tPort;
			// Binding port 0 lets the system choose a free port; the socket is closed at once so
			// the view's server can bind that same port.
			try (ServerSocket tFree = new ServerSocket(0)) {
				tPort = tFree.getLocalPort();
			}
			FPortItem tItem = FPortWiring.wire(tView, EPortTypes.TCP_SERVER, tPort);
			StringBuffer tFromDevice = FPortWiring.tap(tItem.getUpLink());
			StringBuffer tToDevice = FPortWiring.tap(tView.getControl().getDownlinks().get(0));
			tDevice = new FSimBaseDevice("127.0.0.1", tPort, 5L);
			// Waits until the device's login block has ended before sending, so the login is
			// already in the up-link tap.
			await(() -> tFromDevice.indexOf("$<end>") >= 0, "the simulator's login");

			FCmdObject tAnswer = ((FCommandControl) tView.getControl()).writeCrcCommand("$PFAL,File.Startupload,0");

			// matches() needs the whole down-link tap to be this one line: '$', the command with
			// an ID inserted after PFAL, '*', two hex digits and CRLF.
			Matcher tSent = Pattern.compile("\\$(PFAL:ID(\\d+),File\\.Startupload,0)\\*([0-9A-F]{2})\r\n").matcher(tToDevice);
			assertTrue(tSent.matches(), tToDevice.toString());
			// The checksum is the XOR of every character between '$' and '*', printed as two
			// upper-case hex digits.
			int tSum = 0;
			for (char tChar : tSent.group(1).toCharArray())
				tSum ^= tChar;
			assertEquals(String.format("%02X", tSum), tSent.group(3));
			// The device's end marker carries the same ID; the index must be above 0 because the
			// login came first in the tap.
			assertTrue(tFromDevice.indexOf("$<end:" + tSent.group(2) + ">\r\n") > 0, tFromDevice.toString());
			assertEquals(1, tAnswer.mSuccess);
			assertEquals("$SUCCESS", tAnswer.mResult);
			assertEquals("$not implemented on virtual device but correct syntax!\r\n", tAnswer.getDataAsString());
		} finally {
			if (tDevice != null)
				tDevice.close();
			FWorkbench2Test.stop(tThread);
		}
	}
}
