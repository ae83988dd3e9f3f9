/*
 * Drives the first row of one port view through each port type against peers on the local machine.
 * The workbench starts once, opens a port view and keeps its first FPortItem for every test. open
 * switches the type, fills settings fields by their labels, attaches the shared sView link to the
 * row's up-link and clears sReceived before pressing start. Text the port passes up collects in
 * sReceived and is polled by await, while send pushes bytes down through sView. Each test closes
 * the port by pressing the same label again and waiting for the disconnect message.
 */
package de.jallefen.plugins.port;

import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.plugins.device.devices.FSimBaseDevice;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.stubs.percepxion.FPercepXionServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each port type in a row of one port view, with data both ways through the row's up-link. */
class FPortItemTest {

	@TempDir
	static Path sHome;
	static Thread sThread;
	static FPortItem sItem;
	/**
	 * StringBuffer because port threads append to it while the test thread reads it.
	 */
	static final StringBuffer sReceived = new StringBuffer();
	/** the view side: what the port receives arrives here, what it sends goes to the port */
	static final FLink sView = new FLink(pBytes -> {
		byte[] tBytes = new byte[pBytes.remaining()];
		pBytes.get(tBytes);
		sReceived.append(new String(tBytes, StandardCharsets.ISO_8859_1));
	});

