/*
 * Shows a trimless, always-on-top startup window centred on a given monitor, holding the splash
 * image, a 0–100 progress bar and a status label. The constructor builds and opens the shell;
 * callers then report progress through setLoadString and setLoadState and finally call close to
 * dispose it. Every setLoadState call blocks the calling thread for 100 ms.
 */
package de.jallefen.ui;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;


public final class FSplashScreen {

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 2553885168556766346L;

	private FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

	private Shell mShell;

	private ProgressBar mProgressBar;
	private Label mStatus;

	private Monitor mMonitor;

	private Display mDisplay;

	private String mImagePath;

	public FSplashScreen(Monitor pMonitor, String pTitle, String pSplashImage,
			String pIcon) {
		super();

		mImagePath = pSplashImage;
		mMonitor = pMonitor;

		mDisplay = Display.getDefault();

		mShell = new Shell(mDisplay, SWT.ON_TOP);
		mShell.setText(pTitle);
		mShell.setImage(new Image(mDisplay, pIcon));



		initView();

		mShell.open();
	}

	private void initView() {


		Image tImage = null;
		Rectangle tImageSize;
		// If the image fails to load, the window falls back to 320x240 and shows no image label.
		try {
			tImage = new Image(mDisplay, mImagePath);
			tImageSize = tImage.getBounds();
		} catch (Exception e) {
			tImageSize = new Rectangle(0, 0, 320, 240);
		}

		Rectangle tMonitor = mMonitor.getBounds();
		mShell.setSize(tImageSize.width, tImageSize.height);
		// Centres on the monitor: bounds 0,0,1920,1080 with a 400x300 image give 760,390.
		mShell.setLocation(tMonitor.x + tMonitor.width / 2 - tImageSize.width
				/ 2, tMonitor.y + tMonitor.height / 2 - tImageSize.height / 2);

		mShell.setCursor(new Cursor(mDisplay, SWT.CURSOR_WAIT));

		GridLayout tLayout = new GridLayout();
		tLayout.numColumns = 1;
		mShell.setLayout(tLayout);

		if (tImage != null) {
			Label tTitle = new Label(mShell, SWT.SHADOW_IN);
			tTitle.setImage(tImage);
		}

		mProgressBar = new ProgressBar(mShell, SWT.SMOOTH | SWT.HORIZONTAL);
		GridData tGridData = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		tGridData.widthHint = tImageSize.width;
		mProgressBar.setLayoutData(tGridData);

		mProgressBar.setMinimum(0);
		mProgressBar.setMaximum(100);

		mStatus = new Label(mShell, SWT.SHADOW_IN);
		mStatus.setLayoutData(tGridData);
		mStatus.setText("Loading ...");

		// pack resizes the shell to its preferred size, which can override the size set above.
		mShell.pack();
	}

	public void setLoadString(String pLoadString) {
		mStatus.setText(pLoadString);
	}

	public void setLoadState(int pLoadState) {
		mProgressBar.setSelection(pLoadState);

		try {
			// On the UI thread no events are processed during this pause.
			Thread.sleep(100);
		} catch (Exception tException) {
			mLogger.debug(tException.getMessage());
		}
	}

	/**
	 * Clamps a fraction to 0..1 and truncates it to a percent: 0.456 gives 45, and -0.2 gives 0.
	 */
	public void setLoadState(double pLoadState) {

		if (pLoadState < 0.0) {
			mProgressBar.setSelection(0);
		} else if (pLoadState > 1.0) {
			mProgressBar.setSelection(100);
		} else {
			mProgressBar.setSelection((int) (pLoadState * 100));
		}

		try {
			Thread.sleep(100);
		} catch (Exception tException) {
			mLogger.debug(tException.getMessage());
		}
	}

	public void close() {
		mShell.dispose();
	}
}
