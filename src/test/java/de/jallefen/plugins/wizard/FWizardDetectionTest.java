/*
 * Starts the wizard against a simulated PFAL device on a pty pair and picks that device's port on
 * the first page. It then checks that the detection page shows the device's hardware name after
 * exactly one version query. The wizard runs on its own thread, so the test closes its shell on
 * the UI thread and then joins that thread.
 */
package de.jallefen.plugins.wizard;

import static de.jallefen.plugins.wizard.FWizardTestSupport.await;
import static de.jallefen.plugins.wizard.FWizardTestSupport.detect;
import static de.jallefen.plugins.wizard.FWizardTestSupport.start;
import static de.jallefen.plugins.wizard.FWizardTestSupport.styledTexts;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.plugins.wizard.FWizardTestSupport.PfalDevice;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWizardDetectionTest {

	@TempDir
	Path mHome;

	@Test
	void detectsTheDeviceOnTheChosenSerialPort() throws Exception {
		try (PfalDevice tDevice = new PfalDevice(mHome, "FOX4")) {
			Thread tThread = start(mHome);
			Shell tWizard = shell(FWizardTestSupport.TITLE);

			detect(tWizard, tDevice);

			// Detection runs while the test goes on, so it polls first; asserting at once would
			// race the page.
			await(() -> styledTexts(tWizard).contains("FOX4"), "the detected device");
			assertEquals(List.of("Device :", "FOX4"), styledTexts(tWizard));
			// The device keeps each command without its "$PFAL:ID<n>," prefix, so only the bare
			// version query is expected.
			assertEquals(List.of("msg.version.complete.ext"), tDevice.getCommands());

			ui(() -> tWizard.close());
			// Waits at most 10 s for the wizard thread; a wizard that hangs does not fail the test
			// here.
			tThread.join(10000);
		}
	}
}
