package de.jallefen.project.workbench.app.profile;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * A manager class, that manages and stores profiles.
 * 
 */
public class FProfileManager {

    /**
     * Set by the constructor, so any instance created through it, including a subclass, becomes
     * the one getInstance returns.
     */
    private static FProfileManager          sManager = null;
    
    /**
     * The manager's configuration file.
     */
    private PropertiesConfiguration         mConfiguration;    
    
    /**
     * The manager's logger object instance
     */
    private FLogger                         mLogger = FLoggerFactory.getLogger(this.getClass());        
    
    protected FProfileManager() {
        super();
        sManager = this;
    }

    /**
     * Gets the singleton object instance.
     * 
     * @return The singleton object instance.
     */
    public synchronized static FProfileManager getInstance() {
        // The constructor itself stores the new object in sManager, so only the first call creates
        // one.
        return (sManager == null ? new FProfileManager() : sManager);
    }
    
    /**
     * Creates the empty profile from the <em>config.xml</em> file in the
     * installation's <em>etc</em> directory.
     * 
     * @return The empty profile.
     */
    private FAppProfile createEmptyProfile() {
        // The etc path and the file name are joined directly, so the etc path is expected to end
        // with a separator.
        return FAppProfile.createFromFile(new File(FApp.App.getPath("etc") + "config.xml"));
    }
    
    /**
     * Gets the list of declared program configuration profiles.
     * 
     * @return The list of defined profile definitions.
     */
    public List<FAppProfile> getProfiles() {
        // Open profiles configuration file

        this.loadConfiguration();
                
        // Result order is the empty profile, then the installation, user and custom directories.
        // Duplicates are not removed, so a custom location equal to the user directory lists its
        // profiles twice.
        List<FAppProfile> tConfigs = new ArrayList<FAppProfile>();
        
        // Add empty profile here, because its not generated from file
        
        tConfigs.add(createEmptyProfile());

        // Iterate over profile definitions located in installation directory
        
        for (String tPath: FFileUtils.listFiles(FApp.App.getPath("prof"))) {
            addProfile(tPath, tConfigs);
        }
        
        // Iterate over profile definitions located in user workspace
        
        for (String tPath: FFileUtils.listFiles(FApp.App.getPath("user_app"))) {
            addProfile(tPath, tConfigs);
        }

        // Iterate over profile definitions located in custom location
        
        if (mConfiguration.getString("workbench.user.profile.location") != null){
            for (String tPath: FFileUtils.listFiles(mConfiguration.getString("workbench.user.profile.location"))) {
                addProfile(tPath, tConfigs);
            }
        }
        
        return tConfigs;
    }

    /**
     * Loads the manager's configuration file and stores it in
     * {@link #mConfiguration}.
     * 
     * The file is <em>profiles.properties</em>.
     *  
     * @return The manager's configuration.
     */
    private PropertiesConfiguration loadConfiguration() {
        try {
            // A missing or unreadable file falls back to an empty configuration, so mConfiguration
            // is never null afterwards.
            mConfiguration = new PropertiesConfiguration(FApp.App.getPath("etc") + "profiles.properties");
            mConfiguration.load();

        } catch (ConfigurationException e) {
            e.printStackTrace();
            mConfiguration = new PropertiesConfiguration();
        }
        
        return mConfiguration;
    }
    
    /**
     * Adds the specified configuration file to the list of existing
     * configurations, if the file is valid.
     * 
     * Currently only files that end with <em>.xml</em> are loaded.
     * 
     * @param pPath
     *            The path of the configuration file.
     * @param pList
     *            The list of configurations to add this profile to.
     */
    private void addProfile(String pPath, List<FAppProfile> pList) {
        // Files with any other extension are ignored, and a profile that comes back null is
        // dropped.
        if (pPath.endsWith(".xml")) {
            FAppProfile tProfile = FAppProfile.createFromFile(new File(pPath));
            if (tProfile != null) {
                pList.add(tProfile);
            }
        }
    }
    
    /**
     * Shows a dialog to manage the present profiles.
     */
    public void manageProfiles() {
        // Assumes the application is an FSwtApp; the cast fails otherwise.
        FProfileManagerDialog tDialog = new FProfileManagerDialog(((FSwtApp)FApp.App).getShell());
        tDialog.open();
    }
    
    /**
     * Gets the active profile.
     * 
     * @return The active profile.
     */
    public FAppProfile getActiveProfile() {
        return FApp.AppDb.getProfile();
    }

    
    /**
     * Sets whether the manager should use autoloading of profiles.
     * 
     * @param pAuto
     *            True, if autoloading should be enabled.
     */
    public void useAutoload(boolean pAuto) {
        // Stored as "1" or "0"; the getter treats any value other than "1" as false.
        FApp.AppDb.getSettings().node("profiles").putProperty("use_autoload",
                                                              pAuto ? "1" : "0");
    }
    
