package de.jallefen.app;

import de.jallefen.app.version.FMavenVersion;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.FPluginManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The root of the application template. A program extends it and is started
 * by calling {@link #init(String[])}, {@link #buildApp()}, {@link #startApp()}
 * and {@link #runApp()} in this order.
 */
public abstract class FApp {

	/** The running application */
	public static FApp App;

	/** The settings, profile and runtime trees of the running application */
	public static FAppDb AppDb;

	private final FLogger mLogger = FLoggerFactory.getLogger(FApp.class);

	private final Map<String, String> mPaths = new HashMap<String, String>();

	private FMavenVersion mVersion = new FMavenVersion("");

	public FApp() {
		super();

		// Each new FApp replaces the static App and a fresh AppDb, so only the last one built is
		// reachable.
		App = this;
		AppDb = new FAppDb();
	}

	public static EAppPlatform getPlatform() {
		// The name is lower-cased before matching, so "Windows 10" or "Mac OS X" match; a missing
		// property gives OTHER.
		String tName = System.getProperty("os.name", "").toLowerCase();
		if (tName.startsWith("windows")) {
			return EAppPlatform.WINDOWS;
		} else if (tName.startsWith("linux")) {
			return EAppPlatform.LINUX;
		} else if (tName.startsWith("mac")) {
			return EAppPlatform.MAC;
		}
		return EAppPlatform.OTHER;
	}

	/**
	 * Gets a directory of the application by its key ("data", "etc", "prof",
	 * "user_app", "user_home", "root").
	 * 
	 * @return the absolute directory ending with a separator, or "" for an
	 *         unknown key
	 */
	public String getPath(String pKey) {
		String tPath = mPaths.get(pKey);
		return (tPath == null ? "" : tPath);
	}

	protected void setPath(String pKey, String pPath) {
		// Paths are stored absolute with a trailing separator, so callers can append names
		// directly, e.g. root "/opt/app/" + "data".
		String tPath = new File(pPath).getAbsolutePath();
		if (tPath.endsWith(File.separator) == false) {
			tPath += File.separator;
		}
		mPaths.put(pKey, tPath);
		// The paths are also copied into the runtime tree, where they can be read as properties of
		// "paths".
		AppDb.getRuntime().node("paths").putProperty(pKey, tPath);
	}

	public FMavenVersion getVersion() {
		return mVersion;
	}

	public void setVersion(FMavenVersion pVersion) {
		mVersion = pVersion;
	}

	/** Creates the directory pDirName below pParentPath and stores it under pPathKey. */
	protected void initDir(String pParentPath, String pDirName, String pPathKey) {
		File tDir = new File(pParentPath, pDirName);
		// A failed mkdirs is only logged; the key is stored anyway, so later file access fails
		// instead.
		if (tDir.isDirectory() == false && tDir.mkdirs() == false) {
			mLogger.error("cannot create directory {}", tDir);
		}
		setPath(pPathKey, tDir.getPath());
	}

	//
	// TEMPLATE
	//

	public void init(String[] pArgs) {
		// user_home is set before createUserDirectories so an override can use it.
		setPath("user_home", System.getProperty("user.home"));
		try {
			createUserDirectories();
		} catch (Exception tException) {
			// A failure is logged and startup goes on.
			mLogger.error("cannot create user directories", tException);
		}

		String tRoot = getRootDirName();
		// root must be set before data, etc and prof, which are built from it.
		setPath("root", tRoot != null ? tRoot : System.getProperty("user.dir"));
		setPath("data", getPath("root") + "data");
		setPath("etc", getPath("root") + "etc");
		setPath("prof", getPath("root") + "prof");

		// Settings load before the view and the actions, which read them.
		initConfig();
		initView();
		initActions();
		loadPlugins();
	}

	/** Gets the directory the application runs from; the working directory by default. */
	protected String getRootDirName() {
		return System.getProperty("user.dir");
	}

	protected void createUserDirectories() throws Exception {
	}

	/** Shows what the user sees while the application starts, once the settings are loaded. */
	protected void initView() {
	}

	/**
	 * Loads the settings and the profile.
	 * 
	 * @return false if the application left the loading to its subclass
	 */
	protected boolean initConfig() {
		return false;
	}

	protected void initActions() {
	}

	protected void loadPlugins() {
		FPluginManager.getManager().init();
	}

	protected abstract void buildApp();

	protected abstract void startApp();

	protected abstract void runApp();

	/** Saves a copy of the profile, from which it can be restored after a crash. */
	protected void autoBackup() {
		AppDb.backup();
	}

	/** Stops the plugins, saves the settings and ends the program. */
	public void quit() {
		FPluginManager.getManager().stopAll();
		// Only the settings are saved here, not the profile.
		AppDb.save(FAppDb.SETTINGS);
		// The JVM ends here, so nothing after quit runs.
		System.exit(0);
	}
}
