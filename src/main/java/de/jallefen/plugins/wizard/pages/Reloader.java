/*
 * Sets the telematics profile file under the data path as the default profile, saves the app
 * database and then calls FWorkbench2.tester. main first runs the wizard's init with the
 * command-line arguments and then does this.
 */
package de.jallefen.plugins.wizard.pages;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.project.workbench.app.FWorkbench2;
import de.jallefen.project.workbench.app.profile.FProfileManager;

import java.io.File;

public class Reloader {
	public void loadTelematicsProfile() {
		final FProfileManager tProfileManager = FProfileManager.getInstance();
		final FAppProfile tTelematicsProfile = FAppProfile
				.createFromFile(new File(FApp.App.getPath("data") + "/defaults/profiles/Default-Telematics.xml"));
		tProfileManager.setDefaultProfile(tTelematicsProfile);
		// the new workbench reads the saved settings
		FApp.AppDb.save(4);
	
		FWorkbench2.tester();
	}

	public static void main(String[] args) {
		new de.jallefen.plugins.wizard.FWizard().init(args);
		Reloader tReloader = new Reloader();
		tReloader.loadTelematicsProfile();
	}
}