    /**
     * Gets whether the manager should load a profile automatically during
     * startup.
     * 
     * @return True, if autoloading is enabled. False otherwise.
     */
    public boolean useAutoload() {
        return (FApp.AppDb.getSettings().property("profiles", "use_autoload").equals("1"));
    }
    
    /**
     * Sets whether the manager should load the profile it was using the last
     * time while shutting down.
     * 
     * @param pAuto
     *            True, if the manager should load the last active profile.
     */
    public void useLastActive(boolean pAuto) {
        FApp.AppDb.getSettings().node("profiles").putProperty("use_lastactive",
                                                              pAuto ? "1" : "0");
    }
    
    /**
     * Gets whether the manager should load the profile it was using the last
     * time while shutting down.
     * 
     * @return True, if loading the last active profile is enabled. False otherwise.
     */
    public boolean useLastActive() {
        return (FApp.AppDb.getSettings().property("profiles", "use_lastactive").equals("1"));
    }
    
    /**
     * Sets the specified profile as special profile of the given name/type.
     * The profile's path and file will be stored so the profile may be
     * reloaded in upcoming sessions. Passing null removes the stored values.
     * 
     * @param pProfile
     *            The profile to store as special one.
     * @param type
     *            The special profile to store the profile in.
     */
    private void setSpecialProfile(FAppProfile pProfile, String type) {
        // Path and file are kept apart so that getSpecialProfile can resolve a stored path key
        // through FApp.App.getPath.
        if (pProfile != null) {
            FApp.AppDb.getSettings().node("profiles", type).putProperty("path", pProfile.getPath());
            FApp.AppDb.getSettings().node("profiles", type).putProperty("file", pProfile.getFile());
        }
        else {
            FApp.AppDb.getSettings().node("profiles", type).removeProperty("path");
            FApp.AppDb.getSettings().node("profiles", type).removeProperty("file");            
        }
    }

    /**
     * Gets the special profile specified by <em>type</em> that has been set the
     * last time before this session started.
     * 
     * @param type
     *            The name of the special profile to get.
     * @return The profile that was stored for the given special profile.
     */
    private FAppProfile getSpecialProfile(String type) {
        // Check, if there is a saved path name

        String  tPath = FApp.AppDb.getSettings().property("profiles", type, "path");
        String  tFile = FApp.AppDb.getSettings().property("profiles", type, "file");
        
        // The stored path may be a key of FApp.App.getPath or a plain directory. An empty result
        // means it did not resolve as a key.
        String  tFilePath = FApp.App.getPath(tPath);
        
        // A file name and some directory are both required. For example, path "prof" with file
        // "a.xml" loads getPath("prof") + "a.xml", joined without a separator.
        if ((tFilePath.length() > 0 || tPath.length() > 0) && tFile.length() > 0) {
            /*
             * Create and return the profile. The stored path name is used
             * as is if it could not be mapped to a file path.
             */
            String tDir = (tFilePath.length() > 0 ? tFilePath : tPath);
            
            // Returned unchecked; callers treat null as no profile.
            return FAppProfile.createFromFile(new File(tDir +
                                                       tFile));
        }
        
        return null;
    }
    
    /**
     * Sets the given profile as new default profile. The profile's path and
     * file will be stored so the profile may be reloaded in upcoming sessions.
     * 
     * <strong>NOTE: This will override any previously stored default
     * profile!</strong>
     */
    public void setDefaultProfile(FAppProfile pProfile) {
        this.setSpecialProfile(pProfile, "default");
    }
    
    /**
     * Gets the default profile that has been set the last time before this
     * session started.
     * 
     * @return The profile that was set as default profile.
     */
    public FAppProfile getDefaultProfile() {
        return this.getSpecialProfile("default");        
    }

    /**
     * Sets the given profile as last used profile. The profile's path and
     * file will be stored so the profile may be reloaded in upcoming sessions.
     * 
     * <strong>NOTE: This will override any previously stored last used
     * profile!</strong>
     */
    public void setLastUsedProfile(FAppProfile pProfile) {
        this.setSpecialProfile(pProfile, "lastused");
    }
    
    /**
     * Gets the last used profile that has been set the last time before this
     * session started.
     * 
     * @return The profile last used the time before this session started.
     */
    public FAppProfile getLastUsedProfile() {
        return this.getSpecialProfile("lastused");
    }
    
