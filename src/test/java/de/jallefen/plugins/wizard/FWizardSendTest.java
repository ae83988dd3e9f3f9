/*
 * Sets three power options, finishes, saves, and waits until every button of the "Sending
 * Commands..." dialog is enabled. It then checks that each configured command reached the device
 * once, after the version query. "Finish and Open", followed by OK in "Load profile", replaces the
 * wizard with the workbench. The test then checks the active profile id and the default profile
 * file written to the temporary home's settings.
 */
package de.jallefen.plugins.wizard;

import static de.jallefen.plugins.wizard.FWizardTestSupport.await;
import static de.jallefen.plugins.wizard.FWizardTestSupport.openConfigurator;
import static de.jallefen.plugins.wizard.FWizardTestSupport.saveAs;
import static de.jallefen.plugins.wizard.FWizardTestSupport.dialog;
import static de.jallefen.plugins.wizard.FWizardTestSupport.selectNode;
import static de.jallefen.plugins.wizard.FWizardTestSupport.start;
import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.wizard.FWizardTestSupport.PfalDevice;
import de.jallefen.project.workbench.app.FWorkbench2;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWizardSendTest {

	@TempDir
	Path mHome;

	@Test
	void sendsEachCommandOnceThenOpensTheWorkbenchWithTheTelematicsProfile() throws Exception {
		// The test picks no extension in the save dialog, and this is the file it deletes
		// afterwards.
		File tFile = new File("data/wizard/PFAL_Commands/WizardSendTest.pfal");
		try (PfalDevice tDevice = new PfalDevice(mHome, "FOX4")) {
			Thread tThread = start(mHome);
			Shell tWizard = shell(FWizardTestSupport.TITLE);
			openConfigurator(tWizard, tDevice, "FOX4");
			selectNode(tWizard, "Power Mode", "Power Setup");
			// Both are check buttons, so press turns them on by flipping their selection.
			press(tWizard, "IGN");
			press(tWizard, "Motion(ms)");
			selectNode(tWizard, "Power Mode", "Extra Power");
			press(tWizard, "ExternalPwrDetect");

			press(tWizard, "Finish");
			Shell tSave = saveAs(tWizard, "WizardSendTest");
			press(tSave, "OK");

			Shell tSending = dialog(tWizard, "Sending Commands...");
			// The buttons are collected once and then polled, which assumes the dialog keeps the
			// same buttons while it sends.
			List<Button> tButtons = ui(() -> widgets(tSending, Button.class));
			// Once every button is enabled, all commands have been sent.
			await(() -> ui(() -> tButtons.stream().allMatch(Button::isEnabled)), "Finish and Close/Open enabled");
			// Commands arrive in send order. The Motion(ms) option gives two lines, the enable
			// flag and the value 200.
			assertEquals(List.of("msg.version.complete.ext", "Cnf.Set,DEVICE.WAKEUP.IGN=IGN",
					"Cnf.Set,DEVICE.WAKEUP.MOTION.ENABLE=true", "Cnf.Set,DEVICE.WAKEUP.MOTION=200",
					"Cnf.Set,DEVICE.WAKEUP.EXTPWR.DETECT=ExtPwrDetect"), tDevice.getCommands());

			press(tSending, "Finish and Open");
			// OK accepts whatever profile the dialog shows as selected; the asserts below expect
			// Default-Telematics.
			press(shell("Load profile"), "OK");
			// FSwtApp.SwtApp changes from the wizard to an FWorkbench2 instance, so the wait
			// checks both its type and its visible shell.
			await(() -> FSwtApp.SwtApp instanceof FWorkbench2 && FSwtApp.SwtApp.getShell() != null
					&& ui(() -> FSwtApp.SwtApp.getShell().isVisible()), "the workbench");
			assertEquals("Default-Telematics", FApp.AppDb.getProfile().getId());
			FNode tSettings = new FNode();
			// user.home was set to mHome by start, so the workbench wrote its settings there.
			assertTrue(tSettings.load(mHome + "/.workbench/settings.cfg", false));
			assertEquals("Default-Telematics.xml", tSettings.property("profiles", "default", "file"));

			// Both windows are closed before the wizard thread is joined.
			ui(() -> FSwtApp.SwtApp.getShell().dispose());
			ui(() -> tWizard.close());
			tThread.join(10000);
		} finally {
			tFile.delete();
		}
	}
}
