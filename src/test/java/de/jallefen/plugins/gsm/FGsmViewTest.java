/*
 * Checks the GSM details view on a workbench shared by both tests. One test feeds device lines
 * over a wired TCP client port and checks provider, signal and GPRS state, including the state
 * query sent on a double-click. The other calls updateValues directly with a range of signal
 * qualities and checks the percent text and image chosen for each. Labels are addressed by their
 * index in the view, in the order listed at text().
 */
package de.jallefen.plugins.gsm;

import static de.jallefen.plugins.port.FPortWiring.await;
import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.gps.EGprsState;
import de.jallefen.object.gps.FGpsGpgsm;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.FPortWiring;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.util.FImageRegistry;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FGsmViewTest {

	static Thread sThread;

	@BeforeAll
	static void start() throws Exception {
		sThread = FWorkbench2Test.start(Files.createTempDirectory("gsm"));
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	static FGsmView open() {
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("gsm_show").run());
		return newestView(FGsmView.class);
	}

	/** the labels: Signal, image, percent, Provider, provider, GPRS, state, hint */
	static String text(FGsmView pView, int pIndex) {
		return ui(() -> widgets(pView, Label.class).get(pIndex).getText());
	}

	static boolean shownInFull(FGsmView pView, int pIndex) {
		return ui(() -> {
			Label tLabel = widgets(pView, Label.class).get(pIndex);
			// A label shows its text unclipped when its width is at least the width it would need
			// for that text.
			return tLabel.getSize().x >= tLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		});
	}

	@Test
	void showsTheDevicesGsmLinesAndAsksForTheGprsStateOnADoubleClick() throws Exception {
		FGsmView tView = open();
		assertEquals("GSM Details 1", ui(() -> tView.getText()));
		try (FPortWiring.Device tDevice = new FPortWiring.Device()) {
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			tDevice.accept();

			tDevice.send("$GPGSM,0,1,0,\"T-Mobile D\",18,5518,4caa*39\r\n");
			// Once the provider label shows the line's provider, the percent and image labels are
			// checked as set from the same line.
			await(() -> text(tView, 4).equals("T-Mobile D"), "provider");
			assertEquals("75%", text(tView, 2));
			assertSame(FImageRegistry.getInstance().getImage("gsm_signal_75"),
					ui(() -> widgets(tView, Label.class).get(1).getImage()));
			assertEquals("Unknown", text(tView, 6));

			// The double-click on the GPRS state label must make the view send the state query to
			// the device, whose answer block then sets the label to Connected.
			FSwtApp.SwtApp.getDisplay().syncExec(() -> widgets(tView, Label.class).get(6)
					.notifyListeners(SWT.MouseDoubleClick, new Event()));
			tDevice.awaitReceived("$PFAL,GSM.GPRS.State\r\n");
			tDevice.send("$<GSM.GPRS.State>\r\n$GPRS connected\r\n$SUCCESS\r\n$<end>\r\n");
			await(() -> text(tView, 6).equals("Connected"), "GPRS state");
			// A $GPEVENT line on its own, with no query before it, changes the shown state.
			tDevice.send("$GPEVENT,GSM.GPRS.eDisconnected\r\n");
			await(() -> text(tView, 6).equals("Disconnected"), "GPRS event");
			// The longer text 'Disconnected' must fit the label, not be clipped.
			assertEquals(true, shownInFull(tView, 6));
		}
	}

	@Test
	void showsTheSignalLevelOfTheQuality() throws Exception {
		FGsmView tView = open();
		FImageRegistry tImages = FImageRegistry.getInstance();
		// quality (0-31, 99 = not known): percent text and image
		Object[][] tLevels = { { 31, "100%", "gsm_signal_100" }, { 21, "100%", "gsm_signal_100" },
				{ 20, "75%", "gsm_signal_75" }, { 17, "75%", "gsm_signal_75" }, { 16, "50%", "gsm_signal_50" },
				{ 12, "50%", "gsm_signal_50" }, { 11, "25%", "gsm_signal_25" }, { 8, "25%", "gsm_signal_25" },
				{ 7, "--", "gsm_signal_0" }, { 0, "--", "gsm_signal_0" } };
		// Each row holds both ends of a band: 21–31 give 100%, 17–20 give 75%, 12–16 give 50%,
		// 8–11 give 25%, and 0–7 give '--' with the 0 image.
		FGpsGpgsm tInfo = new FGpsGpgsm();
		for (Object[] tLevel : tLevels) {
			tInfo.mSignalQuality = (Integer) tLevel[0];
			tView.updateValues(tInfo, EGprsState.UNKNOWN);
			List<Object> tShown = ui(() -> List.of(widgets(tView, Label.class).get(2).getText(),
					widgets(tView, Label.class).get(1).getImage()));
			assertEquals(List.of(tLevel[1], tImages.getImage((String) tLevel[2])), tShown, "quality " + tLevel[0]);
		}
		// A known quality is shown first, so the switch to 99 (not known) replaces a real level.
		// Label 1 then shows the text 'Searching...' instead of an image, the percent shows '--',
		// and both are shown in full.
		tInfo.mSignalQuality = 17;
		tView.updateValues(tInfo, EGprsState.UNKNOWN);
		tInfo.mSignalQuality = 99;
		tView.updateValues(tInfo, EGprsState.UNKNOWN);
		assertEquals(List.of("Searching...", "--"), ui(() -> List.of(widgets(tView, Label.class).get(1).getText(),
				widgets(tView, Label.class).get(2).getText())));
		assertEquals(true, shownInFull(tView, 1));
	}
}
