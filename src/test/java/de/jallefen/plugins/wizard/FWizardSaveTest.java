/*
 * Drives the PFAL wizard through its UI to check what it saves. It starts the workbench in a
 * temporary home, opens the configurator against a PfalDevice, sets APN and TCP server values, and
 * saves the result as a text file. Interactions go through FWizardTestSupport and the
 * FWorkbench2Test helpers, which post clicks to the SWT UI thread, so the test waits for the saved
 * file rather than for the click.
 */
package de.jallefen.plugins.wizard;

import static de.jallefen.plugins.wizard.FWizardTestSupport.await;
import static de.jallefen.plugins.wizard.FWizardTestSupport.choose;
import static de.jallefen.plugins.wizard.FWizardTestSupport.openConfigurator;
import static de.jallefen.plugins.wizard.FWizardTestSupport.saveAs;
import static de.jallefen.plugins.wizard.FWizardTestSupport.selectNode;
import static de.jallefen.plugins.wizard.FWizardTestSupport.start;
import static de.jallefen.plugins.wizard.FWizardTestSupport.type;
import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.plugins.wizard.FWizardTestSupport.PfalDevice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWizardSaveTest {

	@TempDir
	Path mHome;

	@Test
	void fillsTheTemplateWithTheConfiguredValuesAndSavesIt() throws Exception {
		// The file is saved below the working directory, not in the temporary home, so the finally
		// block deletes it.
		File tFile = new File("data/wizard/PFAL_Commands/WizardSaveTest.txt");
		// The device is closed when the try block ends, also on failure.
		try (PfalDevice tDevice = new PfalDevice(mHome, "FOX4")) {
			Thread tThread = start(mHome);
			Shell tWizard = shell(FWizardTestSupport.TITLE);
			openConfigurator(tWizard, tDevice, "FOX4");

			selectNode(tWizard, "Connectivity", "APN");
			choose(tWizard, "1 enabled");
			choose(tWizard, "LTE");
			type(tWizard, "Example: data641003", "data641003");
			selectNode(tWizard, "Connectivity", "TCP Server");
			type(tWizard, "<first TCP server IP or DNS>,<PORT>", "192.0.2.10,8080");
			type(tWizard, "<main TCP server IP or DNS>,<PORT>", "tracking.example.org,20443");
			// Toggling this checkbox yields the TCP.CLIENT.LOGIN=1 line in the saved file.
			press(tWizard, "Login to First Server");

			press(tWizard, "Next");
			Shell tSave = saveAs(tWizard, "WizardSaveTest");
			choose(tSave, ".txt");
			press(tSave, "OK");
			// press only posts the click to the UI thread, so the file appears later and must be
			// polled for.
			await(() -> tFile.isFile(), "the saved file");

			// Each chosen or typed value becomes one $PFAL Cnf.Set line in this order; the PING
			// and TIMEOUT lines carry values the test never entered.
			assertEquals("$PFAL,Cnf.Set,GPRS.AUTOSTART=1 enabled\n"
					+ "$PFAL,Cnf.Set,GSM.NETWORK=LTE\n"
					+ "$PFAL,Cnf.Set,GPRS.APN=data641003\n"
					+ "$PFAL,Cnf.Set,TCP.CLIENT.CONNECT=1,192.0.2.10,8080\n"
					+ "$PFAL,Cnf.Set,TCP.CLIENT2.CONNECT=1,tracking.example.org,20443\n"
					+ "$PFAL,Cnf.Set,TCP.CLIENT.LOGIN=1\n"
					+ "$PFAL,Cnf.Set,TCP.CLIENT.PING=1,240000\n"
					+ "$PFAL,Cnf.Set,TCP.CLIENT.TIMEOUT=300000,60000\n", Files.readString(tFile.toPath()));

			// join waits at most 10 seconds and does not fail if the workbench thread is still
			// running.
			ui(() -> tWizard.close());
			tThread.join(10000);
		} finally {
			tFile.delete();
		}
	}
}
