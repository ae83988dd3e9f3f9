/*
 * Exercises the GSM-I/O control view in a workbench started once for the class, with an
 * FPortWiring.Device playing the unit on a TCP connection. The device sends $GPIOP and GSM
 * sentences, and the tests read the view back through helpers that walk its Buttons and Labels in
 * widget order. Ticking an output or opening the Gsm group makes the view send $PFAL commands,
 * which the device awaits. The first test then closes and restores the profile's views and checks
 * that the collapsed group and the port wiring come back. The second feeds a sentence to the
 * control directly.
 */
package de.jallefen.plugins.io;

import static de.jallefen.plugins.port.FPortWiring.await;
import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.views;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.FPortItem;
import de.jallefen.plugins.port.FPortView;
import de.jallefen.plugins.port.FPortWiring;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FCompoundGroup;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FIoViewTest {

	static Thread sThread;

	@BeforeAll
	static void start() throws Exception {
		// A fresh temp directory serves as the home; unlike a @TempDir, it is not removed after
		// the tests.
		sThread = FWorkbench2Test.start(Files.createTempDirectory("io"));
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	static FIoView view() {
		return newestView(FIoView.class);
	}

	/** In 0-3, Out 1-4, Ign., Charg. as ticked */
	static String digital(FIoView pView) {
		return ui(() -> {
			StringBuilder tBits = new StringBuilder();
			for (Button tButton : widgets(pView, Button.class))
				tBits.append(tButton.getSelection() ? '1' : '0');
			return tBits.toString();
		});
	}

	/** In 1-4, Power ext., Power bat. as shown */
	static List<String> analog(FIoView pView) {
		return ui(() -> {
			List<String> tTexts = new ArrayList<String>();
			for (Label tLabel : widgets(pView, Label.class))
				tTexts.add(tLabel.getText());
			int tFirst = tTexts.indexOf("Power bat.") + 1;
			return tTexts.subList(tFirst, tFirst + 6);
		});
	}

	/** the text of the label after the label pName */
	static String value(FIoView pView, String pName) {
		return ui(() -> {
			List<Label> tLabels = widgets(pView, Label.class);
			for (int i = 0; i < tLabels.size() - 1; i++)
				if (tLabels.get(i).getText().equals(pName)) return tLabels.get(i + 1).getText();
			return null;
		});
	}

	/** the text of the label after the signal image */
	static String percent(FIoView pView) {
		return ui(() -> {
			List<Label> tLabels = widgets(pView, Label.class);
			for (int i = 0; i < tLabels.size() - 2; i++)
				if (tLabels.get(i).getText().equals("Signal")) return tLabels.get(i + 2).getText();
			return null;
		});
	}

	static FCompoundGroup group(FIoView pView, String pCaption) {
		// A group is matched by the first child's caption, and a suffix is enough; get throws if
		// no group matches.
		return ui(() -> widgets(pView, FCompoundGroup.class).stream()
				.filter(g -> g.getChildren()[0] instanceof Label && ((Label) g.getChildren()[0]).getText().endsWith(pCaption))
				.findFirst().get());
	}

	@Test
	void showsInputsOutputsAndGsmSwitchesOutputsAndComesBackWithTheProfile() throws Exception {
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("io_show").run());
		FIoView tView = view();
		// The view's title carries the number 1.
		assertEquals("GSM-I/O Control 1", ui(() -> tView.getText()));
		try (FPortWiring.Device tDevice = new FPortWiring.Device()) {
			// The view's port is set up as a TCP client to the device's port, and accept then
			// takes that connection on the device side.
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			tDevice.accept();

			tDevice.send("$GPIOP,00001001,00000010,0.00,0.28,1.50,2.25,11.90,4.15*72\r\n");
			// The bits are read lowest first: inputs 00001001 give In 0-3 as 1001, and outputs
			// 00000010 give Out 1-4 as 0100, hence 1001010000.
			await(() -> digital(tView).equals("1001010000"), "inputs and outputs: " + digital(tView));
			// Values are shown as numbers, not as sent text: 0.00 becomes 0.0 and 11.90 becomes
			// 11.9.
			assertEquals(List.of("0.0", "0.28", "1.5", "2.25", "11.9", "4.15"), analog(tView));

			FSwtApp.SwtApp.getDisplay().syncExec(() -> {
				// Button 4 is Out 1, just after the four inputs; setting the selection before
				// notifying mimics a user's tick.
				Button tOut1 = widgets(tView, Button.class).get(4);
				tOut1.setSelection(true);
				tOut1.notifyListeners(SWT.Selection, new Event());
			});
			tDevice.awaitReceived("$PFAL,IO4.set=high\r\n");
			// The tick only sends the command, so the box shows the state the device reports back:
			// outputs 00000011 make Out 1-4 read 1100.
			tDevice.send("$GPIOP,00001001,00000011,0.00,0.28,1.50,2.25,11.90,4.15*73\r\n");
			await(() -> digital(tView).equals("1001110000"), "Out 1 set: " + digital(tView));

			// A double click on the Gsm group's expanded area makes the view send its GSM state
			// query.
			FSwtApp.SwtApp.getDisplay().syncExec(() -> group(tView, "Gsm").getCompositeExpanded()
					.notifyListeners(SWT.MouseDoubleClick, new Event()));
			tDevice.awaitReceived("$PFAL,GSM.GPRS.State;TCP.Client.State;MSG.Info.Protocol,ff,\"\"\r\n");
			tDevice.send("$GPGSM,0,1,0,\"Vodafone\",12,5518,4caa*30\r\n$GPRS connected\r\n$TCP state:connected\r\n");
			await(() -> "Connected".equals(value(tView, "TCP")), "TCP state");
			assertEquals(List.of("50%", "Vodafone", "Connected"),
					List.of(percent(tView), value(tView, "Provider"), value(tView, "GPRS")));

			// collapse "Analog", then the program closes and restores the views of the profile
			FSwtApp.SwtApp.getDisplay().syncExec(() -> group(tView, "Analog").getChildren()[0]
					.notifyListeners(SWT.MouseDown, new Event()));
			FSwtApp.SwtApp.getDisplay().syncExec(() -> {
				// Closing and restoring in one syncExec rebuilds the views from the profile as a
				// restart would, so the restored view is a new object.
				FViewManager.getManager().closeViews();
				FViewManager.getManager().restoreViews();
			});
			FIoView tRestored = view();
			assertNotSame(tView, tRestored);
			assertFalse(ui(() -> group(tRestored, "Analog").getCompositeExpanded().getVisible()));
			// the port comes back closed, wired to the restored view
			ui(() -> {
				// Restored port views come back with their port closed, so the first port item of
				// each is opened again.
				for (FPortView tPorts : views(FPortView.class))
					widgets(tPorts, FPortItem.class).get(0).openPort();
			});
			tDevice.accept();
			tDevice.send("$GPIOP,00000000,00000100,0.00,0.00,0.00,0.00,12.00,4.00*77\r\n");
			// Outputs 00000100 set only Out 3, hence 0000001000.
			await(() -> digital(tRestored).equals("0000001000"), "restored view, wired again: " + digital(tRestored));
		}
	}

	@Test
	void readsTheShortIoSentenceWithIgnitionAndChargingInTheHighBits() throws Exception {
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("io_show").run());
		FIoView tView = view();
		((FIoControl) tView.getControl()).parseIoData("$GPIOP,11000001,00001000,1.5,2.5,4.1*45\r\n");
		assertEquals("1000000111", digital(tView));
		// With only three values, the first two fill In 1 and In 2, the last goes to Power bat.,
		// and the rest read 0.0.
		assertEquals(List.of("1.5", "2.5", "0.0", "0.0", "0.0", "4.1"), analog(tView));
	}
}
