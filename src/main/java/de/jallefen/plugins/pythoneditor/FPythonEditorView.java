package de.jallefen.plugins.pythoneditor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.plugins.editor.FCommandHandlerModule;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.ui.swt.FMessageBox;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FImageRegistry;
import de.jallefen.util.FLineStyler;
import de.jallefen.util.FUtil;
import de.jallefen.view.dialogs.FAutoCompletionEditor;
import de.jallefen.view.widgets.FBorderView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.mina.core.buffer.IoBuffer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;

/**
 * This class handles the Editor view
 * 
 * 
 */
public class FPythonEditorView extends FBorderView implements FDataConsumer,
		ExtendedModifyListener, TextChangeListener, MouseTrackListener {

	private static final long serialVersionUID = -6398246931274944967L;
	public ToolItem mLoad;
	private String mFilePath;
	private int mEditors;
	FLogger mLogger =  FLoggerFactory.getLogger(getClass());
	private int mNextEditor;
	private StyledText mStyledText;
	public CTabFolder mTabFolder;
	int mApplyPauseCounter;
	private FLineStyler mStyler;
	public static final Color YELLOW = ((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);
	private ArrayList<CTabItem> mItems = new ArrayList<CTabItem>();
	private boolean mComment = false;
	public File mFile;
	private int mPos;
	boolean mID = true;
	private Composite mComposite;
	public boolean mRunning;
	public Thread mRun;
	private ToolItem mNewTab;
	private ToolItem mOpen;
	private ToolItem mReadAll;
	private ToolItem mClear;
	private ToolItem mSave;
	private ToolItem mSaveAs;
	private ToolItem mCut;
	private ToolItem mCopy;
	private ToolItem mPaste;
	boolean mReadConfig = false;

	public String mRevisionName;
	private int mDelay;
	private int mOffset;
	private boolean mEnableScript;
	private boolean mRunScript;

	private StyledText mRunningStyledText;
	private static boolean sImagesInitialized = false;
	FFindReplaceView mReplace = new FFindReplaceView(getComposite());
	private int mNum = 0;
	private Thread mLoopRun;
	
	private static FImageRegistry tRegistry;
	private final Image mImage;
	public static String mEditorResponse;
	private FileDialog mDialog;
	private Color mStandard;
	private String mCommand;
	private ToolItem mHelp;
	private SashForm mSash;
	private FAutoCompletionEditor mPane;
	private Color mGRAY;
	private Color mYELLOW;
	private int mFileSize;
	private ToolItem mRead;

	/**
	 * This method initializes the Editor view.
	 * 
	 * @param pControl
	 *            The view's control.
	 * @param pSaved
	 *            The view's properties store.
	 */
	public FPythonEditorView(FControl pControl, FNode pSaved) {
		super(pControl, "Python Editor", pSaved, SWT.SHELL_TRIM);

		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "pythoneditor_show");
			setSize(460, 600);
		}

		mImage = new Image(
				((FSwtApp) FApp.App).getDisplay(),
				FApp.App.getPath("data") + "images/e_forward.gif");

		mGRAY = FColors.GRAY;
		mYELLOW = FColors.YELLOW;

		ArrayList<String> tEnter = new ArrayList<String>();

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {

				mNextEditor = 0;
			}
		});

	}

	private static void loadImages() {
		synchronized (FBorderView.class) {
			if (sImagesInitialized) {
				return;
			}

			sImagesInitialized = true;

			String tPath = null;
			tPath = FApp.App.getPath("data") + "images/";

			tRegistry = FImageRegistry.getInstance();
			tRegistry.addImage("new_editor", tPath + "new_no.png");
			tRegistry.addImage("open_file", tPath + "open_no.png");
			tRegistry.addImage("send_config", tPath + "upload_no.png");
			tRegistry.addImage("read_user", tPath + "user_download_no.png");
			tRegistry.addImage("read_all", tPath + "download_no.png");
			tRegistry.addImage("clear", tPath + "delete_no.png");
			tRegistry.addImage("save", tPath + "save_no.png");
			tRegistry.addImage("save_as", tPath + "save_as_no.png");
			tRegistry.addImage("cut", tPath + "cut_no.png");
			tRegistry.addImage("copy", tPath + "copy_no.png");
			tRegistry.addImage("paste", tPath + "paste_no.png");
			tRegistry.addImage("undo", tPath + "undo_no.png");
			tRegistry.addImage("redo", tPath + "redo_no.png");
			tRegistry.addImage("stop_loading", tPath + "stop_upload_not.png");
			
			tRegistry.addImage("new_editor_act", tPath + "new_act.png");
			tRegistry.addImage("open_file_act", tPath + "open_act.png");
			tRegistry.addImage("send_config_act", tPath + "upload_act.png");
			tRegistry.addImage("read_user_act", tPath + "user_download_act.png");
			tRegistry.addImage("read_all_act", tPath + "download_act.png");
			tRegistry.addImage("clear_act", tPath + "delete_act.png");
			tRegistry.addImage("save_act", tPath + "save_act.png");
			tRegistry.addImage("save_as_act", tPath + "save_as_act.png");
			tRegistry.addImage("cut_act", tPath + "cut_act.png");
			tRegistry.addImage("copy_act", tPath + "copy_act.png");
			tRegistry.addImage("paste_act", tPath + "paste_act.png");
			tRegistry.addImage("undo_act", tPath + "undo_act.png");
			tRegistry.addImage("redo_act", tPath + "redo_act.png");
			tRegistry.addImage("stop_loading_act", tPath + "stop_upload_act.png");
			
			tRegistry.addImage("color_no", tPath + "color_no.png");
			tRegistry.addImage("color_act", tPath + "color_act.png");
			tRegistry.addImage("help_no", tPath + "help_no.png");
			tRegistry.addImage("help_act", tPath + "help_act.png");
		}
	}	
	@Override
	protected void createContents() {
		loadImages();
		
		tRegistry = FImageRegistry.getInstance();
		super.createContents();

		Composite tComposite = (Composite) getComposite();
		mDialog = new FileDialog(getComposite().getShell(), SWT.OPEN);

		GridLayout tGrid = new GridLayout();

		tGrid.marginWidth = 1;
		tGrid.marginHeight = 1;
		tGrid.marginLeft = 0;
		tGrid.marginTop = 0;
		tGrid.marginRight = 0;
		tGrid.marginBottom = 0;
		tComposite.setLayout(tGrid);

		GridData tGridData = new GridData();
		tGridData.horizontalAlignment = GridData.FILL;
		tGridData.grabExcessHorizontalSpace = true;
		tGridData.verticalAlignment = GridData.FILL;
		tGridData.grabExcessVerticalSpace = true;
		tComposite.setLayoutData(tGridData);

		final ToolBar tToolbar = new ToolBar(tComposite, SWT.FLAT);

		mNewTab = new ToolItem(tToolbar, SWT.PUSH);
		mNewTab.setToolTipText("Open new editor");
		mNewTab.setData("new_tab");
		mNewTab.setImage(tRegistry.getImage("new_editor"));
		mNewTab.setHotImage(tRegistry.getImage("new_editor_act"));

		mOpen = new ToolItem(tToolbar, SWT.PUSH);
		mOpen.setToolTipText("Open configuration file");
		mOpen.setImage(tRegistry.getImage("open_file"));
		mOpen.setHotImage(tRegistry.getImage("open_file_act"));

		mLoad = new ToolItem(tToolbar, SWT.PUSH);
		mLoad.setImage(tRegistry.getImage("send_config"));
		mLoad.setToolTipText("Start sending script");
		mLoad.setHotImage(tRegistry.getImage("send_config_act"));

		mRead = new ToolItem(tToolbar, SWT.PUSH);
		mRead.setImage(tRegistry.getImage("read_user"));
		mRead.setToolTipText("Show the list of scripts saved");
		mRead.setHotImage(tRegistry.getImage("read_user_act"));
		
		mReadAll = new ToolItem(tToolbar, SWT.PUSH);
		mReadAll.setToolTipText("Read script ?");
		mReadAll.setImage(tRegistry.getImage("read_all"));
		mReadAll.setHotImage(tRegistry.getImage("read_all_act"));

		mClear = new ToolItem(tToolbar, SWT.PUSH);
		mClear.setToolTipText("Clear the current editor");
		mClear.setImage(tRegistry.getImage("clear"));
		mClear.setHotImage(tRegistry.getImage("clear_act"));

		mSave = new ToolItem(tToolbar, SWT.PUSH);
		mSave.setToolTipText("Save current editor content");
		mSave.setImage(tRegistry.getImage("save"));
		mSave.setHotImage(tRegistry.getImage("save_act"));

		mSaveAs = new ToolItem(tToolbar, SWT.PUSH);
		mSaveAs.setToolTipText("Save current editor content as...");
		mSaveAs.setImage(tRegistry.getImage("save_as"));
		mSaveAs.setHotImage(tRegistry.getImage("save_as_act"));

		mCut = new ToolItem(tToolbar, SWT.PUSH);
		mCut.setToolTipText("Cut selection");
		mCut.setImage(tRegistry.getImage("cut"));
		mCut.setHotImage(tRegistry.getImage("cut_act"));

		mCopy = new ToolItem(tToolbar, SWT.PUSH);
		mCopy.setToolTipText("Copy selection");
		mCopy.setImage(tRegistry.getImage("copy"));
		mCopy.setHotImage(tRegistry.getImage("copy_act"));

		mPaste = new ToolItem(tToolbar, SWT.PUSH);
		mPaste.setToolTipText("Paste");
		mPaste.setImage(tRegistry.getImage("paste"));
		mPaste.setHotImage(tRegistry.getImage("paste_act"));
		
		mHelp = new ToolItem(tToolbar, SWT.PUSH);
		mHelp.setToolTipText("Help for BeanShell Scripting");
		mHelp.setImage(tRegistry.getImage("help_no"));		
		mHelp.setHotImage(tRegistry.getImage("help_act"));

		tToolbar.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {

				tToolbar.dispose();
			}
		});
		final Listener toolbarListener = new Listener() {

			@Override
			public void handleEvent(Event event) {

				ToolItem tToolItem = (ToolItem) event.widget;

				if (tToolItem == mNewTab) {

					addNewTab();
				}
				if (tToolItem == mHelp) {
					if (mPane != null) mPane.openHelp();
				} else if (tToolItem == mOpen) {
					openFile();
				}
				else if (tToolItem == mLoad) {
					if (isConnected()) {
						if (mTabFolder.getSelection() != null) {
							startLoading((StyledText) mTabFolder.getSelection()
									.getControl());
						}
					} else {
						showNotConnectedDialog();
					}
					if (mRunning) {
						mLoad.setImage(tRegistry.getImage("stop_loading"));
						mLoad.setHotImage(tRegistry.getImage("stop_loading_act"));
						mLoad.setToolTipText("Stop sending configuration");
						disableButtons();
					} else {
						mLoad.setImage(tRegistry.getImage("send_config"));
						mLoad.setHotImage(tRegistry.getImage("send_config_act"));
						mLoad.setToolTipText("Start sending configuration");
						enableButtons();
					}
				} else if (tToolItem == mRead) {
					showScriptList();
				}else if (tToolItem == mReadAll) {
					if (tToolItem == mReadAll) {
						mReadConfig = true;
					}
					if (mTabFolder.getItemCount() == 0) {
						addNewTab();
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
					} else if (mTabFolder == null) {
						addNewTab();
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
					} else if (mTabFolder.getSelection() == null) {
						addNewTab();
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
					}
					
					if (mRunningStyledText == null) {
						addNewTab();
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
					}  else if (mTabFolder == null) {
						addNewTab();
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
					} else if (mTabFolder.getSelection() == null) {
						addNewTab();
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
					}
					if (!mRunningStyledText.getText().equals("")) {
						if (isConnected()) {
							addNewTab();
							readConfig();
						} else {
							showNotConnectedDialog();
						}
					} else {
						if (isConnected()) {
							readConfig();
						} else {
							showNotConnectedDialog();
						}
					}

				} else if (tToolItem == mClear) {
					if (mTabFolder.getSelection()!=null) {
						StyledText tEditor = (StyledText) mTabFolder.getSelection().getControl();
						clear(tEditor);
					}
				} else if (tToolItem == mSave) {			
					if (mTabFolder.getSelection() != null) {
						StyledText tEditor = (StyledText) mTabFolder.getSelection().getControl();
						save(tEditor);
					}
				} else if (tToolItem == mSaveAs) {
					if (mTabFolder.getSelection() != null) {
						StyledText tEditor = (StyledText) mTabFolder.getSelection().getControl();				
						saveAs(tEditor);
					}
				} else if (tToolItem == mCut) {
					doCut();
				} else if (tToolItem == mCopy) {
					doCopy();
				} else if (tToolItem == mPaste) {
					doPaste();
				}
			}
		};

		mNewTab.addListener(SWT.Selection, toolbarListener);
		mOpen.addListener(SWT.Selection, toolbarListener);
		mLoad.addListener(SWT.Selection, toolbarListener);
		mReadAll.addListener(SWT.Selection, toolbarListener);
		mRead.addListener(SWT.Selection, toolbarListener);
		mClear.addListener(SWT.Selection, toolbarListener);
		mSave.addListener(SWT.Selection, toolbarListener);
		mSaveAs.addListener(SWT.Selection, toolbarListener);
		mCut.addListener(SWT.Selection, toolbarListener);
		mCopy.addListener(SWT.Selection, toolbarListener);
		mPaste.addListener(SWT.Selection, toolbarListener);
		mHelp.addListener(SWT.Selection, toolbarListener);
		
		mSash = new SashForm(tComposite, SWT.VERTICAL | SWT.BORDER);

		GridData tData = new GridData(GridData.FILL, GridData.FILL, true, true);
		mSash.setLayoutData(tData);

		mTabFolder = new CTabFolder(mSash, SWT.MULTI | SWT.CLOSE);
		mTabFolder.setSimple(false);
		mTabFolder.setUnselectedImageVisible(false);
		mTabFolder.setUnselectedCloseVisible(true);
		mTabFolder.setLayoutData(tGridData);
		mTabFolder.setSelection(0);
		mTabFolder.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {


				File tFile = (File) ((FPythonEditorControl) getControl()).getFileList().get(
						mTabFolder.getItem(mTabFolder.getSelectionIndex()));

				if (tFile == null) {

					return;
				}

				String tExtension = FFileUtils.parseFileExtention(tFile
						.getPath());

				if (tExtension.toLowerCase().endsWith("conf")) {

					removeScriptPane((StyledText) mTabFolder.getSelection()
							.getControl());
					mPane = null;
					return;
				}

				String tSource = new String("source(\"" + tFile.getPath() + '"'
						+ ");");
				String tSoutcePath = FUtil.replace(tSource,
						System.getProperty("file.separator"), "/");

				if (tExtension.toLowerCase().endsWith("bsh")) {

					if (mPane == null || mPane.isDisposed()) {

						addScriptPane((StyledText) mTabFolder.getSelection()
								.getControl());
						mPane.setLineCommand(tSoutcePath);
					}
				}

				mTabFolder.update();
			}
		});
		mTabFolder.setMinimizeVisible(true);
		mTabFolder.setMaximizeVisible(true);

		mTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {

			public void minimize(CTabFolderEvent event) {

				mTabFolder.setMinimized(true);
				mTabFolder.setLayoutData(new GridData(GridData.FILL,
						GridData.FILL, true, true));
				FPythonEditorView.this.layout(true);
			}

			public void maximize(CTabFolderEvent event) {

				mTabFolder.setMaximized(true);
				mTabFolder.setLayoutData(new GridData(GridData.FILL,
						GridData.FILL, true, true));
				FPythonEditorView.this.layout(true);
			}

			public void restore(CTabFolderEvent event) {

				mTabFolder.setMinimized(false);
				mTabFolder.setMaximized(false);
				mTabFolder.setLayoutData(new GridData(GridData.FILL,
						GridData.FILL, true, true));
				FPythonEditorView.this.layout(true);
			}
		});

		Composite tHorizontal2 = new Composite(tComposite, SWT.NONE);
		tData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		tHorizontal2.setLayoutData(tData);

		GridLayout tLayout = new GridLayout();
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.marginTop = 3;
		tLayout.horizontalSpacing = 5;
		tLayout.verticalSpacing = 0;
		tLayout.numColumns = 2;
		tHorizontal2.setLayout(tLayout);

		ArrayList<String> tEnter = new ArrayList<String>();

		mItems = new ArrayList<CTabItem>();

		createStausBar();

		setFilterPath(FApp.App.getPath("data") + "device_configuration");

		if (getConfigNode().containsPropertyName("editors")) {

			mEditors = Integer.parseInt(getConfigNode().property("editors"));

			for (int i = 0; i < mEditors; i++) {

				if (getConfigNode().containsPropertyName("files " + i)) {

					mFilePath = getConfigNode().property("files " + i);
					mFile = new File(mFilePath);

					if (mFile.exists()) {

						setFilterPath(mFilePath);
						addNewTab();

						setTabTitle();

						((FPythonEditorControl) getControl()).getFileList().put(
								mTabFolder.getItem(mTabFolder
										.getSelectionIndex()), mFile);
					}
				}
			}
		} else {

			addNewTab();
			setFilterPath(FApp.App.getPath("data") + "device_configuration");
		}

		mFilePath = getConfigNode().property("lastopendfile");

		if (mFilePath != null) {

			setFilterPath(mFilePath);
		}

		pack();
	}

	
	public void downLinkSend(String pString) {

		try {

			((FPythonEditorControl) getControl()).getConfigModule().parseAsciiData(pString);
			((FPythonEditorControl) getControl()).getUpSeparator().send(pString);

		} catch (IOException tEx) {

			mLogger.error("Exception occured {}", tEx);
		}
	}

	public void upLinkSend(String pString) {

		try {

			((FPythonEditorControl) getControl()).getDownSeparator().send(pString);

		} catch (Exception tEx) {

			mLogger.error("Exception occured {}", tEx);
		}
	}

	public int getEditorCount() {

		return mEditors;
	}

	private void setTabTitle() {

		String tTextString = "";
		mFile = new File(mFilePath);

		if (mFile.exists()) {

			try {

				FileInputStream tStream = new FileInputStream(mFile.getPath());

				try {

					Reader tIn = new BufferedReader(new InputStreamReader(
							tStream));
					char[] tReadBuffer = new char[2048];
					StringBuffer tBuffer = new StringBuffer((int) mFile
							.length());
					int n;

					String tTitel = FFileUtils.parseFileName(mFile.getPath());

					setTabTitle(tTitel);

					while ((n = tIn.read(tReadBuffer)) > 0) {

						tBuffer.append(tReadBuffer, 0, n);
					}

					tTextString = tBuffer.toString();
					tStream.close();

				} catch (IOException e) {

					FMessageBox tBox = new FMessageBox(
							((FSwtApp) FApp.App).getMonitor(),
							getShell(), SWT.ICON_ERROR);
					tBox.setMessage("Error reading file:\n" + mFilePath);
					tBox.open();
					return;
				}
			} catch (FileNotFoundException e) {

				FMessageBox tBox = new FMessageBox(
						((FSwtApp) FApp.App).getMonitor(), getShell(),
						SWT.ICON_ERROR);
				tBox.setMessage("File not found:\n" + mFilePath);
				tBox.open();
				return;
			}

			StyledText tEditor = (StyledText) mTabFolder.getSelection()
					.getControl();

			setText(tEditor, tTextString);

			String tExtension = FFileUtils.parseFileExtention(mFile.getPath());

			if (tExtension.toLowerCase().endsWith("bsh")) {

				addScriptPane(tEditor);
			}
		}
	}
	
	public void actionPerformed(FSwtAction pAction) {

	}

	private void enableAll() {

		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				mLoad.setEnabled(true);

				if (!getComposite().isDisposed()) {

					enableButtons();
				}
			}
		});
	}

	public void setTimeout() {
	}

	private void disableAll() {

		if (!getComposite().isDisposed()) {

			disableButtons();

			try {

				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {

						mLoad.setEnabled(false);
					}
				});

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	private void enableButtons() {

		if (!getComposite().isDisposed()) {

			try {

				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {

						mNewTab.setEnabled(true);
						mOpen.setEnabled(true);
						mReadAll.setEnabled(true);
						mClear.setEnabled(true);
						mSave.setEnabled(true);
						mSaveAs.setEnabled(true);
						mCut.setEnabled(true);
						mCopy.setEnabled(true);
						mPaste.setEnabled(true);

					}
				});

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	private void disableButtons() {

		if (!getComposite().isDisposed()) {

			try {

				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {

						mNewTab.setEnabled(false);
						mOpen.setEnabled(false);
						mReadAll.setEnabled(false);
						mClear.setEnabled(false);
						mSave.setEnabled(false);
						mSaveAs.setEnabled(false);
						mCut.setEnabled(false);
						mCopy.setEnabled(false);
						mPaste.setEnabled(false);
					}
				});

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	private void createStausBar() {

		

		GridData tData = new GridData(GridData.FILL,
				GridData.CENTER, true, false);
		GridLayout tLayout = new GridLayout();
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.horizontalSpacing = 5;
		tLayout.verticalSpacing = 0;
		tLayout.numColumns = 12;

		mComposite = new Composite(getComposite(), SWT.NONE);
		mComposite.setBackground(getComposite().getBackground());
		mComposite.setLayoutData(tData);
		mComposite.setLayout(tLayout);		
		final Label tDelayLabel = new Label(mComposite, SWT.NONE);
		tDelayLabel.setText("Delay ");
		final Spinner tDelaySpinner = new Spinner(mComposite, SWT.BORDER);
		tDelaySpinner.setMaximum(10000000);
		if (getConfigNode().containsPropertyName("delay")) {
			tDelaySpinner.setSelection(Integer.parseInt(getConfigNode().property(
					"delay")));
		} else {
			tDelaySpinner.setSelection(100);
		}
		tDelaySpinner.setMinimum(0);
		tDelaySpinner.setIncrement(100);
		mDelay = tDelaySpinner.getSelection();
		tDelaySpinner.setToolTipText("Time to wait for responce");
		
		final Button tEnableButton   = new Button(mComposite,SWT.CHECK);
		tEnableButton.setText("Enable Script");
		tEnableButton.setSelection(!"false".equals(getConfigNode().property("scriptenabled")));
		setEnableScript(tEnableButton.getSelection());

		final Button tRunButton   = new Button(mComposite,SWT.CHECK);
		tRunButton.setText("Run Script");
		tRunButton.setSelection(!"false".equals(getConfigNode().property("scriptrun")));
		setRunScript(tRunButton.getSelection());
		
		Listener tListener = new Listener() {

			@Override
			public void handleEvent(Event arg0) {

				if (arg0.widget == tDelaySpinner) {
					mDelay = tDelaySpinner.getSelection();
					getConfigNode().putProperty("delay", mDelay);
				}
				if (arg0.widget == tEnableButton) {
					setEnableScript(tEnableButton.getSelection());
					getConfigNode().putProperty("scriptenabled", tEnableButton.getSelection());
				}
				if (arg0.widget == tRunButton) {
					setRunScript(tRunButton.getSelection());
					getConfigNode().putProperty("scriptrun", tRunButton.getSelection());
				}
			}
		};

		tDelaySpinner.addListener(SWT.Selection, tListener);
		tEnableButton.addListener(SWT.Selection, tListener);
		tRunButton.addListener(SWT.Selection, tListener);
		mNum = getEditorCount();
	}

	public void removeScriptPane(StyledText pEditor) {

		if (mPane != null) {

			removeLineStylerListener(pEditor);
			scannComment(pEditor);
			mPane.dispose();
			mSash.layout();
		}
	}

	public void addScriptPane(StyledText pEditor) {

		if (mPane != null) {

			return;
		}

		// created here: a restored .bsh tab comes before the constructor's end
		if (mStyler == null) mStyler = new FLineStyler();
		mPane = new FAutoCompletionEditor(mSash);
		mPane.addLineStylerListener(mStyler);
		addLineStylerListener(pEditor);
		mSash.layout();
	}

	private void showNotConnectedDialog() {

		try {

			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					MessageDialog.openInformation(getShell(), "Information",
							"Editor is not connected. please check connections");
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private boolean isConnected() {

		if (((FPythonEditorControl) getControl()).getLinkFilter().getDownLink()
				.getAttachedLinks().size() > 0) {

			return true;
		}

		return false;
	}

	public void setFilterPath(String pFilePath) {

		if (pFilePath == null) {

			return;
		}

		mDialog.setFilterPath(pFilePath);
	}

	public void openFile() {

		mDialog.setFilterExtensions(new String[] { "*.py", "*.conf", "*.txt",
				"*.*" });

		String tName = mDialog.open();

		if (tName == null || tName.length() == 0) {

			return;
		}

		addNewTab();

		String tTextString;

		try {

			mFile = new File(tName);
			getConfigNode().putProperty("lastopendfile", mFile.getPath());
			FileInputStream tStream = new FileInputStream(mFile.getPath());
			try {

				Reader tIn = new BufferedReader(new InputStreamReader(tStream));
				char[] tReadBuffer = new char[2048];
				StringBuffer tBuffer = new StringBuffer((int) mFile.length());
				int n;

				while ((n = tIn.read(tReadBuffer)) > 0) {

					tBuffer.append(tReadBuffer, 0, n);
				}

				tTextString = tBuffer.toString();
				tStream.close();

				setTabTitle(mFile);

				getConfigNode().putProperty(
						"files " + mTabFolder.getSelectionIndex(),
						mFile.getPath());
				getConfigNode().putProperty("editors", mTabFolder.getItemCount());

				((FPythonEditorControl) getControl()).getFileList().put(
						mTabFolder.getItem(mTabFolder.getSelectionIndex()),
						mFile);

			} catch (IOException e) {

				MessageDialog.openError(getShell(), "Error",
						"Error reading file:\n" + tName);
				return;
			}
		} catch (FileNotFoundException e) {

			MessageDialog.openError(getShell(), "Error", "File not found:\n"
					+ tName);
			return;
		}

		mRunningStyledText.setText(tTextString);
	}

	private void setFileSize(int pLength) {

		mFileSize = pLength;
	}

	private int getFileSize() {

		return mFileSize;
	}

	public void setText(StyledText pEditor, String pString) {

		pEditor.setText(pString);
	}

	public void clear(StyledText pEditor) {

		pEditor.setText("");
	}

	private void setEditorEnabled() {

		mRunningStyledText.setEnabled(!mRunning);
	}

	public void startLoading(final StyledText pStyledText) {

		if (isConnected()) {

			if (!mRunning) {

				loadScriptFile();
			} else {

				stopLoading();
			}
		} else {

			showNotConnectedDialog();
		}
	}

	public void stopLoadingConf() {

		mRunning = false;

		if (mRun != null) {

			mRun.stop();
		}

		if (mLoopRun != null) {

			mLoopRun.stop();
		}

		setEditorEnabled();
		mRunningStyledText.setSelectionBackground(mStandard);

	}

	public void stopLoading() {

		mRunning = false;

		if (mRun != null) {

			mRun.stop();
		}

		if (mLoopRun != null) {

			mLoopRun.stop();
		}

		setEditorEnabled();

		mRunningStyledText.setSelectionBackground(mStandard);
		mRunningStyledText.setCaretOffset(0);
	}

	public void enableTabs() {

		mTabFolder.setSingle(false);
	}

	public void disableTabs() {

		mTabFolder.setSingle(true);
	}

	private void showScriptList() {

		try {
			getDownLink().send("AT#LSCRIPT?\r\n".getBytes());
		} catch (IOException tEx) {
			tEx.printStackTrace();
		}
	}
	
	private void loadScriptFile() {
		final FImageRegistry tRegistry = FImageRegistry.getInstance();
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				final StyledText tRunningStyledText = (StyledText) mTabFolder.getSelection()
						.getControl();
				final StyledTextContent tContent = tRunningStyledText.getContent();
				final Color tCurrentColor = tRunningStyledText.getSelectionBackground();
				
				mStandard = tCurrentColor;
				
				if (tContent.getCharCount() != 0) {
					scannComment(tRunningStyledText);

					mRunning = true;
					tRunningStyledText.setEditable(false);

					((FPythonEditorControl) getControl())
							.setResponse(new FCmdObject());

					mLoad.setImage(tRegistry.getImage("stop_loading"));
					mLoad.setHotImage(tRegistry.getImage("stop_loading_act"));
					mLoad.setToolTipText("Stop sending configuration");
					disableButtons();

					final ArrayList<String> tData = new ArrayList<String>();

					for (int i = 0; i < tRunningStyledText.getLineCount(); i++) {

						tData.add(tContent.getLine(i));
					}
					// a line delimiter at the end starts no line of the script
					if (tData.size() > 1 && tData.get(tData.size() - 1).length() == 0) tData.remove(tData.size() - 1);

					mRun = new Thread() {

						@Override
						public void run() {
							
							((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
								
								@Override
								public void run() {

									try {
										getDownLink().send(
												new String("AT#WSCRIPT="
														+ '"' + FUtil.replace(mTabFolder.getSelection().getText(), "*", "") + '"' + "," + getScriptSize(tData)
														+ "\r\n").getBytes());
										applyPause();

									} catch (IOException tEx) {

										tEx.printStackTrace();
									}
								}
							});
							
							applyPause();

							for (String tCmd : tData) {

								((FPythonEditorControl) getControl()).setIncommingData(tCmd);

								try {

									selectLine(tData.indexOf(tCmd), tRunningStyledText);
									getDownLink().send((tCmd + "\r\n").getBytes());
									applyPause();

								} catch (Exception e) {

									mLogger.error("Exception occured {}", e);
								}							
							}

							try {

								getDownLink().send(
										new String("AT#LSCRIPT" + "\r").getBytes());
								applyPause();
								getDownLink().send(
										new String("AT#LSCRIPT" + "\r").getBytes());
								applyPause();

							} catch (IOException tEx) {

								tEx.printStackTrace();
							}
							
							if (isEnableScript()) {
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {

										try {
											getDownLink().send(
													new String("AT#ESCRIPT=" + '"' + FUtil.replace(mTabFolder.getSelection().getText(), "*", "")+ '"'
															+ "\r\n").getBytes());
											applyPause();

										} catch (IOException tEx) {

											tEx.printStackTrace();
										}
									}
								});
							}
							
							if (isRunScript()) {
								
								try {

									getDownLink().send(
											new String("AT#REBOOT " + "\r").getBytes());
									applyPause();

								} catch (IOException tEx) {

									tEx.printStackTrace();
								}
							}

							try {

								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {

										mLoad.setImage(tRegistry
												.getImage("send_config"));
										mLoad.setHotImage(tRegistry
												.getImage("send_config_act"));
										mLoad.setToolTipText("Start sending configuration");
										enableButtons();
										
										mRun.stop();
										mRunning = false;
										tRunningStyledText.setSelectionBackground(tCurrentColor);								
										
										stopLoadingConf();
									}
								});

							} catch (Exception e) {

								e.printStackTrace();
							}							
						}
					};

					mRun.start();
					tRunningStyledText.setEditable(true);
				} else {

					MessageDialog.openError(getShell(), "Error",
							"No configuration file loaded !");
					mRunning = false;
				}
			}
		});
	}

	/** the size announced with AT#WSCRIPT: the bytes of the lines sent, each with CR LF */
	private static int getScriptSize(ArrayList<String> pLines) {
		int tSize = 0;
		for (String tLine : pLines) tSize += (tLine + "\r\n").getBytes().length;
		return tSize;
	}

	private void addLineStylerListener(StyledText pEditor) {

		pEditor.addLineStyleListener(mStyler);
	}

	private void removeLineStylerListener(StyledText pEditor) {

		pEditor.removeLineStyleListener(mStyler);
	}

	public void addNewTab() {

		mNum++;
		if (mTabFolder.getItems().length == 0) {
			mNextEditor = 1;
		}
		final String tTitle = "Editor " + mNextEditor++;
		mStyledText = new StyledText(mTabFolder, SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.MULTI);

		mRunningStyledText = mStyledText;
		mStyledText.getContent().addTextChangeListener(this);
		final LinkedList<String> tEnter = new LinkedList<String>();
		final LinkedList<String> tExit = new LinkedList<String>();
		mStyledText.addMouseTrackListener(this);

		final CTabItem tItem = new CTabItem(mTabFolder, SWT.BORDER);
		tItem.setText(tTitle);
		tItem.setControl(mStyledText);
		mItems.add(tItem);
		mTabFolder.setSelection(tItem);
		mStyledText.addExtendedModifyListener(this);
		mTabFolder.setSelectionBackground(((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

		mStyledText.addPaintObjectListener(new PaintObjectListener() {

			public void paintObject(PaintObjectEvent event) {

				GC gc = event.gc;
				StyleRange style = event.style;
				int x = event.x;
				int y = event.y + event.ascent - style.metrics.ascent;

				gc.drawImage(mImage, x, y);
			}
		});

		tItem.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {

				mItems.remove(tItem);
				((FPythonEditorControl) getControl()).getFileList().remove(tItem);
				
				// mNextEditor is 0 once the view is closing: its tabs stay in the profile
				if (getShell().isDisposed() || mNextEditor == 0) {

					return;
				}

				getConfigNode().putProperty("editors", mTabFolder.getItemCount());

				for (int i = 0; i < 100; i++) {

					Object tProp = getConfigNode().getProperty("files" + i);

					if (tProp == null) {

						continue;
					}

					if (mTabFolder.getSelection() != null && !mTabFolder.getSelection().isDisposed()) {
						mRunningStyledText = (StyledText) mTabFolder.getSelection()
								.getControl();
					}				
					getConfigNode().removeProperty("files" + i);
				}

				if (mTabFolder.getItemCount() == 0) {

					((FPythonEditorControl) getControl()).getFileList().clear();
				}

				if (mTabFolder.isDisposed()) {

					return;
				}

				for (int i = 0; i < mTabFolder.getItemCount(); i++) {

					getConfigNode().putProperty(
							"files " + i,
							((FPythonEditorControl) getControl()).getFileList().get(
									mTabFolder.getItem(i)));
					getConfigNode().putProperty("editors", mTabFolder.getItemCount());
					if (mTabFolder.getItem(i).isDisposed()) {

						continue;
					}
					if (mTabFolder.getSelection() != null && !mTabFolder.getSelection().isDisposed()) {
						mRunningStyledText = (StyledText) mTabFolder.getSelection()
								.getControl();
					}
				}
			}
		});

		mTabFolder.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent arg0) {

			}

			public void mouseUp(MouseEvent arg0) {

			}
		});

		mStyledText.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {

				if (mRunning) {

					stopLoading();
				}
			}
		});

		mStyledText.setKeyBinding(SWT.CTRL | 'z', ST.DELETE_PREVIOUS);
		mStyledText.setKeyBinding(SWT.CTRL | 'a', SWT.CTRL | 'A');
		mStyledText.setKeyBinding(SWT.CTRL | 'c', ST.COPY);
		mStyledText.setKeyBinding(SWT.CTRL | 'v', ST.PASTE);
		mStyledText.addVerifyKeyListener(new VerifyKeyListener() {
			@Override
			public void verifyKey(VerifyEvent e) {
				// Ctrl+F arrives as control character 0x06
				final boolean isCtrlF = (e.stateMask == SWT.CTRL)
						&& (e.character == '\u0006');
				final boolean isCtrlShiftSlash = (e.stateMask == SWT.SHIFT)
						&& (e.character == '/');
				if (isCtrlF) {
					if (mReplace.isDisposed()) {
						mReplace = new FFindReplaceView(getComposite());
					}
					mReplace.showReplace((StyledText) e.widget);
					mReplace.getFindData().forceFocus();
					mReplace.getFindData().selectAll();
				}
				

			}
		});
		mStyledText.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {

			}

			@Override
			public void mouseDown(MouseEvent pEvent) {

			}

			public void mouseUp(MouseEvent arg0) {

				((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {

						StyledText tRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
						tRunningStyledText.getSelectionRange();
					}
				});
			}
		});
	}

	public CTabFolder getFolder() {

		return mTabFolder;
	}

	public String getTermination() {

		return ((FPythonEditorControl) getControl()).getSeparator();
	}

	public FDataConsumer getDownParser() {

		return null;
	}

	public FLink getDownLink() {

		return ((FPythonEditorControl) getControl()).getLinkFilter().getDownLink();
	}

	public FLink getUpLink() {

		return ((FPythonEditorControl) getControl()).getLinkFilter().getUpLink();
	}

	public void setTabTitle(final String pTitle) {

		try {

			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					if (mRevisionName != null
							&& mTabFolder.getItemCount() == 0) {

						return;
					}

					CTabItem tItem = mTabFolder.getSelection();

					if (tItem != null) {

						tItem.setText(pTitle);
					}
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void setTabTitle(final File pFile) {

		try {

			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					if (mRevisionName != null
							&& mTabFolder.getItemCount() == 0) {

						return;
					}

					CTabItem tItem = mTabFolder.getSelection();

					if (tItem != null) {

						tItem.setText(pFile.getName());
					}
				}
			});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public String getTabTitle() {

		if (mTabFolder.getItemCount() == 0) {
			return null;
		}

		CTabItem tItem = mTabFolder.getSelection();

		return FUtil.replace(tItem.getText(), "*", "");
	}

	public void doCut() {
		getRunningTab();
		mRunningStyledText.cut();
	}

	public void doCopy() {
		getRunningTab();
		mRunningStyledText.copy();
	}

	public void doPaste() {
		getRunningTab();
		mRunningStyledText.paste();
	}

	private void updateEditor() {

		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				if (mRunningStyledText == null) {

					addNewTab();
					mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
				} else if (mTabFolder == null) {

					addNewTab();
					mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
				} else if (mTabFolder.getSelection() == null) {

					addNewTab();
					mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
				}
			}
		});
	}

	public void readConfig() {
		FInputDialog tDialog = new FInputDialog(getShell());
		tDialog.setMessage("Please enter script file name");
		final String tScriptName = tDialog.open();
		if (tScriptName == null) return;
		updateEditor();
		final ToolTip tTip = new ToolTip(getComposite().getShell(), SWT.CLOSE);
	    tTip.setText("Reading Script");
		disableAll();
		tTip.setVisible(true);
		tTip.setAutoHide(false);
		final Thread tRun = new Thread() {
			public void run() {
				
				FCmdObject tResponse = ((FPythonEditorControl) getControl())
						.getConfigModule().writeCommand(getDownLink(), 
								new String(
										"AT#RSCRIPT=" + '"' + tScriptName + '"'),
								getConfigNode().property("idEnabled").equals("1"));
				mLogger.info(tResponse.mResult);

			}
		};
		tRun.start();
		mRevisionName = "";
		mReadConfig = false;
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				enableAll();
				tTip.setVisible(false);
			}
		});
	}

	public void undo() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
			}
		});

	}

	public void redo() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
			}
		});
	}

	public void save(StyledText pEditor) {
		if (((FPythonEditorControl) getControl()).getFileList().get(mTabFolder.getSelection())!=null) {
			try {
				PrintWriter tWriter = new PrintWriter(new BufferedWriter(
						new FileWriter((File) ((FPythonEditorControl)getControl()).getFileList().
						get(mTabFolder.getSelection()))));
				String tText = pEditor.getText();
				tWriter.print(tText);
				tWriter.flush();
				tWriter.close();
				setTabTitle(FUtil.replace(getTabTitle(), "*", ""));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else saveAs(pEditor);
	}
	
	private void getRunningTab() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
			}
		});
	}
	public void saveAs(StyledText pEditor) { 
		FileDialog tDialog = new FileDialog(getShell(), SWT.SAVE);
		tDialog.setFilterExtensions(new String[] { "*.conf", "*.txt", "*.*" });
		String tSaveString = getTabTitle();
		tSaveString = FUtil.replace(tSaveString, ":", "_");
		tDialog.setFileName(tSaveString);		
		String tName = tDialog.open();

		if (tName != null) {
			mFile = new File(tName);
			try {
				PrintWriter tWriter = new PrintWriter(new BufferedWriter(
						new FileWriter(mFile)));
				String tText = pEditor.getText();
				tWriter.print(tText);
				String tTitel = FFileUtils.parseFileName(mFile.getPath());
				setTabTitle(FUtil.replace(tTitel, "*", ""));
				tWriter.flush();
				tWriter.close();
				getConfigNode().putProperty(
						"files " + mTabFolder.getSelectionIndex(),
						mFile.getPath());
				getConfigNode().putProperty("editors", mTabFolder.getItemCount());
		
			} catch (IOException e) {
			
				e.printStackTrace();
			}
		}
		if (tName != null) {
			((FPythonEditorControl)getControl()).getFileList().put(mTabFolder.getItem(mTabFolder.getSelectionIndex())
					, mFile);
		}
		
	}

	public void append(final String pString) {

		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				if (!mRunningStyledText.isDisposed()) {

					mRunningStyledText.append(pString);
				}
			}
		});
	}

	private void scannCurrentLine(StyledText pStyledText) {
		if (!mRunningStyledText.isDisposed()) {
			((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {				
					@Override
					public void run() {				
						final StyledText tRunningStyledText = mRunningStyledText;
						final StyledTextContent tContent = tRunningStyledText.getContent();
						final int tPos = mRunningStyledText.getLineAtOffset(mRunningStyledText.getCaretOffset());
						final String tCommand = tContent.getLine(tPos);						
						try {		
							if (tCommand == null) {
								return;
							}
							
							if (tCommand.startsWith("#")) {
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {
										setLineColor(tPos, FPythonEditorColors.COMMENT);
									}
								});
							} else if (tCommand.contains("GSM_init()")) {
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {

										setPythonFunctionColor(tPos, FPythonEditorColors.PYTHON, 10);
									}
								});
							} else if (tCommand.startsWith("import ")) {
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {
										setPythonFunctionColor(tPos, FPythonEditorColors.PYTHON, 6);
									}
								});							
							} else if (tCommand.startsWith("def ") || tCommand.startsWith("MDM")) {
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {
										setPythonFunctionColor(tPos, FPythonEditorColors.PYTHON, 3);
									}

								});
							} else if ((tCommand.toLowerCase().startsWith("$pfal") || tCommand.toLowerCase().startsWith("pfal")) && !mComment) {
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {
										setLineColor(tPos, FPythonEditorColors.PFAL);
									}
								});
							} else {							
								((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

									@Override
									public void run() {
										setLineColor(tPos, FPythonEditorColors.OTHERS);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		
	}

	private void selectLine(final int pPos, final StyledText pStyledText) {
		if (!pStyledText.isDisposed()) {
			((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {

					StyledTextContent tContent = pStyledText.getContent();
					String tCommand = tContent.getLine(pPos);
					int tStart = pStyledText.getOffsetAtLine(pPos);
					int tEnd = tStart + tCommand.length();

					pStyledText.setCaretOffset(tStart);
					pStyledText.setSelection(tStart, tEnd);
				}
			});
		}
	}

	public void setLineForeBackColor(final int pPos, final Color pColor, final StyledText pEditor) {
		((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!pEditor.isDisposed()) {
					StyledTextContent tContent = pEditor.getContent();
					String tCommand = tContent.getLine(pPos);
					StyleRange tRange = new StyleRange();

					tRange.start = pEditor.getOffsetAtLine(pPos);
					tRange.length = tCommand.length();
					tRange.foreground = pColor;
					tRange.background = new Color(((FSwtApp) FApp.App).getDisplay(), 225, 225, 225);

					pEditor.setStyleRange(tRange);
				}
			}
		});
	}

	public void setLineColor(final int pPos, final Color pColor, final StyledText pStyledText) {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {

				if (!pStyledText.isDisposed()) {
					StyledTextContent tContent = pStyledText.getContent();
					String tCommand = tContent.getLine(pPos);
					StyleRange tRange = new StyleRange();

					tRange.start = pStyledText.getOffsetAtLine(pPos);
					tRange.length = tCommand.length();
					tRange.foreground = pColor;

					pStyledText.setStyleRange(tRange);
				}
			}
		});
	}

	public void setPythonFunctionColor(final int pPos, final Color pColor, final int pLen) {
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {
					if (!((StyledText) mTabFolder.getSelection().getControl()).isDisposed()) {
						StyledTextContent tContent = ((StyledText) mTabFolder.getSelection().getControl()).getContent();
						String tCommand = tContent.getLine(pPos);
						StyleRange tRange = new StyleRange();
		
						tRange.start = ((StyledText) mTabFolder.getSelection().getControl()).getOffsetAtLine(pPos);
						tRange.length = pLen;  
						tRange.foreground = pColor;
						tRange.fontStyle = SWT.BOLD;
						
						((StyledText) mTabFolder.getSelection().getControl()).setStyleRange(tRange);
						
					}
				}
			});
		} catch (Exception tEx) {
			tEx.printStackTrace();
		}

	}

	public void setLineColor(final int pPos, final Color pColor) {
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

				@Override
				public void run() {

					if (!((StyledText) mTabFolder.getSelection().getControl()).isDisposed()) {
						StyledTextContent tContent = ((StyledText) mTabFolder.getSelection().getControl()).getContent();
						String tCommand = tContent.getLine(pPos);
						StyleRange tRange = new StyleRange();
		
						tRange.start = ((StyledText) mTabFolder.getSelection().getControl()).getOffsetAtLine(pPos);
						tRange.length = tCommand.length();
						tRange.foreground = pColor;
		
						((StyledText) mTabFolder.getSelection().getControl()).setStyleRange(tRange);
					}
				}
			});

		} catch (Exception tEx) {

			tEx.printStackTrace();
		}
	}

	@Override
	public void modifyText(ExtendedModifyEvent pEvent) {

		if (!mTabFolder.isDisposed()) {

			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {

					if (mTabFolder != null && mTabFolder.getSelection() != null && 
							mTabFolder.getSelection().getControl() != null) {
						
						
						mRunningStyledText = (StyledText) mTabFolder.getSelection().getControl();
						
					}
				}
			});
		}
	}

	private void scannComment(final StyledText pStyled) {

		final StyledTextContent tContent = mRunningStyledText.getContent();

		for (int i = 0; i < mRunningStyledText.getLineCount(); i++) {
			mPos = i;
			try {

				if (tContent.getLine(i) != null) {
					if (tContent.getLine(i).contains("GSM_init()")) {
						((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {

								setPythonFunctionColor(mPos, FPythonEditorColors.PYTHON, 10);
							}
						});
					} else if (tContent.getLine(i).startsWith("import ")) {
						((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								setPythonFunctionColor(mPos, FPythonEditorColors.PYTHON, 6);
							}
						});
					} else if (tContent.getLine(i).startsWith("def ") || tContent.getLine(i).startsWith("MDM")) {
						((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								setPythonFunctionColor(mPos, FPythonEditorColors.PYTHON, 3);
							}
						});
					} else if(tContent.getLine(i).trim().startsWith("#")) {
						((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								setLineColor(mPos, FPythonEditorColors.COMMENT);
							}
						});
					} else if ((tContent.getLine(i).toLowerCase().startsWith("$pfal") || tContent.getLine(i).toLowerCase().startsWith("pfal")) && !mComment) {
						((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								setLineColor(mPos, FPythonEditorColors.PFAL);
							}
						});
					} else {
						((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

							@Override
							public void run() {
								setLineColor(mPos, FPythonEditorColors.OTHERS);

							}
						});
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public void textChanging(TextChangingEvent pEvent) {

	}

	@Override
	public void textChanged(TextChangedEvent pEvent) {
		
		setTabTitle("*" + getTabTitle());

		if (!((FPythonEditorControl) getControl()).getShowList().isEmpty()) {
			((FPythonEditorControl) getControl()).getShowList().clear();
		}
		scannCurrentLine((StyledText) pEvent.widget);		

	}

	@Override
	public void textSet(TextChangedEvent pEvent) {
		((FPythonEditorControl) getControl()).getShowList().clear();
		scannComment((StyledText) pEvent.widget);
	}

	public void applyPauseReset() {

		mApplyPauseCounter = 0;
	}

	public void applyPause() {

		try {
			Thread.sleep(mDelay);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void mouseEnter(MouseEvent arg0) {

	}

	@Override
	public void mouseExit(MouseEvent arg0) {

	}

	public static String getResponse() {

		mEditorResponse = FCommandHandlerModule.getResponse();
		return mEditorResponse;

	}

	public static String nullifyResponce() {

		mEditorResponse = null;
		FCommandHandlerModule.clear();
		return mEditorResponse;
	}

	@Override
	public void mouseHover(MouseEvent pEvent) {

		Point tLocation = new Point(pEvent.x, pEvent.y);
		
		tLocation.x = Math.max(0, tLocation.x);
        tLocation.y = Math.max(0, tLocation.y);

        try {

        	mOffset = mRunningStyledText.getOffsetAtLocation(new Point(tLocation.x, tLocation.y));
        } catch (IllegalArgumentException ex) {

            int tMaxOffset = mRunningStyledText.getCharCount();
            mOffset = tMaxOffset;
            Point maxLocation = mRunningStyledText.getLocationAtOffset(tMaxOffset);

            if (tLocation.y >= maxLocation.y) {

                if (tLocation.x >= maxLocation.x) {
                
                    mOffset = tMaxOffset;
                
                } else {
                
                    mOffset = mRunningStyledText.getOffsetAtLocation(new Point(tLocation.x, maxLocation.y));
                }
            } else {
            
                mOffset = tMaxOffset;
            }
        }
		if (((FPythonEditorControl) getControl()).getShowList() != null) {
			int tLine = mRunningStyledText.getLineAtOffset(mOffset);
			if (((FPythonEditorControl) getControl()).getShowList().get(tLine) != null) {
				String tMessage = new String((String) ((FPythonEditorControl) getControl()).getShowList().get(tLine));
				mRunningStyledText.setToolTipText(tMessage.toString());
			} else {
				mRunningStyledText.setToolTipText("");
			}
		}
	}

	public Color getMGRAY() {

		return mGRAY;
	}

	public void setMGRAY(Color mgray) {

		mGRAY = mgray;
	}

	public Color getMYELLOW() {

		return mYELLOW;
	}

	public void setMYELLOW(Color myellow) {

		mYELLOW = myellow;
	}

	public void updateMenu() {

	}

	@Override
	public void consume(IoBuffer pBytes) throws IOException {

	}

	@Override
	public void clear() {

	}

	public synchronized String getCommand() {
		
		return mCommand;
	}

	public synchronized void setCommand(String pCommand) {
		
		mCommand = pCommand;
	}

	public boolean isEnableScript() {
		return mEnableScript;
	}

	public void setEnableScript(boolean pEnableScript) {
		this.mEnableScript = pEnableScript;
	}	
	public boolean isRunScript() {
		return mRunScript;
	}

	public void setRunScript(boolean pRunScript) {
		this.mRunScript = pRunScript;
	}
}