	@BeforeAll
	static void start() throws Exception {
		sThread = FWorkbench2Test.start(sHome);
		runAction("portview_show");
		// Every test uses this one row.
		sItem = ui(() -> widgets(views(FPortView.class).get(0), FPortItem.class).get(0));
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	private static int freePort() throws IOException {
		try (ServerSocket tSocket = new ServerSocket(0)) {
			return tSocket.getLocalPort();
		}
	}

	/** Switches the row to the type as the user does, types the fields (label, value, ..) and presses start. */
	private static void open(EPortTypes pType, String... pFields) {
		ui(() -> {
			// select does not notify listeners, so the selection event is fired to make the row
			// switch its type.
			sItem.mPortTypeSelector.select(sItem.mPortTypeSelector.indexOf(pType.getCaption()));
			sItem.mPortTypeSelector.notifyListeners(SWT.Selection, new Event());
			for (int i = 0; i < pFields.length; i += 2) {
				Control tField = field(pFields[i]);
				if (tField instanceof Combo) ((Combo) tField).setText(pFields[i + 1]);
				else ((Text) tField).setText(pFields[i + 1]);
				tField.notifyListeners(SWT.KeyUp, new Event());
			}
			sItem.getUpLink().attach(sView);
		});
		// Cleared before start, so await only sees text from this connection.
		sReceived.setLength(0);
		pressStart();
	}

	/** The field after the label in the settings pane */
	private static Control field(String pLabel) {
		// Each label must be followed directly by its field among the pane's children; the last
		// child is not checked, as no field can follow it.
		Control[] tChildren = sItem.mGroupSettings.getChildren();
		for (int i = 0; i < tChildren.length - 1; i++)
			if (tChildren[i] instanceof Label && ((Label) tChildren[i]).getText().equals(pLabel)) return tChildren[i + 1];
		throw new AssertionError("no field " + pLabel);
	}

	private static void pressStart() {
		// asyncExec lets the test thread go on while the press is handled, for example to find and
		// answer the message box in the d2Sphere test.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> sItem.mLblStartStop.notifyListeners(SWT.MouseDown, new Event()));
	}

	private static void close() throws InterruptedException {
		pressStart();
		await("Disconnected from ", 10);
	}

	private static void await(String pText, int pSeconds) throws InterruptedException {
		// Checks every 50 ms until the deadline; the failure shows all text received so far.
		for (long tEnd = System.currentTimeMillis() + pSeconds * 1000L; System.currentTimeMillis() < tEnd; Thread.sleep(50))
			if (sReceived.toString().contains(pText)) return;
		throw new AssertionError("no " + pText.trim() + " in: " + sReceived);
	}

	private static void send(String pText) throws IOException {
		sView.send(pText.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void tcpServerGetsTheSimulatorsLoginAndItsAnswerToACommand() throws Exception {
		int tPort = freePort();
		open(EPortTypes.TCP_SERVER, "Server", "127.0.0.1", "Port", Integer.toString(tPort));
		await("Connected at tcp://127.0.0.1:" + tPort, 10);
		// The simulated device connects to the port's server socket and logs in with its IMEI.
		FSimBaseDevice tDevice = new FSimBaseDevice("localhost", tPort, "999000000000003");
		try {
			await("$<MSG.Info.ServerLogin>\r\n$DeviceName=FOX3_1\r\n", 10);
			await("$IMEI=999000000000003\r\n", 10);
			// ID1 in the command comes back in the closing "$<end:1>" line.
			send("$PFAL:ID1,MSG.Version.Complete.Ext\r\n");
			await("$<end:1>\r\n", 10);
			assertTrue(sReceived.toString().contains("$<MSG.Version.Complete.Ext>\r\n$Hardware: FOX3-V rev:21-NU\r\n"), sReceived.toString());
			assertTrue(sReceived.toString().contains("$VIN: \r\n$SUCCESS\r\n$<end:1>\r\n"), sReceived.toString());
		} finally {
			tDevice.close();
			close();
		}
	}

	@Test
	void tcpClientTalksWithAServer() throws Exception {
		try (ServerSocket tServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The peer runs in the background so the port can connect to it; it answers one line
			// and holds the socket for 1 s so the answer arrives before the close.
			CompletableFuture.runAsync(() -> echoLine(tServer));
			open(EPortTypes.TCP_CLIENT, "Server", "127.0.0.1", "Port", Integer.toString(tServer.getLocalPort()));
			await("Connected at tcp://127.0.0.1:" + tServer.getLocalPort(), 10);
			send("hello tcp\r\n");
			await("echo hello tcp\r\n", 10);
			close();
		}
	}

	private static void echoLine(ServerSocket pServer) {
		try (Socket tSocket = pServer.accept()) {
			// readLine strips the "\r\n", so "hello tcp\r\n" comes back as "echo hello tcp\r\n".
			String tLine = new BufferedReader(new InputStreamReader(tSocket.getInputStream())).readLine();
			tSocket.getOutputStream().write(("echo " + tLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			Thread.sleep(1000);
		} catch (Exception tEx) {
			throw new RuntimeException(tEx);
		}
	}

	@Test
	void udpServerAnswersItsClient() throws Exception {
		int tPort = freePort();
		open(EPortTypes.UDP_SERVER, "Server", "127.0.0.1", "Port", Integer.toString(tPort));
		await("Connected at udp://127.0.0.1:" + tPort, 10);
		try (DatagramSocket tClient = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// A missing answer fails after 5 s instead of blocking.
			tClient.setSoTimeout(5000);
			byte[] tHello = "hello udp\r\n".getBytes(StandardCharsets.ISO_8859_1);
			// The port's server only learns the client's address from this datagram; its answer
			// goes back there.
			tClient.send(new DatagramPacket(tHello, tHello.length, new InetSocketAddress("127.0.0.1", tPort)));
			await("hello udp\r\n", 10);
			send("answer\r\n");
			assertEquals("answer\r\n", text(receive(tClient)));
		} finally {
			close();
		}
	}

	@Test
	void udpClientTalksWithAServer() throws Exception {
		try (DatagramSocket tServer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			tServer.setSoTimeout(5000);
			open(EPortTypes.UDP_CLIENT, "Server", "127.0.0.1", "Port", Integer.toString(tServer.getLocalPort()));
			await("Connected at udp://", 10);
			send("hello udp\r\n");
			DatagramPacket tHello = receive(tServer);
			assertEquals("hello udp\r\n", text(tHello));
			byte[] tAnswer = "answer\r\n".getBytes(StandardCharsets.ISO_8859_1);
			// Answers to the sender's address taken from the received packet.
			tServer.send(new DatagramPacket(tAnswer, tAnswer.length, tHello.getSocketAddress()));
			await("answer\r\n", 10);
			close();
		}
	}

	private static DatagramPacket receive(DatagramSocket pSocket) throws IOException {
		// Longer datagrams are cut to 1024 bytes.
		DatagramPacket tPacket = new DatagramPacket(new byte[1024], 1024);
		pSocket.receive(tPacket);
		return tPacket;
	}

	private static String text(DatagramPacket pPacket) {
		return new String(pPacket.getData(), 0, pPacket.getLength(), StandardCharsets.ISO_8859_1);
	}

	@Test
	void serialTalksThroughAPtyPair() throws Exception {
		Path tA = sHome.resolve("ttyA"), tB = sHome.resolve("ttyB");
		// socat links two ptys; raw with echo off, so bytes pass unchanged between them.
		Process tSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tA, "pty,raw,echo=0,link=" + tB).start();
		try {
			// Waits up to 5 s for socat to create both links.
			for (int i = 0; i < 100 && !(Files.exists(tA) && Files.exists(tB)); i++)
				Thread.sleep(50);
			open(EPortTypes.SERIAL, "Port", tA.toString());
			await("Connected at " + tA, 10);
			try (FileOutputStream tOut = new FileOutputStream(tB.toFile()); FileInputStream tIn = new FileInputStream(tB.toFile())) {
				tOut.write("$GPRMC,120000.00,A\r\n".getBytes(StandardCharsets.ISO_8859_1));
				await("$GPRMC,120000.00,A\r\n", 10);
				send("$PFAL,Sys.Version\r\n");
				// 19 is the length of "$PFAL,Sys.Version\r\n": 17 characters and CR LF.
				byte[] tCommand = new byte[19];
				// readFully blocks until all 19 bytes arrive, so it runs in the background with a
				// 10 s limit.
				CompletableFuture.runAsync(() -> {
					try {
						new DataInputStream(tIn).readFully(tCommand);
					} catch (IOException tEx) {
						throw new RuntimeException(tEx);
					}
				}).get(10, TimeUnit.SECONDS);
				assertEquals("$PFAL,Sys.Version\r\n", new String(tCommand, StandardCharsets.ISO_8859_1));
			} finally {
				close();
			}
		} finally {
			tSocat.destroy();
		}
	}

	/** A shell that echoes every line */
	static class EchoShell implements Command, Runnable {
		InputStream mIn;
		OutputStream mOut;
		ExitCallback mExit;

		@Override
		public void setInputStream(InputStream pIn) {
			mIn = pIn;
		}

		@Override
		public void setOutputStream(OutputStream pOut) {
			mOut = pOut;
		}

		@Override
		public void setErrorStream(OutputStream pErr) {
		}

		@Override
		public void setExitCallback(ExitCallback pExit) {
			mExit = pExit;
		}

		@Override
		public void start(ChannelSession pChannel, Environment pEnv) {
			// start returns at once and the read loop runs on its own thread.
			new Thread(this, "echo-shell").start();
		}

		@Override
		public void run() {
			try {
				BufferedReader tReader = new BufferedReader(new InputStreamReader(mIn, StandardCharsets.ISO_8859_1));
				// Lines end at "\n", so "hello ssh\n" reads as "hello ssh".
				for (String tLine = tReader.readLine(); tLine != null; tLine = tReader.readLine()) {
					mOut.write(("echo " + tLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
					mOut.flush();
				}
			} catch (IOException tEx) {
				// the channel closed
			}
			// Exit is reported once the input ends or fails.
			mExit.onExit(0);
		}

		@Override
		public void destroy(ChannelSession pChannel) {
		}
	}

	@Test
	void sshClientTalksWithAShell() throws Exception {
		SshServer tServer = SshServer.setUpDefaultServer();
		tServer.setHost("127.0.0.1");
		tServer.setPort(0);
		// The host key is generated into the temporary home and kept for the whole test.
		tServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(sHome.resolve("hostkey")));
		// Only user bob with password secret is let in.
		tServer.setPasswordAuthenticator((pUser, pPassword, pSession) -> pUser.equals("bob") && pPassword.equals("secret"));
		tServer.setShellFactory(pChannel -> new EchoShell());
		tServer.start();
		try {
			open(EPortTypes.SSH_CLIENT, "Server", "127.0.0.1", "Port", Integer.toString(tServer.getPort()), "User", "bob",
					"Password", "secret");
			await("Connected at ssh://127.0.0.1:" + tServer.getPort(), 15);
			send("hello ssh\n");
			await("echo hello ssh\r\n", 10);
			close();
			// the server's key is kept; a later connection must show the same one
			assertTrue(Files.readString(Path.of(FSwtApp.SwtApp.getPath("user_app"), "known_hosts"))
					.startsWith("[127.0.0.1]:" + tServer.getPort() + " "));
		} finally {
			tServer.stop(true);
		}
	}

	@Test
	void percepXionRunsACommandJobAndReportsItsResult() throws Exception {
		// Port 0 lets the server pick a free port; it accepts bob and secret.
		FPercepXionServer tServer = new FPercepXionServer(0, "bob", "secret");
		try {
			open(EPortTypes.API_PERCEPXION, "API URL", tServer.getUrl(), "User", "bob", "Password", "secret", "Device ID", "dev1");
			await("Connected at Perceptxion @ " + tServer.getUrl(), 10);
			send("$PFAL:ID7,Sys.Version\r\n");
			await("PX job created with ID : 1\r\n", 10);
			// the port reads the job's result after 30 s
			await("$Sys.Version\r\n$SUCCESS\r\n$<end:7>\r\n", 40);
			close();
		} finally {
			tServer.stop();
		}
	}

	@Test
	void d2SphereRunsACommandJobOnTheSameApiAndNeedsItsUrl() throws Exception {
		// With the stored url removed and no API URL typed, start shows a "Port" box with the
		// empty-address message, which OK dismisses.
		ui(() -> sItem.mPort.getSettings().mConfig.removeProperty("url"));
		open(EPortTypes.API_D2SPHERE, "User", "bob", "Password", "secret", "Device ID", "dev1");
		Shell tBox = shell("Port");
		assertTrue(ui(() -> widgets(tBox, Label.class).stream().anyMatch(t -> t.getText().equals("Server address can't be empty"))));
		press(tBox, "OK");
		FPercepXionServer tServer = new FPercepXionServer(0, "bob", "secret");
		try {
			// Only the URL is typed this time; user, password and device ID stay in the row from
			// the first open.
			open(EPortTypes.API_D2SPHERE, "API URL", tServer.getUrl());
			await("Connected at D2SpherePerceptxion @ " + tServer.getUrl(), 10);
			send("$PFAL:ID11,Cnf.Get,DEVICE.NAME\r\n");
			await("PX job created with ID : 1\r\n", 10);
			close();
		} finally {
			tServer.stop();
		}
	}
}
