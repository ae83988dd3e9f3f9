/*
 * Checks the console view in both directions over its first down-link. A test FLink attached there
 * plays the device: its bytes go to the console pane, and what the view sends is collected. Lines
 * from the device appear without their CRLF and coloured by kind, and a typed command is sent with
 * CRLF and echoed in bold. ANSI colour sequences are stripped from the shown text and applied as
 * colour.
 */
package de.jallefen.plugins.console;

import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.start;
import static de.jallefen.project.workbench.app.FWorkbench2Test.stop;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.plugins.console.settings.FConsoleColors;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FConsoleViewTest {

	@TempDir
	Path mHome;

	@Test
	void showsDeviceLinesAndSendsTypedCommands() throws Exception {
		Thread tThread = start(mHome);
		try {
			FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("terminal_show").run());
			FConsoleView tView = newestView(FConsoleView.class);
			assertNotNull(tView);
			// the pane's console is its read-only text, the input line the view's Text
			StyledText tConsole = ui(() -> widgets(tView, StyledText.class).stream()
					.filter(t -> (t.getStyle() & SWT.READ_ONLY) != 0).findFirst().get());

			// Collects every byte the view sends to the device; the consumer copies the buffer's
			// remaining bytes. ISO-8859-1 is used both ways so each byte maps to one char and the
			// strings compare exactly.
			ByteArrayOutputStream tReceived = new ByteArrayOutputStream();
			FLink tDevice = new FLink(pBytes -> {
				byte[] tBytes = new byte[pBytes.remaining()];
				pBytes.get(tBytes);
				tReceived.write(tBytes, 0, tBytes.length);
			});
			tDevice.attach(tView.getControl().getDownlinks().get(0));

			String tLine = "$GPRMC,120000.00,A,5000.00,N,00800.00,E,0.0,0.0,010125,,,A*6C";
			tDevice.send((tLine + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// Polls up to 5 s (100 × 50 ms) because the line reaches the console only after some
			// delay.
			for (int i = 0; i < 100 && !ui(() -> tConsole.getText()).contains(tLine); i++)
				Thread.sleep(50);
			assertEquals(tLine, ui(() -> tConsole.getText()));
			assertEquals(FConsoleColors.NMEA, ui(() -> tConsole.getStyleRangeAtOffset(0).foreground));

			FSwtApp.SwtApp.getDisplay().syncExec(() -> {
				Text tInput = widgets(tView, Text.class).get(0);
				tInput.setText("$PFAL,Sys.Version");
				// Setting the text fires no event, so DefaultSelection is sent by hand, as
				// pressing Enter in the field would.
				tInput.notifyListeners(SWT.DefaultSelection, new Event());
			});
			// Checked without polling right after the synchronous UI call, so the command must
			// have been written by the time the listener returns.
			assertEquals("$PFAL,Sys.Version\r\n", tReceived.toString(StandardCharsets.ISO_8859_1));
			assertEquals(tLine + "\r\n$PFAL,Sys.Version", ui(() -> tConsole.getText()));
			// Offset tLine.length() + 2 skips the device line and its CRLF to the first char of
			// the echoed command, which must be bold.
			assertEquals(SWT.BOLD, ui(() -> tConsole.getStyleRangeAtOffset(tLine.length() + 2).fontStyle));

			// a line whose ANSI colour sequences stand back to back is shown in the last colour, without the sequences
			tDevice.send("\u001b[0m\u001b[31mred\u001b[0m\r\n".getBytes(StandardCharsets.ISO_8859_1));
			for (int i = 0; i < 100 && !ui(() -> tConsole.getText()).endsWith("red"); i++)
				Thread.sleep(50);
			String tText = ui(() -> tConsole.getText());
			assertTrue(tText.endsWith("Sys.Version\r\nred"), tText);
			// The last char, the 'd' of 'red', must use system red from the 31 sequence, the
			// colour in force after the reset that precedes it.
			assertEquals(ui(() -> tConsole.getDisplay().getSystemColor(SWT.COLOR_RED)), ui(() -> tConsole.getStyleRangeAtOffset(tText.length() - 1).foreground));
		} finally {
			stop(tThread);
		}
	}
}
