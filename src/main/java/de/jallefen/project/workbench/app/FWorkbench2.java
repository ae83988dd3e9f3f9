/*
 * Starts and runs an SWT desktop workbench. main first takes a single-instance lock and removes
 * the "useHomeDir" flag from the arguments, then calls init, buildApp, startApp and runApp in that
 * order. With the flag set, the root directory becomes the user app directory, filled from a
 * bundled files.zip. initConfig loads or defaults the settings, offers recovery from a backup,
 * otherwise loads a profile, and then starts a backup; quit decides whether to save the profile,
 * stores that decision and removes the backup. bindActions maps action ids to the public handler
 * methods by name, and those handlers drive the views, the profiles and the connection view.
 */
package de.jallefen.project.workbench.app;

import de.jallefen.app.EAppPlatform;
import de.jallefen.app.FApp;
import de.jallefen.app.lock.FApplicationLock;
import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.app.swt.FSwtToolbarFactory;
import de.jallefen.app.version.FMavenVersion;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.project.workbench.FConnectionManager;
import de.jallefen.project.workbench.FOutputAppender;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.project.workbench.app.settings.FConfigurationManager;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.FViewManager;
import de.jallefen.view.IView;
import de.jallefen.view.controls.FConnectionControlView;
import de.jallefen.view.controls.FViewControlView;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FWorkbench2 extends FSwtApp implements KeyListener, IWorkbench {

	/**
	 * Set only by the argument scans in main and runWorkbench and read by getRootDirName; it is
	 * static so it can be set before any instance exists.
	 */
	private static boolean sUseHomeDir = false;
	private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
	public FAuth mFAuth;
	public FSync mFSync;

	private FOutputAppender mOutputAppender;
	
	private Composite mToolbarArea;
	private Composite mWorkArea;
	private ToolBar mStatusBar;
	private ToolItem mAuthItem;
	/**
	 * The constructor overrides its display name, which later serves as the title of the
	 * save-on-exit dialog and as the wb_name stored in the sync node.
	 */
	private FMavenVersion mVersion = new FMavenVersion("jallefen-project-workbench");

	public FWorkbench2() {
		this.mVersion.setName("LANTRONIX Workbench");
		this.setVersion(this.mVersion);
	}

	public static void main(String[] args) {
        
		FApplicationLock tLock = new FApplicationLock();
		// When lockApplication returns false nothing is built, and only an error is logged.
		if (tLock.lockApplication() == true) {
			ArrayList<String> tUnusedArgs = new ArrayList<String>();
			for (String tArg : args) {
				// "useHomeDir" is consumed here and not passed to init; every other argument keeps
				// its order, so {"useHomeDir","-x"} sets the flag and forwards {"-x"}.
				if (tArg.equals("useHomeDir") == true) {
					sUseHomeDir = true;
				} else {
					tUnusedArgs.add(tArg);
				}
			}
			
			// Any exception from the four lifecycle calls lands in the catch below, which prints
			// it, after which main returns.
			try {
				FWorkbench2 tApp = new FWorkbench2();
				tApp.init(tUnusedArgs.toArray(new String[tUnusedArgs.size()]));
				tApp.buildApp();
				tApp.startApp();
				tApp.runApp();
			} catch (Exception tEx) {
				System.err.println("Unknown fatal error while command execution.");
				tEx.printStackTrace();
			}
		} else {
			FLogger tLogger = FLoggerFactory.getLogger(FWorkbench2.class);
			tLogger.error("application already started");
		}
	}
	
	// Starts the workbench like main, but without command line arguments
	public static void tester(){
		runWorkbench();
	}
	
	/**
	 * Repeats main's startup with an empty argument array, so the loop body never runs,
	 * sUseHomeDir keeps its current value and init receives an empty array.
	 */
	private static void runWorkbench(){
	 
	        
		FApplicationLock tLock = new FApplicationLock();
		if (tLock.lockApplication() == true) {
			ArrayList<String> tUnusedArgs = new ArrayList<String>();
			String[] args = new  String[0];
                        
			for (String tArg : args) {
				if (tArg.equals("useHomeDir") == true) {
					sUseHomeDir = true;
				} else {
					tUnusedArgs.add(tArg);
				}
			}
			
			try {
				FWorkbench2 tApp = new FWorkbench2();
				tApp.init(tUnusedArgs.toArray(new String[tUnusedArgs.size()]));
				tApp.buildApp();
				tApp.startApp();
				tApp.runApp();
			} catch (Exception tEx) {
				System.err.println("Unknown fatal error while command execution.");
				tEx.printStackTrace();
			}
		} else {
			FLogger tLogger = FLoggerFactory.getLogger(FWorkbench2.class);
			tLogger.error("application already started");
		}
	}

	@Override
	protected String getRootDirName() {
		// With the flag set, the root is the unpacked user app directory, or null when unpacking
		// reports failure.
		if (sUseHomeDir == true) {
			return this.homeRootDirName();
		}

		return super.getRootDirName();
	}

	@Override
	protected void createUserDirectories() throws Exception {
		// The "user_app" key passed here is the same key that homeRootDirName and initConfig later
		// read back through getPath.
		initDir(getPath("user_home"), ".workbench", "user_app");
	}

	private String homeRootDirName() {
		File tFile = new File(this.getPath("user_app"));
		if (this.unzipFilesToHomeRootDir(tFile) == false) {
			return null;
		}
		return tFile.toString();
	}

	/**
	 * Returns true when files.zip is not found next to this class, so a missing archive is not a
	 * failure; false comes only from an IOException or a directory that cannot be created.
	 */
	private boolean unzipFilesToHomeRootDir(File pDir) {
		InputStream tIn = FWorkbench2.class.getResourceAsStream("files.zip");

		if (tIn != null) {
			ZipInputStream tZip = new ZipInputStream(tIn);
			try {
				ZipEntry tEntry;

				while ((tEntry = tZip.getNextEntry()) != null) {
					File tFile = new File(pDir, tEntry.getName());
					if (tEntry.isDirectory() == false) {
						// Entries under "prof/" are profile files and are written only when
						// missing, so user edits survive; other files are rewritten when the entry
						// has no time (-1) or the disk time differs, e.g. an existing prof/a.cfg
						// is never touched, while an older lib file is replaced.
						boolean tIsConf = tEntry.getName().indexOf("prof/") == 0;
						long tModTime = tEntry.getTime();
						boolean tIsMod = tModTime == -1 || tFile.lastModified() != tModTime;

						// Existing profile files and unchanged files are kept
						if ((tFile.exists() == false) || 
								(tIsConf == false && tIsMod == true)) {
							// Reading tZip yields only the current entry's bytes, so the loop
							// stops at the end of this entry; the parent directory must already
							// exist, or FileOutputStream throws and the method returns false.
							OutputStream tOut = new FileOutputStream(tFile);
							byte[] tBuf = new byte[1024];
							int tLen;
							while ((tLen = tZip.read(tBuf)) > 0) {
								tOut.write(tBuf, 0, tLen);
							}
							tOut.close();

							// Copying the entry time onto the file makes the next start see equal
							// times and skip rewriting it.
							if (tModTime > -1) {
								tFile.setLastModified(tModTime);
							}
						}
					} else if ((tFile.isDirectory() == false) && (tFile.mkdir() == false)) {
						return false;
					}
				}
			} catch (IOException e) {
				this.mLogger.error("Exception occured: ", e);
				return false;
			} finally {
				// Runs on every exit from the try, including the early returns, so the archive
				// stream is closed each time.
				try {
					tZip.close();
				} catch (IOException e) {
					this.mLogger.error("Exception occured: ", e);
				}
			}
		}

		return true;
	}

	@Override
	protected void bindActions() {
		super.bindActions();
		// The method names given as strings must match the public handlers below; renaming a
		// handler silently breaks its action.
		FSwtActionManager.getManager().addCallback("app_preferences", this, "showAppPreferences");
		FSwtActionManager.getManager().addCallback("app_viewcontrol", this, "showControl");
		FSwtActionManager.getManager().addCallback("app_viewbackpane", this, "showBackpane");
		FSwtActionManager.getManager().addCallback("app_manage_prof", this, "manageProfiles");
		FSwtActionManager.getManager().addCallback("app_save_prof", this, "saveProfile");
		FSwtActionManager.getManager().addCallback("app_save_prof_as", this, "saveProfileAs");
		FSwtActionManager.getManager().addCallback("app_load_new_profile", this, "switchProfile");
		FSwtActionManager.getManager().addCallback("app_save_prof_exit", this, "saveProfileExit");
		FSwtActionManager.getManager().addCallback("app_clearall", this, "clearAll");
		FSwtActionManager.getManager().addCallback("app_wire", this, "toggleWire");
	}

	@Override
	public void init(String[] pArgs) {
		
		super.init(pArgs);
		
	}
	
	private PropertiesConfiguration loadConfiguration() {
		
		PropertiesConfiguration tConfig = new PropertiesConfiguration();
		
		return tConfig;
	}

	@Override
	protected boolean initConfig() {
		PropertiesConfiguration tConfig = this.loadConfiguration();
		// Everything in this block runs only when the superclass initConfig returns false;
		// autoBackup runs in both cases, and the method always returns true.
		if (super.initConfig() == false) {
			// Falls back to the "user_app" path when the profile location key is absent.
			String tUserSettingPath = tConfig.getString("workbench.user.profile.location") == null ? 
					getPath("user_app") : tConfig.getString("workbench.user.profile.location");

			boolean tSettingsLoaded = AppDb.load(4, tUserSettingPath, 
					App.getPath("etc"));

			// A failed load only shows an information box; startup continues, and the file name
			// and path set below decide where later saves write settings.cfg.
			if (tSettingsLoaded == false) {
				FMessageBox tMessageBox = new FMessageBox(((FSwtApp) App).getMonitor(), 
						new Shell(this.getDisplay()), SWT.ICON_INFORMATION | SWT.OK);
				tMessageBox.setText("Settings initialization");
				tMessageBox.setMessage("Couldn't find program settings. Use default settings instead.");
				tMessageBox.open();
			}

			AppDb.getSettings().setFile("settings.cfg");
			AppDb.getSettings().setPath(tUserSettingPath);

			// Add properties, if not exists
			if (AppDb.getSettings().node("appearance","encoding").containsPropertyName("encoding") == false) {
				AppDb.getSettings().node("appearance","encoding").putProperty("encoding", "ISO-8859-1");
			}
			
			//Add Sync Node if not exists
			if (AppDb.getSettings().containsNodeName("sync") == false) {
				AppDb.getSettings().putNode(new FNode("sync"));
				AppDb.getSettings().node("sync").putProperty("last_wb_build", 0);
				AppDb.getSettings().node("sync").putProperty("wb_name", App.getVersion().getName());
			}
			
			AppDb.save(4);

			// Profile handling
			boolean tProfileLoaded = false;
			// Recovery is offered only when a backup exists and "startup/recovery/disable" is not
			// "1"; after YES the backup is removed whether or not the restore succeeded.
			if (AppDb.hasBackup(2) == true && 
					AppDb.getSettings().property("startup", "recovery", "disable").equals("1") == false) {
				FMessageBox tMessageBox = new FMessageBox(((FSwtApp) App).getMonitor(), 
						new Shell(this.getDisplay()), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				tMessageBox.setText("Recovery");
				tMessageBox.setMessage("Program didn't terminate properly. Try to restore profile?");
				if (tMessageBox.open() == SWT.YES) {
					tProfileLoaded = AppDb.restore(2);
					AppDb.removeBackup();
				}
			}

			// A successful restore skips the normal profile load; when that load fails too, quit
			// runs, with its own save-on-exit handling.
			if (tProfileLoaded == false) {
				if (FProfileManager.getInstance().loadProfile() == false) {
					this.quit();
				}
			}
		}

		this.autoBackup();
		return true;
	}
	
	@Override
	protected void loadPlugins() {
		// Replaces the superclass behaviour with no super call and only initialises the plugin
		// manager.
		FPluginManager tPManager = FPluginManager.getManager();
		tPManager.init();
	}

	@Override
	protected void buildApp() {
		super.buildApp();
		// The connection control sits 150 px left of the right edge and 180 px above the bottom of
		// the client area, e.g. area (0,0,1920,1040) gives (1770,860).
		Rectangle tDesk = ((FSwtApp) App).getMonitor().getClientArea();

		// Create Manager
		FViewManager tVManager = FViewManager.getManager();
		tVManager.init();
		FViewManager.getManager().showConnectControl();
		FConnectionControlView tConControl = FViewManager.getManager().getConnectControl();
		tConControl.setLocation(tDesk.x + tDesk.width - 150, tDesk.y + tDesk.height - 180);

	}

	@Override
	protected void runApp() {
		// The listener is added before the superclass loop starts, so F1 to F4 on the shell reach
		// keyPressed.
		this.getShell().forceFocus();
		this.getShell().addKeyListener(this);
		
		super.runApp();
	}

	@Override
	protected void createShell() {
		super.createShell();

				FImageRegistry tRegistry = FImageRegistry.getInstance();
				tRegistry.addImage("prog_icon", this.getPath("data") + "images/icons/ltrx-icon-workbench.png");
	
				// On Windows the .png.ico file is loaded; on every other platform the .png file,
				// both from the data directory.
				if (FApp.getPlatform() == EAppPlatform.WINDOWS) {
					Image tProgIcon = new Image(this.getDisplay(),
							this.getPath("data") + "images/icons/ltrx-icon-workbench.png.ico");
					this.getShell().setImage(tProgIcon);
				} else {
					Image tProgIcon = new Image(this.getDisplay(), 
							this.getPath("data") + "images/icons/ltrx-icon-workbench.png");
					this.getShell().setImage(tProgIcon);
				}
			
		// tLayout is the two-column, zero-margin grid for mWorkArea; the toolbar area gets its own
		// one-column grid.
		GridLayout tLayout = new GridLayout(2, false);
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		this.mToolbarArea = new Composite(this.getShell(), SWT.FLAT);
		this.mToolbarArea.setLayout(new GridLayout(1, false));
		this.mToolbarArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		Color tLightColor = this.mToolbarArea.getBackground();
		// Each channel of the toolbar background is lowered by 40 and clamped at 0, e.g.
		// (240,240,240) gives (200,200,200) and (30,50,60) gives (0,10,20).
		Color tDarkColor = new Color(SwtApp.getDisplay(), Math.max(0, tLightColor.getRed()-40),
				Math.max(0, tLightColor.getGreen()-40), Math.max(0, tLightColor.getBlue()-40));
		
		this.mWorkArea = new Composite(this.getShell(), SWT.BORDER);
		this.mWorkArea.setBackground(tDarkColor);
		this.mWorkArea.setLayout(tLayout);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.mWorkArea.setLayoutData(tData);

		this.mStatusBar = new ToolBar(this.getShell(), SWT.FLAT);
		// All three children fill horizontally, but only the work area grabs extra vertical space.
		this.mStatusBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

	}

	@Override
	protected void createToolbar() {
		this.updateSplashScreen("creating toolbar");

		// The "app" bar grabs horizontal space and is left-aligned, which pushes the non-grabbing
		// "app2" bar to the right.
		ToolBar tBar1 = FSwtToolbarFactory.getInstance().buildStandardToolbar("app", this.mToolbarArea,
				SWT.FLAT | SWT.WRAP);
		tBar1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		this.setToolBar("app", tBar1);
		
		ToolBar tBar2 = FSwtToolbarFactory.getInstance().buildStandardToolbar("app2", this.mToolbarArea,
				SWT.FLAT | SWT.WRAP);
				tBar2.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
				
				// Two push items are added to the second bar; FAuth and FSync each get the shell,
				// AppDb and their own item.
				ToolItem mAuthItem= new ToolItem(tBar2, SWT.PUSH);
				mFAuth = new FAuth(this.getShell(), this.AppDb); 			//AUTH LOGIN
				mFAuth.setToolItem(mAuthItem);
				
				ToolItem mSyncItem= new ToolItem(tBar2, SWT.PUSH);		//SYNC USER SETTINGS
				mFSync = new FSync(this.getShell(), this.AppDb);
				mFSync.setToolItem(mSyncItem);
		this.setToolBar("app2", tBar2);

	}

	public FAuth getAuth() {
		return this.mFAuth;
	}

	public ToolBar getStatusBar() {
		return this.mStatusBar;
	}
	
	/**
	 * Each call appends a new item and never removes any, so the bar grows with every status; pack
	 * resizes it to fit.
	 */
	public void addStatus(String pStatus) {
		ToolItem tStatusItem = new ToolItem(this.mStatusBar, SWT.PUSH);
		tStatusItem.setText(pStatus);
		this.mStatusBar.update();
		this.mStatusBar.redraw();
		this.mStatusBar.pack();
		
	}

	@Override
	protected void createWindows() {
		super.createWindows();
	}

	/**
	 * Uses the same 150/180 offsets from the client area corner as the connection control in
	 * buildApp.
	 */
	public void showControl(FSwtAction pAction) {
		Rectangle tDesk = ((FSwtApp) App).getMonitor().getClientArea();
		FViewManager.getManager().showViewControl();
		FViewControlView tControl = FViewManager.getManager().getViewControl();
		tControl.setLocation(tDesk.x + tDesk.width - 150, tDesk.y + tDesk.height - 180);
	}

	public void showBackpane(FSwtAction pAction) {
		// Each call flips the maximized state of the shell.
		this.getShell().setMaximized(!this.getShell().getMaximized());
		this.getShell().update();
	}

	public void showAppPreferences(FSwtAction pAction) {
		FConfigurationManager.getInstance().showDialog();
	}

	public void saveProfile(FSwtAction pAction) {
		FProfileManager.getInstance().saveProfile();
	}

	public void saveProfileAs(FSwtAction pAction) {
		FProfileManager.getInstance().saveProfileAs();
	}

	public void saveProfileExit(FSwtAction pAction) {
		// Saves without asking, then quit still applies its own save-on-exit rule.
		this.saveProfile(pAction);
		this.quit();
	}

	public void manageProfiles(FSwtAction pAction) {
		FProfileManager.getInstance().manageProfiles();
	}

	public void toggleWire(FSwtAction pAction) {
		// While checked, the connection view is shown, every view hidden and every action but this
		// one disabled; unchecking shows all views and enables the actions again.
		if (pAction.isChecked() == true) {
			// create Wire gui
			FConnectionManager.getInstance().showView();

			// hide all views
			for (FView tView : FViewManager.getManager().getViews()) {
				tView.setVisible(false);
			}

			// disable actions
			FSwtActionManager.getManager().disableActionsExcept(pAction);
		} else {
			// delete Wire gui
			FConnectionManager.getInstance().hideView();

			// enable all views
			for (FView tView : FViewManager.getManager().getViews()) {
				tView.setVisible(true);
			}

			// enable actions
			FSwtActionManager.getManager().enableActions();
		}
	}

	public void switchProfile(FSwtAction pAction) {
		// Views are closed and restored only when the switch succeeded, so the window layout
		// follows the new profile.
		if (FProfileManager.getInstance().switchProfile() == true) {
			FViewManager.getManager().closeViews();
			FViewManager.getManager().restoreViews();
		}
	}

	public void clearAll(FSwtAction pAction) {
		// Calls clear on every interface view the manager returns.
		for (IView tView : FViewManager.getManager().getInterfaceViews()) {
			tView.clear();
		}
	}

	@Override
	public void quit() {
			boolean tSave = false;
			// When "hideSaveOnExit" is not "1" the user is asked, and both the answer and the
			// toggle are saved at once; when it is "1" the stored "autoSaveOnExit" answer is
			// reused.
			if (AppDb.getSettings().node("profiles").property("hideSaveOnExit").equals("1") == false) {
	
				// Add settings
				MessageDialogWithToggle tDialog = MessageDialogWithToggle.openYesNoQuestion(
						((FSwtApp) App).getShell(), 
						App.getVersion().getName(), 
						"Do you want to save your current profile before closing the workbench?" + 
						" The program will remember your decision by selecting the checkbox. " + 
						"You can change your decision later in the global settings dialog.", 
						"  Remember my decision.", false, null, null);
	
				// A return code of 2, 4, 10 or 0 counts as a decision to save; any other code
				// means no save.
				tSave = tDialog.getReturnCode() == 2 || tDialog.getReturnCode() == 4 || 
						tDialog.getReturnCode() == 10 || tDialog.getReturnCode() == 0;
	
				AppDb.getSettings().node("profiles").putProperty(
						"hideSaveOnExit", tDialog.getToggleState() == true ? "1" : "0");
				AppDb.getSettings().node("profiles").putProperty(
						"autoSaveOnExit", tSave == true ? "1" : "0");
				AppDb.save(4);
	
			} else if (AppDb.getSettings().node("profiles").property("hideSaveOnExit").equals("1") == true) {
				tSave = AppDb.getSettings().node("profiles").property("autoSaveOnExit").equals("1");
			}
	
			if (tSave == true) {
				// null is passed because saveProfile ignores its argument.
				this.saveProfile(null);
			}
			
			// Removed on every path through this method, just before the superclass quit runs.
			AppDb.removeBackup();
			super.quit(); 
		
	}
	
	@Override
	protected void autoBackup() {
		// The same "startup/recovery/disable" setting gates both this backup and the recovery
		// prompt in initConfig.
		if (this.AppDb.getSettings().property("startup", "recovery", "disable").equals("1") == false) {
			this.AppDb.backup();
		}
	}

	@Override
	public void keyPressed(KeyEvent pEvent) {
		// The control is fetched for every key, but focus moves to its shell only for F1 to F4;
		// all other keys are ignored.
		FViewControlView tControl = FViewManager.getManager().getViewControl();
		if (pEvent.keyCode == SWT.F1 || pEvent.keyCode == SWT.F2
				|| pEvent.keyCode == SWT.F3 || pEvent.keyCode == SWT.F4) {
			tControl.getShell().forceFocus();
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {
		// nothing
	}

	/**
	 * Both getters are synchronized on this instance and return the composites built in
	 * createShell, or null before it has run.
	 */
	public final synchronized Composite getToolbarArea() {
		return this.mToolbarArea;
	}

	public final synchronized Composite getWorkArea() {
		return this.mWorkArea;
	}
	
	/**
	 * Left empty, so no menu or toolbar update is done for this application when it is called.
	 */
	@Override
	public void updateMenuAndToolbar() {
	}

	@Override
	public synchronized FOutputAppender getOutputAppender() {
		return this.mOutputAppender;
	}

}
