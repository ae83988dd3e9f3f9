/*
 * Builds the SWT view of a logger plugin: it lets the user pick a log file, set a filter string
 * and logging options, and drive a tape-recorder-style player that records into the file or
 * replays it line by line. createContents and createPlayer build the widgets, and one shared
 * listener routes each widget event by comparing the event's widget with the stored fields.
 * setPlayerMode is the single place where the mode changes: it stores the new mode, refreshes
 * button states through setPlayerMenus and then tells FPlayer to stop, play, record or pause.
 * Settings are stored as properties of the config node and read back during construction. Methods
 * that touch widgets from other threads go through the display's syncExec or asyncExec.
 */
package de.jallefen.plugins.logger;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FBorderView;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.ICollapsedListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Implements ICollapsedListener so it can store the collapsed state of its two groups in the
 * config node and restore it on the next creation.
 */
public class FLoggerView extends FSimpleView implements ICollapsedListener {

	FLogger					mLogger	= FLoggerFactory.getLogger(getClass());

	/**
	 * Player modes held in mPlayerMode and passed to setPlayerMenus; PLAYER_PLAY and
	 * PLAYER_FAST_FORWARD are also passed on to FPlayer.play to select the playback kind.
	 */
	private static final int	PLAYER_INIT				= -2;
	private static final int	PLAYER_DISABLED			= -1;
	private static final int	PLAYER_STOP				= 0;
	private static final int	PLAYER_PLAY				= 1;
	private static final int	PLAYER_RECORD			= 2;
	private static final int	PLAYER_PAUSE			= 3;
	private static final int	PLAYER_REVERSE			= 4;
	private static final int	PLAYER_FAST_FORWARD		= 5;
	private static final int	PLAYER_REWIND			= 6;

	/**
	 * Shared by all instances; loadImages fills the registry once, guarded by sImagesInitialized.
	 */
	private static FImageRegistry	sRegistry;
	private static boolean			sImagesInitialized	= false;

	private Button					mToolPlay, mToolReverse, mToolFastForward, mToolRewind, mToolRecord, mToolPause;
	private Button					mToolStop, mToolStepBackward, mToolStepForward, mToolGoBegin;

	private Scale					mToolSlider;

	private Button					mToolGoEnd;

	private Text					mLogTxt;
	private FPlayer					mPlayer;
	/**
	 * Holds one of the PLAYER_ constants; setPlayerMode uses it to skip repeated mode changes.
	 */
	private int						mPlayerMode;
	private Label					mFileSize, mLines;
	private Spinner					mTimeoutSpinner;
	private boolean					mFilterEnabled;
	private Button					mLogFilterButton;
	/**
	 * Cached slider value; getSliderPosition refreshes it from the Scale on the display thread
	 * before returning it.
	 */
	private int						mSliderPosition;
	/**
	 * Filter terms parsed by setFilter; an empty array means no terms.
	 */
	private String[]				mFilter					= new String[0];
	private Text					mFilterText;
	private FCompoundGroup			mPlayerGroup;
	private FCompoundGroup			mFileGroup;


