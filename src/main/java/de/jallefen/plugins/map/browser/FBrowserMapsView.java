/*
 * Embeds a web browser in a map view and forwards GNSS positions to JavaScript functions of a
 * local HTML map page. createContents sets the default flags, sizes the view to 600x500 and
 * creates the browser, using the Edge engine when the OS name contains "win". If construction
 * throws SWTError, mBrowser stays null and an error panel with the message is shown instead.
 * notifyPosition and showSinglePosition turn latitude and longitude into call strings run in the
 * page. createToolbar builds push and check items, and its check boxes write the follow, fit and
 * trace flags read by later calls.
 */
package de.jallefen.plugins.map.browser;

import de.jallefen.app.FApp;
import de.jallefen.object.gnss.FGNSS;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.map.FMapControl;
import de.jallefen.plugins.map.FMapView;
import de.jallefen.util.FImageRegistry;

import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FBrowserMapsView extends FMapView {

	/**
	 * Returned as-is by getWindowTitle.
	 */
	final String		mWindowTitle	= "Google Maps View";

	private Browser		mBrowser;
	private Rectangle	mSize;

	private ToolBar		mToolbar;
	/**
	 * Set to defaults in createContents and updated by the matching toolbar check box;
	 * mFollowEvents is passed to the page on each showSinglePosition call.
	 */
	private boolean		mFollowEvents;
	private boolean		mFitToMap;
	private boolean		mShowTrace;

	/**
	 * Tool items keyed by name, so toggleDebugConsole can look up the "console" item after the
	 * toolbar is built.
	 */
	private HashMap<String, ToolItem>	mToolItems;
	private FImageRegistry				mRegistry;

	public FBrowserMapsView (final FMapControl pControl, final FNode pSaved) {
		super(pControl, pSaved, 212);
	}

	@Override
	protected String getWindowTitle () {
		return (mWindowTitle);
	}

	/**
	 * Create contents of the window
	 */
	@Override
	protected void createContents () {
		// These defaults must be set before createToolbar runs, because it copies them into the
		// initial check box selections.
		mFollowEvents = true;
		mFitToMap = true;
		mShowTrace = false;
		mToolItems = new HashMap<String, ToolItem>();
		mRegistry = FImageRegistry.getInstance();

		// mSize keeps the initial size, 600x500, that is applied to the view.
		mSize = new Rectangle(0, 0, 600, 500);
		setSize(mSize.width, mSize.height);

		final GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		// The same GridData object is given to this view and to the browser, so both fill and grab
		// the available space.
		final GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(tData);
		setLayout(tLayout);

		// Replaced by the SWTError message when browser construction fails, and shown in the error
		// panel.
		String tBrowserError = "Unknown error while initializing browser engine.";
		try {
			// Lower-cased before the check, so an os.name of "Windows 11" matches and gets
			// SWT.EDGE.
			if (System.getProperty("os.name").toLowerCase().contains("win")) {
				mBrowser = new Browser(this, SWT.EDGE);
			} else {
				mBrowser = new Browser(this, SWT.NONE);
			}
			mBrowser.setLayoutData(tData);
		} catch (final SWTError e) {
			tBrowserError = e.getMessage();
			mBrowser = null;
		}
		// mBrowser is null only when the catch above ran; later calls that check for null then do
		// nothing.
		if (mBrowser == null) {
			createBrowserNotFoundErrorDialog(tBrowserError);
		} else {
			// The map page is loaded from the application's data directory.
			mBrowser.setUrl(FApp.App.getPath("data") + "html/maps/google/index.html");
		}
	}

	/**
	 * Icons are registered under fixed keys in the shared registry before the items that look them
	 * up by key are created.
	 */
	private void createToolbar () {
		String tIconDir = FApp.App.getPath("data") + "images/icons/actions/16x16/";
		FImageRegistry tRegistry = FImageRegistry.getInstance();
		tRegistry.addImage("toolitem_clear", tIconDir + "edit-clear.png");
		tRegistry.addImage("toolitem_save", tIconDir + "document-save.png");
		tRegistry.addImage("controls_start", tIconDir + "media-playback-start.png");
		tRegistry.addImage("controls_stop", tIconDir + "media-playback-stop.png");
		tRegistry.addImage("controls_record", tIconDir + "media-record.png");
		tRegistry.addImage("controls_bug", tIconDir + "bug.png");

		mToolbar = new ToolBar(this, SWT.FLAT);
		mToolItems.put("console", new ToolItem(mToolbar, SWT.CHECK));
		mToolItems.get("console").setImage(tRegistry.getImage("controls_bug"));
		mToolItems.get("console").setToolTipText("Show JavaScript/CSS debug console");
		mToolItems.get("console").addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (final SelectionEvent tEvent) {
				toggleDebugConsole();
			}
			@Override
			public void widgetDefaultSelected (final SelectionEvent e) {
			}
		});
		new ToolItem(mToolbar, SWT.SEPARATOR);
		mToolItems.put("clear", new ToolItem(mToolbar, SWT.PUSH));
		mToolItems.get("clear").setImage(tRegistry.getImage("toolitem_clear"));
		mToolItems.get("clear").setToolTipText("Clear map and recorded data");
		mToolItems.put("save", new ToolItem(mToolbar, SWT.PUSH));
		mToolItems.get("save").setImage(tRegistry.getImage("toolitem_save"));
		mToolItems.get("save").setToolTipText("Save and export data to file");
		new ToolItem(mToolbar, SWT.SEPARATOR);
		mToolItems.put("play", new ToolItem(mToolbar, SWT.CHECK));
		mToolItems.get("play").setImage(tRegistry.getImage("controls_start"));
		mToolItems.get("play").setToolTipText("Play current record data");
		// The play item starts out checked.
		mToolItems.get("play").setSelection(true);
		mToolItems.put("stop", new ToolItem(mToolbar, SWT.PUSH));
		mToolItems.get("stop").setImage(tRegistry.getImage("controls_stop"));
		mToolItems.get("stop").setToolTipText("Stop play or record");
		new ToolItem(mToolbar, SWT.SEPARATOR);
		final Button tFollowChbx = new Button(mToolbar, SWT.CHECK);
		tFollowChbx.setText("Follow Events");
		// The button is packed first so that its size is known when the hosting separator's width
		// is set below.
		tFollowChbx.pack();
		tFollowChbx.setSelection(mFollowEvents);
		tFollowChbx.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (final SelectionEvent tEvent) {
				mFollowEvents = tFollowChbx.getSelection();
			}
			@Override
			public void widgetDefaultSelected (final SelectionEvent e) {
			}
		});
		// A separator tool item hosts the check box as its control; its width is set to the packed
		// button width so the box fits.
		final ToolItem tFollowSep = new ToolItem(mToolbar, SWT.SEPARATOR);
		tFollowSep.setWidth(tFollowChbx.getSize().x);
		tFollowSep.setControl(tFollowChbx);
		final Button tFitMapChbx = new Button(mToolbar, SWT.CHECK);
		tFitMapChbx.setText("Fit Map");
		tFitMapChbx.pack();
		tFitMapChbx.setSelection(mFitToMap);
		tFitMapChbx.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (final SelectionEvent tEvent) {
				mFitToMap = tFitMapChbx.getSelection();
			}
			@Override
			public void widgetDefaultSelected (final SelectionEvent e) {
			}
		});
		final ToolItem tFitMapSep = new ToolItem(mToolbar, SWT.SEPARATOR);
		tFitMapSep.setWidth(tFitMapChbx.getSize().x);
		tFitMapSep.setControl(tFitMapChbx);
		final Button tTraceChbx = new Button(mToolbar, SWT.CHECK);
		tTraceChbx.setText("Show Trace");
		tTraceChbx.pack();
		tTraceChbx.setSelection(mShowTrace);
		tTraceChbx.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected (final SelectionEvent tEvent) {
				mShowTrace = tTraceChbx.getSelection();
			}
			@Override
			public void widgetDefaultSelected (final SelectionEvent e) {
			}
		});
		final ToolItem tTraceSep = new ToolItem(mToolbar, SWT.SEPARATOR);
		tTraceSep.setWidth(tTraceChbx.getSize().x);
		tTraceSep.setControl(tTraceChbx);
		mToolbar.pack();
	}

	/**
	 * Builds a two-column panel in place of the browser: the system error icon spans two rows on
	 * the left, with the message label and a help link to its right. The view is packed afterwards
	 * to fit the panel.
	 */
	private void createBrowserNotFoundErrorDialog (final String pBrowserError) {
		final Composite tError = new Composite(this, 4);
		final GridLayout tErrorLayout = new GridLayout(2, false);
		tErrorLayout.horizontalSpacing = 12;
		tErrorLayout.marginBottom = 12;
		tErrorLayout.marginWidth = 12;
		tError.setLayout(tErrorLayout);
		tError.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Label tErrorImage = new Label(tError, 4);
		final GridData tErrorImageGridData = new GridData();
		tErrorImageGridData.verticalSpan = 2;
		tErrorImageGridData.verticalAlignment = SWT.TOP;
		tErrorImage.setLayoutData(tErrorImageGridData);
		tErrorImage.setImage(getDisplay().getSystemImage(SWT.ICON_ERROR));

		new Label(tError, 4).setText("Could not instantiate Browser:\n" + pBrowserError);
		new Link(tError, 4).setText("Please visit\n<A>http://developer.mozilla.org/en/docs/XULRunner</A>");

		// The toolbar exists only if createToolbar has run.
		if (mToolbar != null) {
			mToolbar.setVisible(false);
		}
		pack();
	}

	@Override
	public void notifyPosition (final FGNSS pFGNSS) {
		// Without a browser, position updates are dropped silently.
		if (mBrowser == null) {
			return;
		}
		// For latitude 48.1 and longitude 11.5 this yields "{lat: 48.1, lng: 11.5}", so the page
		// runs updatePosition({lat: 48.1, lng: 11.5}).
		final String tJavaScriptCall = "{lat: " + pFGNSS.mLatDeg + ", lng: " + pFGNSS.mLongDeg + "}";
		mBrowser.execute("updatePosition(" + tJavaScriptCall + ")");
	}

	public void hideInvalidPosition () {
		// Asks the page to clear its invalid-position markers.
		mBrowser.execute("resetInvalidMarkers()");
	}

	public void showInvalidPosition () {
	}

	@Override
	public void showTrace (final List<FGNSS> gprmcList) {
	}

	@Override
	protected void showMultiPositions (final List<FGNSS> pGprmcList) {
	}

	@Override
	protected void showSinglePosition (final FGNSS pFGNSS) {
		// With latitude 48.1, longitude 11.5 and follow on, this runs showSinglePosition( 48.1,
		// 11.5, true ) in the page.
		mBrowser.execute("showSinglePosition( " + pFGNSS.mLatDeg + ", " + pFGNSS.mLongDeg + ", " + mFollowEvents + " )");
	}

	public void toggleDebugConsole () {
		// Reads the checked state of the "console" tool item.
		if (mToolItems.get("console").getSelection()) {
			// TODO show debug console
		}
	}

}
