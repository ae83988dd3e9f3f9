/*
 * Tests the logger view as a link between a device and the views above it, in a workbench started
 * once and shared by four tests run in the set order. Each test opens its own logger on its own
 * log file through a profile node, then wires End objects, and in the first test a console, to the
 * logger's downlink and uplink. Player buttons are clicked by tooltip through asyncExec, and the
 * tests poll both End lists and the log file until the expected data has arrived. Recording writes
 * what passes in either direction to the file; replay sends the file's lines out again.
 */
package de.jallefen.plugins.logger;

import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.plugins.console.FConsoleView;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The logger between a device and a console, in one started workbench. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FLoggerViewTest {

	/**
	 * A complete NMEA sentence, used as the device line in the first two tests.
	 */
	static final String	GPRMC	= "$GPRMC,070631.000,A,2220.3799,N,11408.9837,E,0.03,192.33,090318,,*05";

	@TempDir
	static Path			sHome;
	static Thread		sThread;

	/** A device or a view: records what arrives, one entry a send. */
	static class End {
		final List<String>	mReceived	= Collections.synchronizedList(new ArrayList<String>());
		final List<Long>	mTimes		= Collections.synchronizedList(new ArrayList<Long>());
		final FLink			mLink		= new FLink(pBytes -> {
											// The buffer's remaining bytes are copied out, and
											// ISO-8859-1 turns each byte into one char, so every
											// byte value passes unchanged.
											byte[] tBytes = new byte[pBytes.remaining()];
											pBytes.get(tBytes);
											mTimes.add(System.currentTimeMillis());
											mReceived.add(new String(tBytes, StandardCharsets.ISO_8859_1));
										});

		void send(String pText) throws Exception {
			mLink.send(pText.getBytes(StandardCharsets.ISO_8859_1));
		}

		/**
		 * Waits up to 100 times 50 ms for pCount entries, then returns a copy even if fewer came,
		 * so the assertion shows what did arrive.
		 */
		List<String> await(int pCount) throws InterruptedException {
			for (int i = 0; i < 100 && mReceived.size() < pCount; i++)
				Thread.sleep(50);
			return new ArrayList<String>(mReceived);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		sThread = FWorkbench2Test.start(sHome);
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	/** Opens a logger view on the log file as the profile restores it. */
	static FLoggerView openLogger(File pLogFile) {
		return ui(() -> {
			// A name built from System.nanoTime gives every opened logger its own profile node
			// under views.
			FNode tNode = FApp.AppDb.getProfile().node("views").node("logger" + System.nanoTime());
			tNode.putProperty("plugin", "logger");
			tNode.putProperty("create", "logger_show");
			tNode.putProperty("logfile", pLogFile.getPath());
			return (FLoggerView) FPluginManager.getManager().getPlugin("logger").loadView(tNode);
		});
	}

	/** Clicks a player button (found by its tooltip) as the user does; a toggle changes its state first. */
	static void click(FView pView, String pToolTip) {
		// asyncExec keeps the test thread free when a button opens a modal question, which press
		// then answers; a toggle is flipped by hand first, because notifying it alone does not
		// change its state.
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			for (Button tButton : widgets(pView, Button.class)) {
				if (pToolTip.equals(tButton.getToolTipText())) {
					if ((tButton.getStyle() & SWT.TOGGLE) != 0)
						tButton.setSelection(!tButton.getSelection());
					tButton.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no button " + pToolTip);
		});
	}

	static void setDelay(FView pView, int pDelay) {
		ui(() -> {
			Spinner tSpinner = widgets(pView, Spinner.class).get(0);
			tSpinner.setSelection(pDelay);
			// Setting the value alone sends no event, so the Selection listener is notified for
			// the logger to take the new delay.
			tSpinner.notifyListeners(SWT.Selection, new Event());
		});
	}

	static List<String> lines(File pFile) throws Exception {
		// Waits up to 5 s for the file to appear; readAllLines throws if it still does not exist.
		for (int i = 0; i < 100 && !pFile.isFile(); i++)
			Thread.sleep(50);
		return Files.readAllLines(pFile.toPath());
	}

	@Test
	@Order(1)
	void recordsADevicesTrafficAndReplaysItIntoAWiredConsole() throws Exception {
		File tLog = new File(sHome.toFile(), "traffic.log");
		FLoggerView tLogger = openLogger(tLog);
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("terminal_show").run());
		FConsoleView tConsole = views(FConsoleView.class).get(0);
		// the wiring: device -> logger -> console, and a second view on the logger
		End tDevice = new End();
		End tView = new End();
		tDevice.mLink.attach(tLogger.getControl().getDownlinks().get(0));
		// The console and a second view share the logger's first uplink, so both receive what the
		// device sends.
		tLogger.getControl().getUplinks().get(0).attach(tConsole.getControl().getDownlinks().get(0));
		tLogger.getControl().getUplinks().get(0).attach(tView.mLink);

		click(tLogger, "record");
		ui(() -> {
			Text tInput = widgets(tConsole, Text.class).get(0);
			tInput.setText("$PFAL,Sys.Version");
			// DefaultSelection acts like Enter in the console's input, which sends the command
			// down through the logger to the device.
			tInput.notifyListeners(SWT.DefaultSelection, new Event());
		});
		// $SUCCESS is split across two sends; the log line below still holds it whole, so the
		// logger writes a line only once it ends.
		tDevice.send(GPRMC + "\r\n$SUCC");
		tDevice.send("ESS\r\n");
		assertEquals(List.of("$PFAL,Sys.Version\r\n"), tDevice.await(1));
		// The view gets the device's data as two deliveries, matching the two sends.
		assertEquals(GPRMC + "\r\n$SUCCESS\r\n", String.join("", tView.await(2)));
		List<String> tLines = lines(tLog);
		for (int i = 0; i < 50 && tLines.size() < 3; i++) {
			Thread.sleep(50);
			tLines = lines(tLog);
		}
		// The timestamp prefix: date, time with milliseconds, then a space.
		String tTime = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";
		assertEquals(3, tLines.size(), tLines.toString());
		// TX marks data going down to the device, and RX marks data coming up from it.
		assertTrue(tLines.get(0).matches(tTime + "TX: \\$PFAL,Sys\\.Version"), tLines.get(0));
		assertTrue(tLines.get(1).matches(tTime + "RX: \\$GPRMC,.*\\*05"), tLines.get(1));
		assertTrue(tLines.get(2).matches(tTime + "RX: \\$SUCCESS"), tLines.get(2));
		click(tLogger, "stop");

		// replay: the command goes to the device again, the device's lines to the views, the set delay apart
		tView.mReceived.clear();
		tView.mTimes.clear();
		setDelay(tLogger, 300);
		click(tLogger, "play");
		// Replay delivers one entry per logged line, each ending in CRLF.
		assertEquals(List.of(GPRMC + "\r\n", "$SUCCESS\r\n"), tView.await(2));
		assertEquals(List.of("$PFAL,Sys.Version\r\n", "$PFAL,Sys.Version\r\n"), tDevice.await(2));
		// With a 300 ms delay, a gap of at least 280 ms leaves room for timer jitter.
		assertTrue(tView.mTimes.get(1) - tView.mTimes.get(0) >= 280, tView.mTimes.toString());
		StyledText tPane = ui(() -> widgets(tConsole, StyledText.class).stream()
				.filter(t -> (t.getStyle() & SWT.READ_ONLY) != 0).findFirst().get());
		// Polls until $SUCCESS appears twice in the console, once from recording and once from
		// replay.
		for (int i = 0; i < 50 && ui(() -> tPane.getText()).indexOf("$SUCCESS") == ui(() -> tPane.getText()).lastIndexOf("$SUCCESS"); i++)
			Thread.sleep(50);
		String tText = ui(() -> tPane.getText());
		assertTrue(tText.indexOf(GPRMC) != tText.lastIndexOf(GPRMC) && tText.endsWith("$SUCCESS"), tText);
		click(tLogger, "stop");
	}

	@Test
	@Order(2)
	void recordingWritesOnlyTheFilteredLinesWithTheTickedMarks() throws Exception {
		File tLog = new File(sHome.toFile(), "filtered.log");
		// An existing non-empty file makes record ask whether to overwrite it, which press
		// answers.
		Files.writeString(tLog.toPath(), "old line\n");
		FLoggerView tLogger = openLogger(tLog);
		End tDevice = new End();
		End tView = new End();
		tDevice.mLink.attach(tLogger.getControl().getDownlinks().get(0));
		tView.mLink.attach(tLogger.getControl().getUplinks().get(0));
		// After these two presses the written lines carry neither a timestamp nor an RX or TX
		// mark, as the last assertion expects.
		press(tLogger, "Add timestamp to the logged lines.");
		press(tLogger, "Log RXTX.");
		// The filter keeps lines that contain either term: here the GPRMC line and
		// $PFAL,Sys.Version, but not $SUCCESS or Sys.Reset.
		ui(() -> widgets(tLogger, Text.class).get(1).setText("GPRMC || Version"));

		click(tLogger, "record");
		press(shell("Question"), "Overwrite");
		// Overwrite truncates the file; the test waits for that before sending anything.
		for (int i = 0; i < 100 && Files.size(tLog.toPath()) > 0; i++)
			Thread.sleep(50);
		tDevice.send("$SUCCESS\r\n" + GPRMC + "\r\n");
		tView.send("$PFAL,Sys.Version\r\n$PFAL,Sys.Reset\r\n");
		tDevice.send("$<end>\r\n");
		// The filter acts only on the file; the view still receives both device sends.
		assertEquals(2, tView.await(2).size());
		assertEquals(List.of("$PFAL,Sys.Version\r\n$PFAL,Sys.Reset\r\n"), tDevice.await(1));
		click(tLogger, "record");
		// The second record click ends recording, and the pause gives the last lines time to reach
		// the file.
		Thread.sleep(300);
		assertEquals(List.of(GPRMC, "$PFAL,Sys.Version"), lines(tLog));
	}

	@Test
	@Order(3)
	void commandsEndingInCrAloneAreLoggedOneALineEachWhenItsEndArrives() throws Exception {
		File tLog = new File(sHome.toFile(), "commands.log");
		FLoggerView tLogger = openLogger(tLog);
		End tView = new End();
		tView.mLink.attach(tLogger.getControl().getUplinks().get(0));
		click(tLogger, "record");
		// An empty ui call waits until the UI thread has run the asynchronous record click, so the
		// command below is recorded.
		ui(() -> {});
		// A command ending in CR alone must be written once its CR arrives, before any further
		// data, keeping its trailing space.
		tView.send("AT#REBOOT \r");
		for (int i = 0; i < 100 && lines(tLog).isEmpty(); i++)
			Thread.sleep(50);
		// A CRLF ending yields one more line, not an extra empty line for the LF.
		tView.send("AT#LSCRIPT?\r\n");
		for (int i = 0; i < 100 && lines(tLog).size() < 2; i++)
			Thread.sleep(50);
		click(tLogger, "record");
		List<String> tLines = lines(tLog);
		assertEquals(2, tLines.size(), tLines.toString());
		assertTrue(tLines.get(0).endsWith(" TX: AT#REBOOT ") && tLines.get(1).endsWith(" TX: AT#LSCRIPT?"), tLines.toString());
	}

	@Test
	@Order(4)
	void theControlsPickTheLinesToReplay() throws Exception {
		File tLog = new File(sHome.toFile(), "player.log");
		// Lines may carry a timestamp and RX prefix, only RX, or nothing; each is replayed as its
		// bare text with CRLF added.
		Files.writeString(tLog.toPath(), "2025-01-02 03:04:05.006 RX: L1\nRX: L2\nL3\nRX: L4\nRX: L5\n");
		FLoggerView tLogger = openLogger(tLog);
		End tView = new End();
		tView.mLink.attach(tLogger.getControl().getUplinks().get(0));
		Scale tSlider = ui(() -> widgets(tLogger, Scale.class).get(0));

		click(tLogger, "go to beging");
		click(tLogger, "step foreward");
		click(tLogger, "step foreward");
		click(tLogger, "step backward");
		click(tLogger, "go to end");
		// Going to the start sends L1, two steps forward send L2 and L3, one step back sends L2
		// again, and going to the end sends L5.
		assertEquals(List.of("L1\r\n", "L2\r\n", "L3\r\n", "L2\r\n", "L5\r\n"), tView.await(5));
		// The slider holds the 1-based number of the current line, 5 of 5.
		assertEquals(5, (int) ui(() -> tSlider.getSelection()));

		// the slider: a click at line 3
		tView.mReceived.clear();
		ui(() -> {
			tSlider.notifyListeners(SWT.MouseDown, new Event());
			tSlider.setSelection(3);
			tSlider.notifyListeners(SWT.MouseUp, new Event());
		});
		Thread.sleep(300);
		assertEquals(List.of("L3\r\n"), tView.await(1));

		// play from there, pause, play on, stop
		setDelay(tLogger, 1500);
		tView.mReceived.clear();
		click(tLogger, "play");
		// Playing continues after the current line, so L4 comes first.
		assertEquals(List.of("L4\r\n"), tView.await(1));
		click(tLogger, "pause");
		Thread.sleep(1800);
		// The pause lasts longer than the 1500 ms delay, and still nothing past L4 is sent.
		assertEquals(List.of("L4\r\n"), tView.await(1));
		click(tLogger, "play");
		assertEquals(List.of("L4\r\n", "L5\r\n"), tView.await(2));
		click(tLogger, "stop");

		// stop goes back to the start; fast forward plays all lines at once, the filter holds lines back
		tView.mReceived.clear();
		// Stop resets the position, so play starts again at L1, and stopping within the delay
		// keeps L2 back.
		click(tLogger, "play");
		assertEquals(List.of("L1\r\n"), tView.await(1));
		click(tLogger, "stop");
		Thread.sleep(1800);
		assertEquals(List.of("L1\r\n"), tView.await(1));
		ui(() -> widgets(tLogger, Text.class).get(1).setText("L2||L4"));
		tView.mReceived.clear();
		setDelay(tLogger, 5000);
		long tStart = System.currentTimeMillis();
		click(tLogger, "fast forward");
		assertEquals(List.of("L2\r\n", "L4\r\n"), tView.await(2));
		// Fast forward ignores the 5000 ms delay: both filtered lines arrive within 4 s.
		assertTrue(System.currentTimeMillis() - tStart < 4000);
	}
}