	/**
	 * Constructor for FLoggerView.
	 * 
	 * @param pControl
	 * @param pSaved
	 */
	public FLoggerView(FControl pControl, FNode pSaved) {
		// The widget fields are used right after this call, so the code relies on them already
		// existing when the superclass constructor returns.
		super(pControl, pSaved, 196);
		setText("Logger");
		mPlayer = new FPlayer(this);
		setPlayerMode(PLAYER_DISABLED);

		// A stored log file path is handed to the control, and setState then reads it back to fill
		// the player, the labels and the slider.
		Object tLogFile = getConfigNode().getProperty("logfile");
		if (tLogFile != null) {
			mLogTxt.setText((String) tLogFile);
			((FLoggerControl) getControl()).setLogFile(new File(
				(String) tLogFile));
			// PLAYER_INIT selects no toggle but leaves the controls enabled, which undoes the
			// PLAYER_DISABLED state set just above.
			setPlayerMenus(PLAYER_INIT);
			setState();
		}
		// Stored values are strings; Boolean.valueOf treats anything other than "true" (ignoring
		// case) as false.
		if (getConfigNode().containsPropertyName("loggerfilter")) {
			String tLogFilter = getConfigNode().property("loggerfilter");
			mFilterText.setText(tLogFilter);
		}
		if (getConfigNode().containsPropertyName("logfilterenabled")) {
			String tLogEnabled = getConfigNode().property("logfilterenabled");
			mLogFilterButton.setSelection(Boolean.valueOf(tLogEnabled));
			setFilterEnabled(Boolean.valueOf(tLogEnabled));
		}
		// Only a newly created view has no saved node, so the plugin name and the create command
		// are written once so the view can be recreated later.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin",
				pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "logger_show");
		}
		// Pulls the application shell to the front after the view has been built.
		FSwtApp.SwtApp.getShell().forceFocus();
		FSwtApp.SwtApp.getShell().forceActive();
		setMinimumSize(160, 1);
	}

	/**
	 * The check and the set of sImagesInitialized happen inside one synchronized block, so the
	 * eleven player images are registered at most once even when several views are created at the
	 * same time.
	 */
	private static void loadImages() {
		synchronized (FBorderView.class) {
			if (sImagesInitialized)
				return;
			sImagesInitialized = true;
			// Images are looked up under the "images/logger/" folder of the application's data
			// path, using the keys that createPlayer passes to getImage.
			String tPath = FApp.App.getPath("data") + "images/logger/";
			sRegistry = FImageRegistry.getInstance();
			sRegistry.addImage("stop", tPath + "log_stop.png");
			sRegistry.addImage("rewind", tPath + "log_rewind.png");
			sRegistry.addImage("reverse", tPath + "log_reverse.png");
			sRegistry.addImage("stepbackward", tPath + "log_stepbackward.png");
			sRegistry.addImage("pause", tPath + "log_pause.png");
			sRegistry.addImage("stepforward", tPath + "log_stepforward.png");
			sRegistry.addImage("play", tPath + "log_play.png");
			sRegistry.addImage("fastforward", tPath + "log_fastforward.png");
			sRegistry.addImage("record", tPath + "log_record.png");
			sRegistry.addImage("gobegin", tPath + "log_gobegin.png");
			sRegistry.addImage("goend", tPath + "log_goend.png");
		}
	}

	/**
	 * Builds the Logging group (log file field, open button, filter field, filter toggle,
	 * timestamp and RXTX checkboxes), then the player through createPlayer. It registers one
	 * listener on all of these widgets and finally restores the collapsed state of the file group.
	 */
	@Override
	protected void createContents() {
		loadImages();
		sRegistry = FImageRegistry.getInstance();

		GridLayout tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginHeight = 3;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		GridData tGridData;

		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tGridData.widthHint = 300;

		setLayoutData(tGridData);
		setLayout(tGridLayout);

		// - Logging Group ----------------------------------------------------
		mFileGroup = new FCompoundGroup(this, SWT.NONE);
		// The view listens to its own group so that collapsing or expanding it is stored through
		// collapsed and expanded.
		mFileGroup.setText("Logging");
		mFileGroup.addListener(this);

		// - Logging File Group -----------------------------------------------
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 3;
		tGridLayout.verticalSpacing = 4;
		tGridLayout.horizontalSpacing = 0;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		mFileGroup.getCompositeExpanded().setLayout(tGridLayout);
		mFileGroup.getCompositeExpanded().setLayoutData(tGridData);

		Composite tFilePane = new Composite(mFileGroup.getCompositeExpanded(),
			SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 3;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 5;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tFilePane.setLayout(tGridLayout);
		tFilePane.setLayoutData(tGridData);

		Label tLblLogFile = new Label(tFilePane, SWT.NONE);
		tLblLogFile.setText("Log file");
		mLogTxt = new Text(tFilePane, SWT.SINGLE | SWT.BORDER);
		mLogTxt.setBackground(FColors.WHITE);
		tGridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		tGridData.widthHint = 200;
		mLogTxt.setLayoutData(tGridData);
		// Opens the file chooser through the shared listener; the button is final in effect so the
		// anonymous listener can compare against it.
		Button tBtnOpen = new Button(tFilePane, SWT.PUSH);
		tBtnOpen.setImage(new Image(getDisplay(),
			FApp.App.getPath("data") + "images/folder.png"));

		Label tLogLabel = new Label(tFilePane, SWT.NONE);
		tLogLabel.setText("Filters ");
		mFilterText = new Text(tFilePane, SWT.SINGLE | SWT.BORDER);
		tGridData = new GridData(GridData.FILL, SWT.CENTER, true, true);
		mFilterText.setLayoutData(tGridData);
		mFilterText.setBackground(FColors.WHITE);
		// A toggle button whose pressed state is the filter-enabled flag; setFilterEnabled swaps
		// its icon between the active and passive images.
		mLogFilterButton = new Button(tFilePane, SWT.TOGGLE);
		mLogFilterButton.setImage(new Image(getDisplay(), FApp.App.getPath("data")
			+ "images/filter-button_in_16_16_pas.png"));

		Composite tOptionPane = new Composite(mFileGroup.getCompositeExpanded(),
			SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tOptionPane.setLayout(tGridLayout);
		tOptionPane.setLayoutData(tGridData);
		// Defaults to checked; when a saved "logtime" value exists, it is applied to both the
		// checkbox and the control, so the control matches what is shown.
		Button tTimeButton = new Button(tOptionPane, SWT.CHECK);
		tTimeButton.setText("Add timestamp to the logged lines.");
		tTimeButton.setSelection(true);
		if (getConfigNode().containsPropertyName("logtime")) {
			String tLogEnabled = getConfigNode().property("logtime");
			tTimeButton.setSelection(Boolean.valueOf(tLogEnabled));
			((FLoggerControl) getControl()).setLogTime(Boolean.valueOf(
				tLogEnabled).booleanValue());
		} else {
			tTimeButton.setSelection(true);
		}
		// When no value is saved, only the checkbox is set to checked; the control's RXTX setting
		// is left as it is.
		Button tRxTxButton = new Button(tOptionPane, SWT.CHECK);
		tRxTxButton.setText("Log RXTX.");
		if (getConfigNode().containsPropertyName("logrxtx")) {
			String tLogEnabled = getConfigNode().property("logrxtx");
			tRxTxButton.setSelection(Boolean.valueOf(tLogEnabled));
			((FLoggerControl) getControl()).setLogRxTx(Boolean.valueOf(
				tLogEnabled).booleanValue());
		} else {
			tRxTxButton.setSelection(true);
		}
		// The player widgets must exist before the listener below is registered on them.
		createPlayer(this);

		// Dispatches by widget identity. For toggle buttons it compares the mode the button stands
		// for (was) with the button's new pressed state (will), and only switches mode when they
		// differ, so a click that matches the current mode does nothing.
		Listener tListener = new Listener() {

			public void handleEvent(Event pEvent) {
				Widget tComp = pEvent.widget;
				if (tComp == mLogFilterButton) {
					setFilterEnabled(mLogFilterButton.getSelection());
					getConfigNode().putProperty("logfilterenabled",
						mLogFilterButton.getSelection());
				}
				if (tComp == tBtnOpen) {
					openLogFile();
				}
				if (tComp == mToolPlay) {
					// Playback needs a connected control; without one the mode falls back to stop.
					if (!((FLoggerControl) getControl()).isConnected()) {
						setPlayerMode(PLAYER_STOP);
						return;
					}
					boolean was = mPlayerMode == PLAYER_PLAY;
					boolean will = mToolPlay.getSelection();
					if (was != will) {
						setPlayerMode(will ? PLAYER_PLAY : PLAYER_STOP);
					}
				} else if (tComp == mToolReverse) {
					boolean was = mPlayerMode == PLAYER_REVERSE;
					boolean will = mToolReverse.getSelection();
					if (was != will) {
						setPlayerMode(will ? PLAYER_REVERSE : PLAYER_STOP);
					}
				} else if (tComp == mToolFastForward) {
					boolean was = mPlayerMode == PLAYER_FAST_FORWARD;
					boolean will = mToolFastForward.getSelection();
					if (was != will) {
						setPlayerMode(will ? PLAYER_FAST_FORWARD : PLAYER_STOP);
					}
				} else if (tComp == mToolRewind) {
					boolean was = mPlayerMode == PLAYER_REWIND;
					boolean will = mToolRewind.getSelection();
					if (was != will) {
						setPlayerMode(will ? PLAYER_REWIND : PLAYER_STOP);
					}
				} else if (tComp == mToolRecord) {
					boolean tWas = mPlayerMode == PLAYER_RECORD;
					// Recording needs both a chosen log file and a connected control; either
					// missing shows a message and stops.
					if (mPlayer.getLogFile() == null) {
						MessageDialog.openInformation(getShell(),
							"Information", "No Log file selected !");
						setPlayerMode(PLAYER_STOP);
						return;
					}
					// The message text is shown to the user as written.
					if (!((FLoggerControl) getControl()).isConnected()) {
						MessageDialog
							.openInformation(getShell(), "Information",
								"Logger ist not connected!");
						setPlayerMode(PLAYER_STOP);
						return;
					}
					// when checked with an existing file a mask opens up to ask
					// the user what
					// he want to do
					if (!tWas
						&& mPlayer.getLogFile() != null
						&& mPlayer.getLogFile().length() > 0
						&& mPlayerMode != PLAYER_RECORD)
						showFileDialog();
					// The selection is read only after showFileDialog, because its "Other" and
					// "Abort" choices clear the record toggle, and that in turn turns logging off.
					boolean tWill = mToolRecord.getSelection();
					((FLoggerControl) getControl()).setLogging(tWill);
					if (tWas != tWill) {
						setPlayerMode(tWill ? PLAYER_RECORD : PLAYER_STOP);
					}
				} else if (tComp == mToolStop) {
					// tWas is true for any running mode; logging is switched off, the slider goes
					// back to 0, and the mode becomes PLAYER_INIT so no toggle stays pressed.
					boolean tWas = mPlayerMode == PLAYER_RECORD
						|| mPlayerMode == PLAYER_PLAY
						|| mPlayerMode == PLAYER_FAST_FORWARD
						|| mPlayerMode == PLAYER_REVERSE
						|| mPlayerMode == PLAYER_REWIND;
					mToolRecord.setSelection(tWas);
					((FLoggerControl) getControl()).setLogging(false);
					resetValues();
					setPlayerMode(PLAYER_INIT);
				} else if (tComp == mToolPause) {
					boolean tWas = mPlayerMode == PLAYER_PAUSE;
					boolean tWill = mToolPause.getSelection();
					if (tWas != tWill)
						setPlayerMode(tWill ? PLAYER_PAUSE : PLAYER_STOP);
				} else if (tComp == mToolGoBegin) {
					goBeginn();
				} else if (tComp == mToolGoEnd) {
					goEnd();
				} else if (tComp == mToolStepBackward) {
					stepBackward();
				} else if (tComp == mToolStepForward) {
					stepForward();
				} else if (tComp == tTimeButton) {
					((FLoggerControl) getControl()).setLogTime(tTimeButton
						.getSelection());
					getConfigNode().putProperty("logtime",
						tTimeButton.getSelection());
				} else if (tComp == tRxTxButton) {
					((FLoggerControl) getControl()).setLogRxTx(tRxTxButton
						.getSelection());
					getConfigNode().putProperty("logrxtx",
						tRxTxButton.getSelection());
				} else if (tComp == mFilterText) {
					setFilterEnabled(mFilterText.getText().length() > 0);
					getConfigNode().putProperty("loggerfilter",
						mFilterText.getText());
				}
			}
		};

		// Every widget shares the one listener; the filter text uses Modify instead of Selection
		// so that each keystroke updates the filter flag and the stored filter string.
		tBtnOpen.addListener(SWT.Selection, tListener);
		mToolPlay.addListener(SWT.Selection, tListener);
		mToolReverse.addListener(SWT.Selection, tListener);
		mToolFastForward.addListener(SWT.Selection, tListener);
		mToolRewind.addListener(SWT.Selection, tListener);
		mToolRecord.addListener(SWT.Selection, tListener);
		mToolStepBackward.addListener(SWT.Selection, tListener);
		mToolStepForward.addListener(SWT.Selection, tListener);
		mToolPause.addListener(SWT.Selection, tListener);
		mToolSlider.addListener(SWT.Selection, tListener);
		mToolStop.addListener(SWT.Selection, tListener);
		tTimeButton.addListener(SWT.Selection, tListener);
		mToolGoBegin.addListener(SWT.Selection, tListener);
		mToolGoEnd.addListener(SWT.Selection, tListener);
		tRxTxButton.addListener(SWT.Selection, tListener);
		mLogFilterButton.addListener(SWT.Selection, tListener);
		mFilterText.addListener(SWT.Modify, tListener);
		pack();

		// The data is treated as a String and converted to a boolean when
		// assigning the collapsed state.
		mFileGroup.setCollapsed(getConfigNode().property("filegroup:collapsed").equals(
			"1"));

		forceActive();
	}

	/**
	 * Runs synchronously on the display thread, so the slider and the cached position are zero by
	 * the time the call returns, even when it is called from another thread.
	 */
	private void resetValues() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			public void run() {
				mToolSlider.setSelection(0);
				setSliderPosition(0);
			}
		});
	}

	private void goToSliderPositon() {
		mPlayer.getTransactionLine(mToolSlider.getSelection());
		setSliderPosition(mToolSlider.getSelection() - 1);
	}

	/**
	 * Jumps to the last line: the maximum is the line count set by setState or setPlayerMode, so
	 * the player loads that line and the slider and cache both move to it.
	 */
	private void goEnd() {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			public void run() {
				mPlayer.getTransactionLine(mToolSlider.getMaximum());
				setSliderPosition(mToolSlider.getMaximum());
				mToolSlider.setSelection(mToolSlider.getMaximum());
			}
		});
	}

	private void goBeginn() {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			public void run() {
				mPlayer.getTransactionLine(1);
				mToolSlider.setSelection(1);
				setSliderPosition(0);
			}
		});

	}

	private void stepForward() {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			public void run() {
				mPlayer
					.getTransactionLine(mToolSlider.getSelection() + 1);
				mToolSlider.setSelection(mToolSlider.getSelection() + 1);
				setSliderPosition(mToolSlider.getSelection() + 1);
			}
		});
	}

	/**
	 * Asks for the line before the current selection and moves the slider back by one; the cache
	 * gets the new selection minus one.
	 */
	private void stepBackward() {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			public void run() {
				mPlayer
					.getTransactionLine(mToolSlider.getSelection() - 1);
				mToolSlider.setSelection(mToolSlider.getSelection() - 1);
				setSliderPosition(mToolSlider.getSelection() - 1);
			}
		});
	}

	/**
	 * Walks from the current selection down to 1, asking the player for each line. Each step
	 * sleeps 10 ms on the display thread, so a selection of 200 holds the runnable for about 2
	 * seconds.
	 */
	private void rewind() {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			public void run() {
				for (int i = mToolSlider.getSelection(); i > 0; i--) {
					mPlayer.getTransactionLine(i);
					try {
						Thread.sleep(10);
					} catch (InterruptedException tEx) {
						tEx.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Builds the Player group: a nine-button transport bar, a slider row with begin and end
	 * buttons, the delay spinner, and the file size and line count labels.
	 */
	private void createPlayer(Composite pParent) {
		mPlayerGroup = new FCompoundGroup(pParent, SWT.NONE);
		mPlayerGroup.setText("Player");

		GridLayout tGridLayout = new GridLayout();
		tGridLayout.numColumns = 1;
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 3;
		tGridLayout.verticalSpacing = 4;
		tGridLayout.horizontalSpacing = 0;
		// The same GridLayout instance is set both on this view and on the player group's expanded
		// composite.
		setLayout(tGridLayout);
		GridData tGridData = new GridData(GridData.FILL, GridData.FILL, true,
			true);
		mPlayerGroup.getCompositeExpanded().setLayout(tGridLayout);
		mPlayerGroup.getCompositeExpanded().setLayoutData(tGridData);

		// - Player Tool Bar - ---------------------------------------------
		Composite tPlayerPane = new Composite(mPlayerGroup.getCompositeExpanded(),
			SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 9;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tPlayerPane.setLayout(tGridLayout);
		tPlayerPane.setLayoutData(tGridData);

		// All nine transport buttons share one GridData instance, so each fills its grid cell in
		// the same way.
		mToolStop = new Button(tPlayerPane, 262152);
		mToolStop.setImage(sRegistry.getImage("stop"));
		mToolStop.setToolTipText("stop");
		mToolStop.setLayoutData(tGridData);

		mToolRewind = new Button(tPlayerPane, 262146);
		mToolRewind.setImage(sRegistry.getImage("rewind"));
		mToolRewind.setToolTipText("rewind");
		mToolRewind.setLayoutData(tGridData);

		mToolReverse = new Button(tPlayerPane, SWT.TOGGLE);
		mToolReverse.setImage(sRegistry.getImage("reverse"));
		mToolReverse.setToolTipText("reverse");
		mToolReverse.setLayoutData(tGridData);

		mToolStepBackward = new Button(tPlayerPane, SWT.PUSH);
		mToolStepBackward.setImage(sRegistry.getImage("stepbackward"));
		mToolStepBackward.setToolTipText("step backward");
		mToolStepBackward.setLayoutData(tGridData);

		mToolPause = new Button(tPlayerPane, SWT.TOGGLE);
		mToolPause.setImage(sRegistry.getImage("pause"));
		mToolPause.setToolTipText("pause");
		mToolPause.setLayoutData(tGridData);

		mToolStepForward = new Button(tPlayerPane, SWT.PUSH);
		mToolStepForward.setImage(sRegistry.getImage("stepforward"));
		mToolStepForward.setToolTipText("step foreward");
		mToolStepForward.setLayoutData(tGridData);

		mToolPlay = new Button(tPlayerPane, SWT.TOGGLE);
		mToolPlay.setImage(sRegistry.getImage("play"));
		mToolPlay.setToolTipText("play");
		mToolPlay.setLayoutData(tGridData);

		mToolFastForward = new Button(tPlayerPane, SWT.TOGGLE);
		mToolFastForward.setImage(sRegistry.getImage("fastforward"));
		mToolFastForward.setToolTipText("fast forward");
		mToolFastForward.setLayoutData(tGridData);

		mToolRecord = new Button(tPlayerPane, SWT.TOGGLE);
		mToolRecord.setImage(sRegistry.getImage("record"));
		mToolRecord.setToolTipText("record");
		mToolRecord.setLayoutData(tGridData);

		// - Slider Mask - -------------------------------------------------
		Composite tSliderPane = new Composite(mPlayerGroup.getCompositeExpanded(),
			SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 3;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tSliderPane.setLayout(tGridLayout);
		tSliderPane.setLayoutData(tGridData);

		mToolGoBegin = new Button(tSliderPane, SWT.PUSH);
		mToolGoBegin.setImage(sRegistry.getImage("gobegin"));
		mToolGoBegin.setToolTipText("go to beging");

		// The Scale's maximum is set to the file's line count elsewhere; stepping moves by 10
		// units for both arrow keys and paging.
		mToolSlider = new Scale(tSliderPane, SWT.HORIZONTAL);
		tGridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		tGridData.heightHint = 40;
		mToolSlider.setLayoutData(tGridData);
		mToolSlider.setIncrement(10);
		mToolSlider.setPageIncrement(10);
		setSliderPosition(0);

		mToolGoEnd = new Button(tSliderPane, SWT.PUSH);
		mToolGoEnd.setImage(sRegistry.getImage("goend"));
		mToolGoEnd.setToolTipText("go to end");

		// - Spinner -----------------------------------------------------------
		Composite tSpinnerPane = new Composite(mPlayerGroup.getCompositeExpanded(),
			SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 2;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 5;
		tGridLayout.verticalSpacing = 4;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tSpinnerPane.setLayout(tGridLayout);
		tSpinnerPane.setLayoutData(tGridData);
		// Delay between replayed lines, from 100 to 10000 in steps of 100, starting at 1000; each
		// change is passed straight to the player.
		mTimeoutSpinner = new Spinner(tSpinnerPane, SWT.NONE);
		mTimeoutSpinner.setMinimum(100);
		mTimeoutSpinner.setMaximum(10000);
		mTimeoutSpinner.setSelection(1000);
		mTimeoutSpinner.setIncrement(100);

		// Pressing the slider stops playback so the player does not move the slider while it is
		// being dragged; only the release jumps to the chosen line.
		Listener tMouse = new Listener() {

			public void handleEvent(Event pEvent) {
				Widget tComp = pEvent.widget;
				if (tComp == mToolSlider) {
					setPlayerMode(PLAYER_STOP);
					mPlayer.stop();
					if (pEvent.type == SWT.MouseUp)
						goToSliderPositon();
				}
			}
		};
		mToolSlider.addListener(SWT.MouseDown, tMouse);
		mToolSlider.addListener(SWT.MouseUp, tMouse);

		mTimeoutSpinner.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent pE) {
			}

			public void widgetSelected(SelectionEvent pE) {
				mPlayer.setDelay(mTimeoutSpinner.getSelection());
			}
		});

		Label tTimeOutLabel = new Label(tSpinnerPane, SWT.NONE);
		tTimeOutLabel.setText("Delay between lines");

		// - Info - --------------------------------------------------------
		Composite tLabelPane = new Composite(this, SWT.BORDER);
		tGridLayout = new GridLayout();
		tGridLayout.numColumns = 4;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		tGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tLabelPane.setLayout(tGridLayout);
		tLabelPane.setLayoutData(tGridData);

		Label tFileSize = new Label(tLabelPane, SWT.NONE);
		tFileSize.setText("File Size: ");

		mFileSize = new Label(tLabelPane, SWT.NONE);
		tGridData = new GridData(GridData.FILL, SWT.CENTER, true, true);
		tGridData.widthHint = 100;
		mFileSize.setLayoutData(tGridData);

		Label tLines = new Label(tLabelPane, SWT.NONE);
		tLines.setText("Number of Lines: ");
		mLines = new Label(tLabelPane, SWT.NONE);
		tGridData = new GridData(GridData.FILL, SWT.CENTER, true, true);
		tGridData.widthHint = 30;
		mLines.setLayoutData(tGridData);

		// Registered after the group is built, so the listener is only told about later collapse
		// or expand changes.
		mPlayerGroup.addListener(this);

		// The data is treated as a String and converted to a boolean when
		// assigning the collapsed state.
		mPlayerGroup.setCollapsed(getConfigNode().property("player:collapsed").equals(
			"1"));
	}

	/**
	 * Checks how many lines of the current opened file.
	 */
	public void updateLoggedLines() {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			// Runs later on the display thread, so the view may already be disposed by then; the
			// guard skips the label updates in that case.
			public void run() {
				if (isDisposed())
					return;
				mLines.setText(String.valueOf(mPlayer.countLine(mPlayer.getLogFile())));
				mFileSize.setText(String.valueOf(mPlayer.getLogFile().length()) + " bytes");
			}
		});
	}

	/**
	 * Controls the Element of the Player. The Element are enable and disable
	 * depending on the pMode.
	 * 
	 * @param pMode
	 */
	public void setPlayerMenus(final int pMode) {
		// Every mode except PLAYER_DISABLED enables the controls. Inside the runnable each toggle
		// is pressed only when it matches pMode, and most buttons are greyed out during play and
		// fast forward. For example, with PLAYER_PLAY the play toggle is pressed and enabled,
		// while fast forward, record and both step buttons are disabled and the slider stays
		// usable.
		final boolean tEnabled = pMode != PLAYER_DISABLED;

		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			public void run() {
				mToolPlay.setSelection(pMode == PLAYER_PLAY);
				mToolFastForward.setSelection(pMode == PLAYER_FAST_FORWARD);
				mToolReverse.setSelection(pMode == PLAYER_REVERSE);
				mToolRewind.setSelection(pMode == PLAYER_REWIND);
				mToolPause.setSelection(pMode == PLAYER_PAUSE);
				mToolRecord.setSelection(pMode == PLAYER_RECORD);

				mToolPause.setEnabled(tEnabled);
				mToolPlay.setEnabled(tEnabled && (pMode != PLAYER_FAST_FORWARD));
				mToolRecord.setEnabled(tEnabled
					&& (pMode != PLAYER_PLAY && pMode != PLAYER_FAST_FORWARD));
				mToolReverse.setEnabled(tEnabled
					&& (pMode != PLAYER_PLAY && pMode != PLAYER_FAST_FORWARD));
				mToolFastForward.setEnabled(tEnabled && (pMode != PLAYER_PLAY));
				mToolRewind.setEnabled(tEnabled
					&& (pMode != PLAYER_PLAY && pMode != PLAYER_FAST_FORWARD));
				// Stop stays usable in every enabled mode except stop itself.
				mToolStop.setEnabled((tEnabled && (pMode != PLAYER_STOP))
					|| (pMode == PLAYER_RECORD));
				mToolStepBackward.setEnabled(tEnabled
					&& (pMode != PLAYER_PLAY && pMode != PLAYER_FAST_FORWARD));
				mToolStepForward.setEnabled(tEnabled
					&& (pMode != PLAYER_PLAY && pMode != PLAYER_FAST_FORWARD));
				// While recording, the begin, slider and end controls are locked so the position
				// cannot be moved during writing.
				mToolGoBegin.setEnabled(tEnabled && (pMode != PLAYER_RECORD));
				mToolSlider.setEnabled(tEnabled && (pMode != PLAYER_RECORD));
				mToolGoEnd.setEnabled(tEnabled && (pMode != PLAYER_RECORD));

				// Set last, so rewind and reverse end up disabled in every mode no matter what the
				// lines above decided.
				mToolRewind.setEnabled(false);
				mToolReverse.setEnabled(false);
			}
		});

	}

	/**
	 * Central mode switch: it stores the mode, refreshes the buttons and then tells the player
	 * what to do.
	 */
	private void setPlayerMode(int mode) {
		// Asking again for the current mode does nothing, except for PLAYER_PLAY, which runs again
		// and recounts the lines of the file.
		if (mode == mPlayerMode && mode != PLAYER_PLAY)
			return;

		mPlayerMode = mode;
		setPlayerMenus(mPlayerMode);
		switch (mPlayerMode) {
			case PLAYER_DISABLED:
				mPlayer.stop();
				break;

			case PLAYER_INIT:
			case PLAYER_STOP:
				mPlayer.stop();
				break;

			case PLAYER_PLAY:
				// Before playback starts, the slider range is recounted so that newly written
				// lines can be reached.
				mToolSlider.setMaximum(mPlayer.countLine(mPlayer.getLogFile()));
				mPlayer.play(PLAYER_PLAY);
				break;

			case PLAYER_RECORD:
				mPlayer.record();
				break;

			case PLAYER_PAUSE:
				mPlayer.pause();
				break;

			case PLAYER_FAST_FORWARD:
				mToolSlider.setMaximum(mPlayer.countLine(mPlayer.getLogFile()));
				mPlayer.play(PLAYER_FAST_FORWARD);
				break;

			// Rewind is done by the view itself through rewind, not by the player; PLAYER_REVERSE
			// has no case, so only the buttons change for it.
			case PLAYER_REWIND:
				rewind();
				break;
		}
	}

	/**
	 * Called when recording starts on a non-empty file. It turns the chosen dialog button into an
	 * action: overwrite, append, choose another file, or abort.
	 */
	private void showFileDialog() {
		int tResponse = showQuestion("The File "
			+ mPlayer.getLogFile().getPath() + " is not empyty.");
		if (tResponse == 0) { // overwrite
			// A FileWriter opened without the append flag truncates the file, so the line count
			// and size shown afterwards are those of the emptied file.
			File tFile = new File(mPlayer.getLogFile().getPath());
			try {
				((FLoggerControl) getControl()).setWriter(new FileWriter(
					tFile.getPath()));
				mPlayer.setLogFile(tFile);
				mToolSlider.setMaximum(mPlayer.countLine(tFile));
				mFileSize.setText(tFile.length() + " bytes");
				mLines.setText(String.valueOf(mPlayer.countLine(tFile)));
				((FLoggerControl) getControl()).setAppend(true);
			} catch (IOException e) {
				MessageDialog.openError(getShell(), "Override",
					"Error occured while overriding \n" + tFile.getPath());
				return;
			}
		} else if (tResponse == 1) { // append
			((FLoggerControl) getControl()).setAppend(true);
		} else if (tResponse == 2) { // open file
			// Choosing another file ends this attempt to record; the user has to press record
			// again.
			openLogFile();
			mToolRecord.setSelection(false);
		} else if (tResponse == 3) { // abort
			System.out.println("XXXXXXXXXXXXXXX");
			// Aborting resets the mode and releases the record toggle, and the listener then reads
			// the released toggle and turns logging off.
			setPlayerMode(PLAYER_STOP);
			mToolRecord.setSelection(false);
		}
	}

	/**
	 * Returns the index of the pressed button in tButtons (0 Overwrite, 1 Append, 2 Other, 3
	 * Abort).
	 */
	private int showQuestion(String pMessage) {
		// Starts at 3 so that a disposed view or a failing dialog counts as Abort.
		int tResponse = 3;
		try {
			if (!isDisposed()) {
				String[] tButtons = { "Overwrite", "Append", "Other" , "Abort" };
				MessageDialog tDialog = new MessageDialog(getShell(),
					"Question", null, pMessage, MessageDialog.QUESTION,
					tButtons, 0);
				// The dialog is modal, so open blocks until the user picks a button.
				tResponse = tDialog.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tResponse;
	}

	/**
	 * Shows a file chooser to select the file the logged data is written to.
	 * The chooser offers the extensions *.log, *.txt and any other file.
	 */
	public void openLogFile() {
		// Opens a save-style chooser, which also allows naming a file that does not exist yet.
		FileDialog tDialog = new FileDialog(getShell(), SWT.SAVE);
		tDialog.setFilterExtensions(new String[] { "*.log", "*.txt", "*.*" });
		final String tName = tDialog.open();
		// A null or empty name means the chooser was cancelled, and nothing changes.
		if (tName == null || tName.length() == 0)
			return;
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			// Deferred to a later display cycle, so the file is applied after the current event
			// handler has returned; append mode is set before the file is handed over.
			public void run() {
				((FLoggerControl) getControl()).setAppend(true);
				File tFile = new File(tName);
				((FLoggerControl) getControl()).setLogFile(tFile);
				setState();
			}
		});
	}

	/**
	 * Pulls the log file from the control and, when there is one, spreads it into the player,
	 * slider range, labels, text field and config node, then resets to stop at position 0. With no
	 * file set, nothing changes.
	 */
	private void setState() {
		File tLogFile = ((FLoggerControl) getControl()).getLogFile();
		if (tLogFile != null) {
			mPlayer.setLogFile(tLogFile);
			mToolSlider.setMaximum(mPlayer.countLine(tLogFile));
			mFileSize.setText(tLogFile.length() + " bytes");
			mLines.setText(String.valueOf(mPlayer.countLine(tLogFile)));
			mLogTxt.setText(tLogFile.getPath());
			getConfigNode().putProperty("logfile", tLogFile.getPath());
			// Runs after the slider maximum is set, so a later play starts within the new range.
			setPlayerMode(PLAYER_STOP);
			setSliderPosition(0);
		}
	}

	/**
	 * Both link getters hand back the control's links unchanged.
	 */
	public FLink getDownLink() {
		return ((FLoggerControl) getControl()).getDownLink();
	}

	public FLink getUpLink() {
		return ((FLoggerControl) getControl()).getUpLink();
	}

	/**
	 * Resets the control's values and then redraws the view.
	 */
	@Override
	public void clear() {
		((FLoggerControl) getControl()).resetValues();
		update();
	}

	public boolean isFilterEnabled() {
		return mFilterEnabled;
	}

	/**
	 * @param pFilterEnabled
	 */
	public void setFilterEnabled(boolean pFilterEnabled) {
		// Loads a new Image for the toggle button on every call to show the active or passive
		// filter icon.
		mFilterEnabled = pFilterEnabled;
		if (pFilterEnabled) {
			mLogFilterButton.setImage(new Image(getDisplay(),
				FApp.App.getPath("data") + "images/filter-button_in_act.png"));
		} else {
			mLogFilterButton.setImage(new Image(getDisplay(),
				FApp.App.getPath("data") + "images/filter-button_in_pas.png"));
		}
	}

	/**
	 * @param pString
	 */
	public void setFilter(String pString) {
		// Blank or whitespace-only input clears the filter terms.
		if (pString.trim().equals("")) {
			mFilter = new String[0];
			return;
		}
		Vector<String> tVec = new Vector<String>();
		// StringTokenizer treats "||" as a set of delimiter characters, so a single '|' splits too
		// and empty pieces are skipped; for example, "a || b|c" yields the terms a, b and c after
		// trimming.
		StringTokenizer tTokenizer = new StringTokenizer(pString, "||");
		while (tTokenizer.hasMoreTokens()) {
			tVec.add(tTokenizer.nextToken().trim());
		}
		tVec.trimToSize();
		mFilter = tVec.toArray(new String[0]);

	}

	/**
	 * Safe to call from a worker thread: the text is re-parsed on the display thread before
	 * mFilter is returned, so the result always reflects the current field content.
	 */
	public String[] getFilter() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			public void run() {
				setFilter(mFilterText.getText());
			}
		});
		return mFilter;
	}

	/**
	 * Moves the slider synchronously on the display thread, so a calling worker thread waits until
	 * the widget is updated.
	 */
	public void setScalPosition(final int pReadPos) {

		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			public void run() {
				mToolSlider.setSelection(pReadPos);
			}
		});
	}

	/**
	 * @return the mSliderPosition
	 */
	public int getSliderPosition() {

		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			// Runs on the display thread because Scale may only be read there; syncExec makes the
			// caller wait, so the returned cache is fresh.
			public void run() {
				mSliderPosition = mToolSlider.getSelection();
			}
		});
		return mSliderPosition;
	}

	/**
	 * @param pSliderPosition the mSliderPosition to set
	 */
	public void setSliderPosition(int pSliderPosition) {
		// Changes only the cached value, not the Scale; getSliderPosition overwrites the cache
		// with the Scale's value.
		mSliderPosition = pSliderPosition;
	}

	// ***************************************************
	// ICollapsedListener
	// ***************************************************

	/**
	 * Remember the collapsed state of the group.
	 */
	@Override
	public void collapsed(FCompoundGroup pGroup) {
		// Groups are matched against the two stored groups; any other group is ignored. The stored
		// "1" is what createContents and createPlayer compare against when restoring.
		if (pGroup.equals(mPlayerGroup)) {
			getConfigNode().putProperty("player:collapsed", "1");
		} else if (pGroup.equals(mFileGroup)) {
			getConfigNode().putProperty("filegroup:collapsed", "1");
		}
	}

	/**
	 * Remember the expanded state of the group.
	 */
	@Override
	public void expanded(FCompoundGroup pGroup) {
		// Stores "0", which the restore code reads as expanded because only "1" collapses.
		if (pGroup.equals(mPlayerGroup)) {
			getConfigNode().putProperty("player:collapsed", "0");
		} else if (pGroup.equals(mFileGroup)) {
			getConfigNode().putProperty("filegroup:collapsed", "0");
		}
	}
}
