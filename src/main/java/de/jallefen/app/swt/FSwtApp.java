package de.jallefen.app.swt;

import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.ui.FSplashScreen;
import de.jallefen.view.FViewManager;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The template of an SWT application: a splash screen while it starts, a main
 * window with toolbars built from the action tree, and the event loop.
 */
public abstract class FSwtApp extends FApp {

	/** The running SWT application */
	public static FSwtApp SwtApp;

	/** Milliseconds between two backups of the profile */
	private static final int BACKUP_INTERVAL = 60000;

	private final FLogger mLogger = FLoggerFactory.getLogger(FSwtApp.class);

	private final Display mDisplay;
	private Shell mShell;
	private FSplashScreen mSplashScreen;
	private int mSplashState = 0;
	private final Map<String, ToolBar> mToolBars = new HashMap<String, ToolBar>();

	public FSwtApp() {
		super();

		SwtApp = this;
		// The thread that creates the default Display becomes the SWT UI thread.
		mDisplay = Display.getDefault();
	}

	public Display getDisplay() {
		return mDisplay;
	}

	/** Gets the main window. */
	public Shell getShell() {
		return mShell;
	}

	/** Gets the monitor chosen in the settings (appearance/monitor/number), else the primary one. */
	public Monitor getMonitor() {
		Monitor[] tMonitors = mDisplay.getMonitors();
		try {
			int tNumber = Integer.parseInt(AppDb.getSettings().property("appearance", "monitor", "number"));
			// The number is a zero-based index into getMonitors; out of range or not numeric gives
			// the primary monitor.
			if (tNumber >= 0 && tNumber < tMonitors.length) {
				return tMonitors[tNumber];
			}
		} catch (NumberFormatException tException) {
			// no monitor chosen
		}
		return mDisplay.getPrimaryMonitor();
	}

	public void setToolBar(String pNamespace, ToolBar pToolBar) {
		mToolBars.put(pNamespace, pToolBar);
	}

	public ToolBar getToolBar(String pNamespace) {
		return mToolBars.get(pNamespace);
	}

	public void updateSplashScreen(String pText) {
		if (mSplashScreen != null) {
			mSplashScreen.setLoadString(pText);
			// Each update adds 20, capped at 100, so five updates fill the bar.
			mSplashState = Math.min(mSplashState + 20, 100);
			mSplashScreen.setLoadState(mSplashState);
			// Handles pending events so the splash screen repaints while startup holds the UI
			// thread.
			while (mDisplay.readAndDispatch()) {
				// show the new state
			}
		}
	}

	//
	// TEMPLATE
	//

	@Override
	protected void initView() {
		// Needs the settings loaded, since getMonitor reads them, and the data path set.
		mSplashScreen = new FSplashScreen(getMonitor(), getVersion().getName(),
				getPath("data") + "images/splash.png", getPath("data") + "images/icons/ltrx-icon-workbench.png");
	}

	@Override
	protected void initActions() {
		FSwtActionManager.getManager().init(AppDb.getSettings().node("actions"));
		// initActions runs just before loadPlugins in init, so the text names the next step.
		updateSplashScreen("loading plugins");
	}

	@Override
	protected void buildApp() {
		// Callbacks are bound before the toolbars are built because getAction hands out only
		// actions that have callbacks.
		createShell();
		bindActions();
		createToolbar();
		createWindows();
		updateMenuAndToolbar();
	}

	/** Creates the main window; closing it quits the application. */
	protected void createShell() {
		mShell = new Shell(mDisplay, SWT.SHELL_TRIM);
		mShell.setText(getVersion().getName());
		GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.verticalSpacing = 0;
		mShell.setLayout(tLayout);
		mShell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// Closing is vetoed so quit can close the views and save before the shell is
				// disposed.
				pEvent.doit = false;
				quit();
			}
		});
	}

	protected void createToolbar() {
	}

	/** Registers the callbacks of the application's own actions. */
	protected void bindActions() {
	}

	/** Places the main window on the chosen monitor. */
	protected void createWindows() {
		mShell.setBounds(getMonitor().getClientArea());
	}

	public void updateMenuAndToolbar() {
	}

	@Override
	protected void startApp() {
		mShell.layout(true, true);
		mShell.open();
		// the windows opened while building stay above the main window
		for (Shell tShell : mShell.getShells()) {
			if (tShell.isVisible()) {
				// moveAbove(null) puts the window on top of all others.
				tShell.moveAbove(null);
			}
		}
		if (mSplashScreen != null) {
			mSplashScreen.close();
			mSplashScreen = null;
		}

		// The first backup runs 60000 ms (one minute) after start; the task reschedules itself
		// until the shell is disposed.
		mDisplay.timerExec(BACKUP_INTERVAL, new Runnable() {
			@Override
			public void run() {
				if (mShell.isDisposed() == false) {
					autoBackup();
					mDisplay.timerExec(BACKUP_INTERVAL, this);
				}
			}
		});
	}

	@Override
	protected void runApp() {
		while (mShell.isDisposed() == false) {
			try {
				if (mDisplay.readAndDispatch() == false) {
					// Sleeps until the next event when none is pending.
					mDisplay.sleep();
				}
			} catch (RuntimeException tException) {
				// a failing view must not end the application
				mLogger.error("event handling failed", tException);
			}
		}
	}

	/** Closes the views and windows, then stops the application. */
	@Override
	public void quit() {
		FViewManager.getManager().closeViews();
		// The shell may not exist yet or may already be disposed when quit runs.
		if (mShell != null && mShell.isDisposed() == false) {
			mShell.dispose();
		}
		// super.quit ends the JVM, so it comes last.
		super.quit();
	}
}