    /**
     * Tells the profile manager to load a profile by a given strategy
     * provided by the profile manager itself.
     * 
     * <ol>
     * <li>Use profile that was used the last time the editor was running.</li>
     * <li>Use profile which is marked as default.</li>
     * <li>Use an empty profile.</li>
     * <li>If autoloading is disabled, ask the user. He is shown a dialog that
     * lets him choose a valid profile.</li>
     * </ol>
     * 
     * @return True, if a profile has been successfully loaded. False otherwise.
     */
    public boolean loadProfile() {
        FAppProfile     tProfile = null;
        
        // 1st choice: Use the profile that was used the last time, if enabled
        
        if (this.useLastActive()) {
            tProfile = this.getLastUsedProfile();
        }
        
        // 2nd choice: Use the profile marked as default

        if (tProfile == null) {
            tProfile = this.getDefaultProfile();
        }
        
        // 3rd choice: Use an empty profile

        if (tProfile == null) {
            tProfile = this.createEmptyProfile();
        }
        
        // Apply profile, either the one found above or the empty one if no valid profile could be found above.
        // But only apply the profile right here if autoloading is enabled.
        
        if (tProfile != null && this.useAutoload()) {
            // With autoload on, the first profile found is applied without any dialog.
            FApp.AppDb.setProfile(tProfile);
            
            return true;
        }
        else {
            // 4th choice: Display profile selection dialog to let the user
            // choose a valid profile.
            
            // Set the profile found so far as active profile in the
            // application's database before asking the user.

            FApp.AppDb.setProfile(tProfile);
            
            // Create profile selection dialog and open it.
            
            FProfileLoadDialog tDialog = new FProfileLoadDialog(((FSwtApp)FApp.App).getShell());
            // The profile set just before this is what the dialog preselects, because it looks up
            // the active profile. On cancel that profile stays active, yet false is returned.
            if (tDialog.open() == Window.OK && tDialog.getProfile() != null) {
                tProfile = tDialog.getProfile();
                FApp.AppDb.setProfile(tProfile);

                return true;
            }

            return false;
        }
    }

    /**
     * Shows the profile selection dialog and makes the chosen profile the
     * active one.
     * 
     * @return True, if the user chose a profile. False otherwise.
     */
    public boolean switchProfile() {
        // Unlike loadProfile, cancelling leaves the active profile unchanged.
        FProfileLoadDialog tDialog = new FProfileLoadDialog(((FSwtApp)FApp.App).getShell());
        if (tDialog.open() == Window.OK && tDialog.getProfile() != null) {
            FApp.AppDb.setProfile(tDialog.getProfile());

            return true;
        }

        return false;
    }

    /**
     * Saves the profile at its absolute path location. This first checks, if
     * the profile is read only. If it is, the "Save As ..." functionality is
     * invoked. If the profile has no file or its absolute location can't be
     * determined, an "Save As ..." will be executed too. If the save fails an
     * error message dialog will be displayed.
     */
    public void saveProfile() {
        // Get active profile from app database
        
        FAppProfile     tProfile = FApp.AppDb.getProfile();
        
        // Assumes there is an active profile.
        String          tPath = tProfile.getPath();
        // Any read-only level above 0, including the system level 2, is diverted to Save As, so
        // this method never writes a read-only profile in place.
        String          tFile = tProfile.getFile();
        
        /*
         * The profile is saved as is only if it is not read only, has a file
         * name and its absolute location can be calculated, i.e.
         * FAppDb.getAbsolutePath(String, String) doesn't return "".
         */
        
        if (tProfile.getReadonly() > 0 ||
            tFile.length() == 0 ||
            FAppDb.getAbsolutePath(tPath, tFile).length() == 0) {
            /*
             * Either the profile's absolute location can't be determined, or
             * the profile is marked as readonly. In both cases, let the user
             * choose the profile's destination.
             */
            saveProfileAs();
        }
        else {
            // Ok, save the profile!
            
            if (!FApp.AppDb.save(2)) {
                // Show error messagebox with an OK button
                
                FMessageBox tMessageBox = new FMessageBox(((FSwtApp)FApp.App).getMonitor(), new Shell(FSwtApp.SwtApp.getDisplay()), SWT.ICON_ERROR | SWT.OK);
                
                tMessageBox.setText("Save profile");
                tMessageBox.setMessage("Error occured while saving a profile.");
                
                tMessageBox.open();
            }
        }
    }

    /**
     * Invokes the "Save As ..." functionality. That means, to show a dialog to
     * the user, so that he may enter the profile's location where the profile
     * should be saved.
     */
    public void saveProfileAs() {
        FProfileSaveDialog tDialog = new FProfileSaveDialog(((FSwtApp)FApp.App).getShell());
        
        this.loadConfiguration();
        
        // Settings are saved before the dialog opens, whether or not the user cancels.
        FApp.AppDb.save(4);
                
        // Open profile save dialog and verify, that the user hit the OK button.
        
        if (tDialog.open() == Window.OK) {
            /*
             * Copy the values of the profile chosen in the dialog into the
             * active profile and save it.
             */

            FAppProfile     tProfile = tDialog.getProfile();
            
            // The values are copied into the active profile instead of replacing it, so the object
            // held by AppDb stays the same one.
            FApp.AppDb.getProfile().setId(tProfile.getId());
            FApp.AppDb.getProfile().setPath(tProfile.getPath());
            FApp.AppDb.getProfile().setFile(tProfile.getFile());
            FApp.AppDb.getProfile().setReadonly(tProfile.getReadonly());
            FApp.AppDb.getProfile().setShortDescription(tProfile.getShortDescription());
            FApp.AppDb.getProfile().setLongDescription(tProfile.getLongDescription());

            FApp.AppDb.save(2);
        }
    }
}
