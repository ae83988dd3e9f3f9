/*
 * Builds an SWT console pane: an icon bar with one filter field and toggle buttons above a
 * scrolled, read-only StyledText, plus optional side-bar columns that track the console's line
 * count. Text enters through addText, which drops it while the block toggle is on and otherwise
 * sends it to addNormalText for colour-coded lines or addHexText for 16-byte hex-dump rows; both
 * then pad every side bar and trim the oldest lines past MAX_LINES or MAX_CHARS. A line break at
 * the end of each chunk is held in mSavedNewline and written only when the next chunk arrives, and
 * a partial hex row stays in mHexBytes so the next call can redraw it. Toggle states and the
 * filter text and type are written to the config node as they change, read back in the
 * constructor, and the node is removed from its parent when the pane is disposed.
 */
package de.jallefen.plugins.console;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.console.settings.FConsoleColors;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolTip;

public class FSimpleConsolePane extends Composite implements IConsole
{
	/* Members */
	private static final int HISTORY_MAX = 1000;
	/**
	 * Bytes shown per hex-dump row; it sizes mHexBytes and mHexInput and fixes the column offsets
	 * used in hexLine.
	 */
	private static final int HEX_IN_LINE = 16;

	/**
	 * Ring buffer of filter texts entered with Enter, addressed as (mHistoryBegin + n) %
	 * HISTORY_MAX.
	 */
	private final String[] mHistory;
	private final StyledText mConsole;
	/**
	 * Bytes of the current, possibly partial, hex row; only the first mHexCount entries are valid.
	 */
	private final byte[] mHexBytes = new byte[HEX_IN_LINE];
	/**
	 * Direction of each byte in mHexBytes, true for incoming and false for outgoing, which hexLine
	 * uses to bold outgoing bytes.
	 */
	private final boolean[] mHexInput = new boolean[HEX_IN_LINE];
	/**
	 * Side-bar columns in creation order; each should hold one line per console line, so trimming
	 * removes the same number of leading lines from every bar.
	 */
	private final ArrayList<SideBar> mSideBars;
	/**
	 * Persisted settings of this pane; the constructor reads them and the setters write them back
	 * as strings such as "1" and "0".
	 */
	private final FNode mConfigNode;
	private final FConsoleView mParent;
	private final Button mMaxLink, mPopupLink;
	private final ScrolledComposite mScrolledPane;
	private final Composite mConsolePane;

	private final Button mBlock;
	/**
	 * Charset name used to turn text into bytes for the hex view, read once at construction;
	 * addHexText falls back to the platform default when encoding with it fails.
	 */
	private final String mEncoding = (String) (FApp.AppDb.getSettings().node("appearance", "encoding")).getProperty("encoding");
	private final Color mYellow = new Color(FSwtApp.SwtApp.getDisplay(),255,255,192);

	/**
	 * Trim limits for the console; the constructor replaces them with maxLines and maxChars from
	 * the config node when present, and addNormalText ignores all text when both are below 1.
	 */
	public int MAX_LINES = 250;
	public int MAX_CHARS = 50000;
	public boolean mBinary=false;
	/**
	 * 1 selects the simple filter and 2 the regular-expression filter.
	 */
	public int mFilterType=1;
	public Composite mFilterDetail;
	public Button mFilterEnable;
	public Button mOutFilterEnable;
	public StyledText mFilterText;
	public Button mFilterPfal,mBinaryLink;
	public Composite mIconBar;
	public String mHighligtString =null;
	public boolean mPfalRes=false;
	/**
	 * mHistoryBegin is the slot of the oldest entry, mHistoryCount the number stored, and
	 * mHistoryItem how many steps back from the newest entry the arrow keys have gone, 0 meaning
	 * not browsing.
	 */
	private int mHistoryBegin, mHistoryCount, mHistoryItem;

	/**
	 * Line break cut from the end of the previous chunk ("\r", "\n" or "\r\n") and written in
	 * front of the next one, so the console never ends with an empty line; null when none is
	 * pending.
	 */
	private String  mSavedNewline;
	private boolean mHex;
	/**
	 * Number of valid bytes in the current hex row, 0 to HEX_IN_LINE; a nonzero value means the
	 * last console line is a partial row that the next call redraws.
	 */
	private int     mHexCount;
	private final boolean   mFilterVisible = false;
	private boolean mPaneMaximized = false;
	private FileWriter mLogWriter;
	private String[] mFilter = new String[0];
	private String[] mOutFilter = new String[0];
	private String[] mHighLightFilter = new String[0];

	private ToolTip mTip;



	/**
	 * Constructor
	 * @param parameterObject parameter object
	 */
	public FSimpleConsolePane(FSimpleConsolePaneParameter parameterObject)
	{
		super(parameterObject.mParent, parameterObject.mStyle);
		mParent     = parameterObject.mConsole;
		mConfigNode = parameterObject.mConfigNode;

		// Disposing the pane deletes its settings node from the parent node, so the stored toggles
		// and filter text are discarded with it.
		addDisposeListener(
			new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					mConfigNode.getParent().removeNode(mConfigNode.getName());
				}
			});

		if (parameterObject.mSaved == null) {mConfigNode.putProperty("delete", "1"); mConfigNode.removeProperty("delete");}

		/* Create main composite */
		GridLayout tLayout    = new GridLayout();
		tLayout.marginWidth   = 0;
		tLayout.marginHeight  = 0;
		tLayout.horizontalSpacing = 0;
		tLayout.verticalSpacing   = 0;
		tLayout.marginTop     = 0;
		tLayout.marginBottom  = 0;
		setLayout(tLayout);

		mIconBar = new Composite(this, SWT.NONE);
		GridLayout   tIconLayout      = new GridLayout();
		tIconLayout.marginWidth       = 0;
		tIconLayout.marginHeight      = 0;
		tIconLayout.horizontalSpacing = 0;
		tIconLayout.verticalSpacing   = 0;
		// Twelve columns match the twelve controls created below (binary, block, clear, separator,
		// label, filter field, two filter toggles, filter-type button, separator, maximize,
		// close), keeping them in a single row.
		tIconLayout.numColumns        = 12;
		mIconBar.setLayout(tIconLayout);

		GridData    	tData     = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tData.heightHint              = 33;
		mIconBar.setLayoutData(tData);
		String tPath       = FApp.App.getPath("data");

		mBinaryLink = new Button(mIconBar, SWT.TOGGLE);
		tData = new GridData(1, 128, false, false);
		mBinaryLink.setImage(new Image(getDisplay(), tPath + "images/binary.gif"));
		mBinaryLink.setLayoutData(tData);
		mBinaryLink.setToolTipText("Change to binary");

		mBlock = new Button(mIconBar, SWT.TOGGLE);
		mBlock.setImage      (new Image(getDisplay(), tPath + "images/filter_play.png"));
		tData = new GridData(2, 128, false, false);
		mBlock.setLayoutData(tData);
		mBlock.setToolTipText("Stop");

		final Button tClearButton = new Button(mIconBar, SWT.PUSH);
		tClearButton.setImage(new Image(getShell().getDisplay(), tPath + "images/filter-button_clear.png"));
		tData = new GridData(2, 128, false, false);
		tClearButton.setLayoutData(tData);
		tClearButton.setToolTipText("Clear Console");
		// Spacing
		Label tSeparator = new Label(mIconBar, SWT.SEPARATOR | SWT.VERTICAL);
		tSeparator.setLayoutData(new GridData(2, 128, false, false));
		Label tFilter = new Label(mIconBar, SWT.FLAT);
		tData = new GridData(2, 128, false, false);
		tData.heightHint             = 23;
		tFilter.setText("  Filter : ");
		tFilter.setLayoutData(tData);
		tFilter.setToolTipText("setup Filter Expression");
		tFilter.setFont(FFonts.getMonospacedFont(14, 0));

		mFilterText   = new StyledText(mIconBar, SWT.BORDER | SWT.SINGLE);
		tData = new GridData(SWT.FILL, SWT.TOP, true, false);
		tData.heightHint             = 23;
		mFilterText.setLayoutData(tData);
		mFilterText.setToolTipText("setup Filter Expression");


		mFilterEnable = new Button(mIconBar, SWT.TOGGLE);
		mFilterEnable.setImage(new Image(getShell().getDisplay(), tPath + "images/filter-button_in_pas.png"));
		tData = new GridData(2, 128, false, false);
		mFilterEnable.setLayoutData(tData);
		mFilterEnable.setToolTipText("Filter incoming");

		mOutFilterEnable = new Button(mIconBar, SWT.TOGGLE);
		mOutFilterEnable.setImage((new Image(getShell().getDisplay(), tPath + "images/filter-button_out_pas.png")));
		tData = new GridData(2, 128, false, false);
		mOutFilterEnable.setLayoutData(tData);
		mOutFilterEnable.setToolTipText("Filter outgoing");

		mPopupLink = new Button(mIconBar, SWT.TOGGLE);
		mPopupLink.setImage(new Image(getDisplay(), tPath + "images/listbox_obj.gif"));
		tData = new GridData(2, 128, false, false);
		mPopupLink.setLayoutData(tData);
		mPopupLink.setToolTipText("Select filter type\r\nDefault selection: Simple filter");
		//Spacing
		Label tSeparator1 = new Label(mIconBar, SWT.SEPARATOR | SWT.VERTICAL);
		tSeparator1.setLayoutData(new GridData(2, 128, false, false));

		// Integer.parseInt throws NumberFormatException for a non-numeric stored value, which
		// aborts construction.
		if(mConfigNode.containsPropertyName("maxLines"))
		{
			MAX_LINES = Integer.parseInt(mConfigNode.property("maxLines"));
		}

		if (mConfigNode.containsPropertyName("maxChars"))
		{
			MAX_CHARS = Integer.parseInt(mConfigNode.property("maxChars"));
		}

		mMaxLink = new Button(mIconBar, SWT.PUSH);
		tData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		mMaxLink.setLayoutData(tData);

		final Button tCloseLink = new Button(mIconBar, SWT.PUSH);
		tCloseLink.setImage(new Image(getDisplay(), tPath + "images/close1.gif"));
		tData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		tCloseLink.setLayoutData(tData);
		tCloseLink.setToolTipText("Close Console");
		mScrolledPane = new ScrolledComposite(this, SWT.V_SCROLL);
		tData     = new GridData(SWT.FILL, SWT.FILL, true, true);
		mScrolledPane.setLayoutData(tData);

		GridLayout tScrolledLayout = new GridLayout();
		tScrolledLayout.marginWidth  = 0;
		tScrolledLayout.marginHeight = 0;
		tScrolledLayout.horizontalSpacing = 0;
		tScrolledLayout.verticalSpacing   = 0;
		mScrolledPane.setLayout(tScrolledLayout);

		mConsolePane = new Composite(mScrolledPane, SWT.NONE);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mConsolePane.setLayoutData(tData);

		GridLayout tConsoleLayout = new GridLayout();
		tConsoleLayout.marginWidth    = 0;
		tConsoleLayout.marginHeight   = 0;
		tConsoleLayout.horizontalSpacing = 0;
		tConsoleLayout.verticalSpacing   = 0;
		mConsolePane.setLayout(tConsoleLayout);
		mScrolledPane.setContent(mConsolePane);

		mScrolledPane.setExpandHorizontal(true);
		mScrolledPane.setExpandVertical(true);
		mScrolledPane.getVerticalBar().setIncrement(15);
		// On resize, the content's minimum size is recomputed for the new client width so the
		// vertical scroll range matches the content.
		mScrolledPane.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				Rectangle r = mScrolledPane.getClientArea();
				mScrolledPane.setMinSize(mConsolePane.computeSize(r.width, SWT.DEFAULT));
			}
		});


		/* Create styled text area */
		mConsole = new StyledText(mConsolePane, SWT.FULL_SELECTION | SWT.READ_ONLY | SWT.MULTI);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mConsole.setLayoutData(tData);
		mConsole.showSelection();
		mConsole.setTextLimit(10);

		mScrolledPane.addListener(SWT.MouseWheel, new Listener()
	      {
				@Override
				public void handleEvent(Event e)
				{
					// wheel turned upwards
					if (e.count > 0) mConsole.scroll(10, 10, 3, 3, 3, 3, true);
				}
	      });

		mConsole.setKeyBinding(262266,8);
		mConsole.setKeyBinding(262241,262209);
		mConsole.setKeyBinding(262243,17039369);
		mConsole.setKeyBinding(262262,16908297);

		mSideBars = new ArrayList<SideBar>();

		mFilterText.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// '<' and '>' are rejected in the filter field: the key is cancelled and a warning
				// tooltip is shown.
				if (e.character =='<' || e.character =='>')
				{
					e.doit=   false;
					showToolTip(mFilterText, true);
				}
				else
				{
					// Any other key turns both filters on when the field has text and off when it
					// is empty, and the text is persisted so the constructor can restore it
					// through setFilterText.
					setFilterEnabled(mFilterText.getText().length() > 0);
					setOutFilterEnabled(mFilterText.getText().length() > 0);
					mConfigNode.putProperty("filterText", mFilterText.getText());
				}
			}
		});

		mScrolledPane.setMinSize(mConsolePane.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		mHistory       = new String[HISTORY_MAX];
		mHistoryItem   = 0;
		mHistoryCount  = 0;
		mHistoryBegin  = 0;

		// A verify-key listener runs before the key reaches the field, so clearing doit here stops
		// the arrow keys and the rejected characters from changing the text.
		mFilterText.addVerifyKeyListener(new VerifyKeyListener(){
			@Override
			public void verifyKey(VerifyEvent e) {
				if (e.character !='\r' && e.character !='\n')
				{
					if (e.keyCode == SWT.ARROW_UP)
					{

						// Up steps one entry older and stops at the oldest. The slot counts back
						// from the newest: with begin 0 and count 3, item 1 reads slot 2 and item
						// 3 reads slot 0. The caret then moves to the end of the recalled text.
						if (mHistoryItem < mHistoryCount)
						{
							mHistoryItem++;
							int t = (mHistoryBegin + mHistoryCount - mHistoryItem) % HISTORY_MAX;
							mFilterText.setText(mHistory[t]);
							mFilterText.setCaretOffset(mFilterText.getCharCount());
						}
						e.doit = false;
					}
					else if (e.keyCode == SWT.ARROW_DOWN)
					{

						// Down steps one entry newer; stepping down from the newest entry (item 1)
						// returns to 0 and empties the field.
						if (mHistoryItem > 1)
						{
							mHistoryItem--;
							int t = (mHistoryBegin + mHistoryCount - mHistoryItem) % HISTORY_MAX;
							mFilterText.setText(mHistory[t]);
							mFilterText.setCaretOffset(mFilterText.getCharCount());
						}
						else if (mHistoryItem == 1)
						{
							mHistoryItem =0;
							mFilterText.setText("");
						}
						e.doit = false;
					}
					else if (e.character =='<' || e.character =='>')
					{
						e.doit=   false;
						showToolTip(mFilterText, true);
					}
				}
				else
				{
					// Enter stores the text in history only while incoming filtering is on, and
					// resets browsing so the next Up starts at the newest entry.
					if (mFilterEnable.getSelection())
					{
						String tText = mFilterText.getText();
						addToHistory(tText);
						mHistoryItem   = 0;
					}
				}
			}
		});
		/* Add selection driven functionality */
		SelectionListener tSelListener = new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent tEvent)
			{
				if (tEvent.widget == mFilterEnable)
				{
					setFilterEnabled(mFilterEnable.getSelection());
				}
				else if (tEvent.widget == mOutFilterEnable)
				{
					setOutFilterEnabled(mOutFilterEnable.getSelection());
				}
				else if(tEvent.widget == tCloseLink)
				{
					mParent.removePane(FSimpleConsolePane.this);
				}
				else if(tEvent.widget == tClearButton)
				{
					clear();
				}
				else if(tEvent.widget== mBlock)
				{
					setBlock(mBlock.getSelection());
				}
				else if(tEvent.widget== mFilterPfal)
				{
					setBlock(mFilterPfal.getSelection());
				}
			}

			@Override public void widgetDefaultSelected(SelectionEvent pEvent) { widgetSelected(pEvent); }
		} ;
		mFilterEnable.addSelectionListener(tSelListener);
		mOutFilterEnable.addSelectionListener(tSelListener);
		mBlock.addSelectionListener(tSelListener);
		tClearButton.addSelectionListener(tSelListener);

		/* Add listeners for display handling */
		MouseListener tMListener = new MouseListener()
		{
			@Override public void mouseDoubleClick(MouseEvent e) { }
			@Override public void mouseUp(MouseEvent e) { }

			@Override
			public void mouseDown(MouseEvent e)
			{
				if (e.widget == mPopupLink) showPopup();
				if (e.widget == tCloseLink) mParent.removePane(FSimpleConsolePane.this);
				if (e.widget == mMaxLink  ) setMaximized(!mPaneMaximized);
				if (e.widget == mBinaryLink  ) setHex(!mHex);
			}
		};
		mPopupLink.addMouseListener(tMListener);
		tCloseLink.addMouseListener(tMListener);
		mMaxLink.addMouseListener(tMListener);
		mBinaryLink.addMouseListener(tMListener);
		mConsole.addKeyListener(new KeyListener()
		{
			@Override public void keyReleased(KeyEvent e) {}

			@Override
			public void keyPressed(KeyEvent tEvent)
			{
			}
		});

		// Restores the saved state; setHex also runs clear, and any filterType other than "regexp"
		// becomes the simple filter.
		setMaximized(mConfigNode.property("max").equals("1"));
		setHex(mConfigNode.property("hex").equals("1"));
		setFilterEnabled(mConfigNode.property("enableFilter").equals("1"));
		setOutFilterEnabled(mConfigNode.property("enableOutFilter").equals("1"));
		setBlock(mConfigNode.property("block").equals("1"));
		setFilterText(mConfigNode.property("filterText"));
		String tC=mConfigNode.property("filterType");
		if (tC.equals("regexp"))
			setFilterType(2);
		else
			setFilterType(1);

		((FSwtApp)FApp.App).getShell().forceFocus();

		((FSwtApp)FApp.App).getShell().forceActive();

	}

	/**
	 * Creates a new auto-hiding tooltip on each call and colours the filter field dark red. The
	 * field's location is converted through the shell's toDisplay, then moved 50 pixels right and
	 * down by the scrolled pane's height plus 50.
	 */
	private void showToolTip(Composite pParentConfigComp, boolean pVisible) {
		mTip = new ToolTip (pParentConfigComp.getShell(), 4104);
		mTip.setText("Characters \"<\" and \">\" are not allowed to be used as filters !");
		mFilterText.setBackground(FColors.DARK_RED);
		Point tToolTipLocation = mFilterText.getLocation();
		Point tCommonToolTipLocation = pParentConfigComp.getShell().toDisplay(tToolTipLocation);
			tToolTipLocation.y = tCommonToolTipLocation.y+mScrolledPane.getBounds().height+50;
			tToolTipLocation.x = tCommonToolTipLocation.x+50;
		mTip.setLocation(tToolTipLocation);
		mTip.setAutoHide(true);
		mTip.setVisible(pVisible);
	}

	/**
	 * Skips empty text and a repeat of the newest entry. When the buffer is full the oldest slot
	 * is released first: with count 1000 and begin 0, begin becomes 1 and count 999, the text goes
	 * to slot (1 + 999) % 1000 = 0, and count returns to 1000.
	 */
	private void addToHistory(String pText)
	{
		if (pText.equals("")) return;
		if (mHistoryCount > 0)
		{
			if (mHistory[(mHistoryBegin + mHistoryCount - 1) % HISTORY_MAX].equals(pText)) return;
		}
		if (mHistoryCount >= HISTORY_MAX)
		{
			int tReduce = mHistoryCount - HISTORY_MAX + 1;
			mHistoryBegin  = (mHistoryBegin + tReduce) % HISTORY_MAX;
			mHistoryCount -= tReduce;
		}
		mHistory[(mHistoryBegin + mHistoryCount) % HISTORY_MAX] = pText;
		++mHistoryCount;
	}

	/**
	 * Shows a radio menu with the current filter type checked and pumps the display's event loop
	 * until the menu is hidden, then disposes it; choosing an item calls setFilterType with 1 or
	 * 2.
	 */
	private void showPopup()
	{
		/* Create menu */
		Menu tMenu = new Menu(getShell(), 16);
		MenuItem tSimple = new MenuItem(tMenu, SWT.RADIO);
		MenuItem tReg = new MenuItem(tMenu, SWT.RADIO);

		tSimple.setText("Simple filter");
		tReg.setText("Regular expression filter");

		switch (mFilterType)
		{
			case 2: 	tReg.setSelection(true); break;
			default: 				tSimple.setSelection(true); break;
		}

		SelectionListener tListener = new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent pEvent)
			{
				if (pEvent.widget == tSimple)
					setFilterType(1);
				else
					setFilterType(2);
			}

			@Override public void widgetDefaultSelected(SelectionEvent e) { tSimple.setSelection(true); }
		};
		tSimple.addSelectionListener(tListener);
		tReg.addSelectionListener(tListener);

		/* Display and wait */
		tMenu.setVisible(true);
		while (!tMenu.isDisposed() && tMenu.isVisible())
			if (!getDisplay().readAndDispatch())
				getDisplay().sleep();
		tMenu.dispose();
	}

	@Override
	public void addHorizontalScroll()
	{
		mScrolledPane.getHorizontalBar().setVisible(true);
		mScrolledPane.setExpandHorizontal(true);
	}


	@Override
	public void clear()
	{
		// Empties the console and every side bar and drops any held line break so the next text
		// starts at the top, then rescrolls.
		mConsole.replaceTextRange(0, mConsole.getCharCount(), "");
		mSavedNewline = null;
		for (SideBar tSideBar: mSideBars)
		{
			StyledText tText = tSideBar.mText;
			tText.replaceTextRange(0, tText.getCharCount(), "");
		}
		updateScroll();
	}


	/**
	 * Adds side bar
	 * @param pId id
	 * @param pMaxLenContent maximum length of content
	 */
	void addSideBar(int pId, String pMaxLenContent)
	{

		// The new column is pre-filled with one newline per console line, so a console with 5
		// lines gives the bar 5 newlines before the append paths start padding it.
		SideBar tSideBar = new SideBar();
		mSideBars.add(tSideBar);
		StyledText tText = new StyledText(mConsolePane, SWT.NONE);
		tSideBar.mText = tText;
		tSideBar.mId   = pId;
		tText.setFont(mConsole.getFont());
		GridData tData = new GridData(SWT.FILL, SWT.FILL, false, true);
		tData.widthHint = 76;
		tText.setLayoutData(tData);
		tText.getCaret().setVisible(false);
		StringBuilder tBuf = new StringBuilder();
		for (int i = mConsole.getLineCount(); i > 0; i--)
			tBuf.append("\n");
		tText.append(tBuf.toString());
		// The new bar is the last child, so moving it above the second-to-last child puts it just
		// before the console: [console, new] becomes [new, console], and [bar1, console, bar2]
		// becomes [bar1, bar2, console].
		Control[] tChildren = mConsolePane.getChildren();
		tText.moveAbove(tChildren[tChildren.length-2]);

		// One more column keeps every bar and the console in a single grid row.
		GridLayout tGrid = (GridLayout) mConsolePane.getLayout();
		tGrid.numColumns++;
		mConsolePane.layout();
	}


	@Override
	public void removeSideBar(int pId)
	{
		// Removes the last bar with the given id, disposing its widget and dropping one grid
		// column; an unknown id changes nothing.
		for (int i = mSideBars.size() - 1; i >= 0; --i)
		{
			SideBar tSideBar = mSideBars.get(i);
			if (tSideBar.mId != pId) continue;
			tSideBar.mText.dispose();
			GridLayout tGrid = (GridLayout) mConsolePane.getLayout();
			tGrid.numColumns--;
			mConsolePane.layout();
			mSideBars.remove(i);
			break;
		}
	}


	private void setMaximized(boolean pMaximized)
	{
		// Persists the flag; leaving the maximized state calls maximizePane(null) before the field
		// changes, and entering it passes this pane. The icon and tooltip then show the opposite
		// action.
		mConfigNode.putProperty("max", pMaximized ? "1" : "0");
		if (mPaneMaximized && !pMaximized) mParent.maximizePane(null);
		mPaneMaximized = pMaximized;

		if (pMaximized)
		{
			mParent.maximizePane(this);
			mMaxLink.setImage(new Image(getDisplay(), FApp.App.getPath("data")
												   + "images/restore.gif"));
			mMaxLink.setToolTipText("Restore size");
		}
		else
		{
			mMaxLink.setImage(new Image(getDisplay(), FApp.App.getPath("data")
												   + "images/maximize.gif"));

			mMaxLink.setToolTipText("Maximize console");
		}
	}

	/**
	 * Sets the toggle's selection to match the flag, which matters when called from code rather
	 * than a click, persists it, and swaps the active or passive icon.
	 */
	private void setFilterEnabled(boolean pEnabled)
	{
		mFilterEnable.setSelection(pEnabled);
		mConfigNode.putProperty("enableFilter", pEnabled ? "1" : "0");
		if( pEnabled )
			mFilterEnable.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/filter-button_in_act.png"));
		else
			mFilterEnable.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/filter-button_in_pas.png"));
	}

	/**
	 * Same pattern as setFilterEnabled, for outgoing filtering and the enableOutFilter key.
	 */
	private void setOutFilterEnabled(boolean pEnabled)
	{
		mOutFilterEnable.setSelection(pEnabled);
		mConfigNode.putProperty("enableOutFilter", pEnabled ? "1" : "0");
		if( pEnabled )
			mOutFilterEnable.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/filter-button_out_act.png"));
		else
			mOutFilterEnable.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/filter-button_out_pas.png"));
	}


	private void setFilterText(String pText)
	{
		mFilterText.setText(pText);
	}


	/**
	 * While blocked, addText discards all text; the play icon is shown while blocked and the stop
	 * icon otherwise.
	 */
	@Override public void setBlock(boolean pBlock)
	{
		mBlock.setSelection(pBlock);
		mConfigNode.putProperty("block", pBlock ? "1" : "0");
		if(pBlock)
		{
			mBlock.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/filter-button_play.png" ));
		}
		else
		{
			mBlock.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/filter-button_stop.png" ));
		}
	}

	/**
	 * Persists the state under pfalblock and swaps the lock icon; mFilterPfal is a public field
	 * that the constructor does not create, so it must be set before this is called.
	 */
	@Override public  void setPfalBlock(boolean pBlock)
	{
		mFilterPfal.setSelection(pBlock);
		mConfigNode.putProperty("pfalblock", pBlock ? "1" : "0");
		if (pBlock)
		{
			mFilterPfal.setImage(new Image(getDisplay(), FApp.App.getPath("data") + "images/lock_gray.gif"));
		}
		else
		{
			mFilterPfal.setImage(new Image(getDisplay(), FApp.App.getPath("data") + "images/lock.gif"));
		}
	}


	/**
	 * Switching modes drops any partial hex row, disables the filter controls while in hex mode,
	 * and clears the console so text and hex rows are never mixed.
	 */
	private void setHex(boolean pHex)
	{
		mHex      = pHex;
		mHexCount = 0;
		mConfigNode.putProperty("hex", pHex ? "1" : "0");
		mFilterEnable.setEnabled(!pHex);
		mOutFilterEnable.setEnabled(!pHex);
		mFilterText.setEnabled(!pHex);
		clear();

		if(mHex)
		{
			mBinaryLink.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/textpane_obj.jpg" ));
			mBinaryLink.setToolTipText("Change to TEXT");

		}
		else
		{
			mBinaryLink.setImage(new Image(getDisplay(),FApp.App.getPath("data") + "images/binary1.gif" ));
			mBinaryLink.setToolTipText("Change to binary");
		}
	}


	@Override
	public void addText(String pString, boolean pInput)
	{
		// Empty chunks and all text while blocked are dropped; otherwise the chunk goes to the hex
		// or normal path and the view is scrolled to the bottom.
		if (pString.length() == 0 || mBlock.getSelection()) return;
		if (!mHex) addNormalText(pString, pInput); else addHexText(pString, pInput);
		if (!mBlock.getSelection()) updateScroll();
	}


	@Override
	public String[] getOutFilter()
	{
		// Re-parses the filter field on every call, so this and getFilter return tokens from the
		// same field text.
		setOutFilter(mFilterText.getText());
		return mOutFilter;
	}


	@Override
	public void setOutFilter(String pFilterText)
	{
		if(pFilterText.trim().equals(""))
		{
			mOutFilter = new String[0];
		}
		else
		{
			Vector<String> tVec = new Vector<String>();
			// StringTokenizer treats each '|' as a delimiter and skips empty tokens, so " foo ||
			// bar " and "foo|bar" both give ["foo", "bar"]; blank text gives an empty array.
			StringTokenizer tTokenizer = new StringTokenizer(pFilterText,"||");
			while(tTokenizer.hasMoreTokens())
				tVec.add(tTokenizer.nextToken().trim());
			tVec.trimToSize();
			mOutFilter = tVec.toArray(new String[0]);
		}
	}

	@Override
	public void setHighLight(String pHighlightText)
	{
		if (pHighlightText.trim().equals(""))
		{
			mHighLightFilter = new String[0];
	    }
		else
		{
			Vector<String> tVec = new Vector<String>();
			// Split the same way as setOutFilter, so highlight terms are separated by '|'.
			StringTokenizer tTokenizer = new StringTokenizer(pHighlightText, "||");
			while (tTokenizer.hasMoreTokens())
				tVec.add(tTokenizer.nextToken().trim());
			tVec.trimToSize();
			mHighLightFilter = tVec.toArray(new String[0]);
	    }
	}


	@Override
	public String[] getFilter()
	{
		setFilter(mFilterText.getText());
		return mFilter;
	}


	@Override
	public void setFilter(String pFilterText)
	{
		if(pFilterText.trim().equals(""))
		{
			mFilter = new String[0];
		}
		else
		{
			Vector<String> tVec = new Vector<String>();
			// Split the same way as setOutFilter.
			StringTokenizer tTokenizer = new StringTokenizer(pFilterText,"||");
			while(tTokenizer.hasMoreTokens())
				tVec.add(tTokenizer.nextToken().trim());
			tVec.trimToSize();
			mFilter = tVec.toArray(new String[0]);
		}
	}

	@Override
	public String[] getHighLightString()
	{
		return mHighLightFilter;
	}

	@Override
	public int getFilterType()
	{
		return mFilterType;
	}

	@Override
	public void setFilterType(int pFilterType)
	{
		mFilterType = pFilterType;
		// Only 2 is stored as "regexp"; every other value is stored as "simple", while mFilterType
		// keeps the raw value.
		switch(pFilterType)
		{
			case 2
				:	mConfigNode.putProperty("filterType", "regexp");
					mPopupLink.setToolTipText("Select filter type\nCurrent selection: Regular expression filter");
					break;

			default :  mConfigNode.putProperty("filterType", "simple");
						mPopupLink.setToolTipText("Select filter type\nCurrent selection: Simple filter");
		}
	}

	//Append the given string, styled according to its content
	 private void setColorsFor(String pString, boolean pInput, int pChars)
	 {
		 // Appends one chunk starting at offset pChars, which must equal the console's character
		 // count before the call. Outgoing text is bold in the outgoing colour; incoming text
		 // takes the colour of the first marker found in its lower-case form, so "$GPEVENT" is an
		 // event line although it also contains "$gp".
		 StyleRange tR = new StyleRange();
		 tR.start      = pChars;
		 tR.length     = pString.length();
		 tR.fontStyle = SWT.NORMAL;
		 String tLowerCase=pString.toLowerCase();
		 if (!pInput)
		 {
			 tR.fontStyle  = SWT.BOLD;
			 tR.foreground = FConsoleColors.OUTGOING_PFAL;
		 }
		 else
		 {
			 if (tLowerCase.contains("$dbg"))
			 {
				 tR.foreground = FConsoleColors.DEBUG;
			 }
			 else if (tLowerCase.contains("$gpaction"))
			 {
				 tR.foreground = FConsoleColors.ACTION;
			 }
			 else if (tLowerCase.contains("$gpevent")) {
				 tR.foreground = FConsoleColors.EVENT;
			 }
			 else if (tLowerCase.contains("$gperror"))
			 {
				 tR.foreground = FConsoleColors.ERROR;
			 }
			 else if (tLowerCase.contains("$gpstate"))
			 {
				 tR.foreground = FConsoleColors.STATE;
			 }
			 else if(tLowerCase.contains("$gp") || tLowerCase.contains("$gl") || tLowerCase.contains("$gn")
					 || tLowerCase.contains("$gl") || tLowerCase.contains("$ga") || tLowerCase.contains("$gb")
					 || tLowerCase.contains("$pq"))
			 {

				 	tR.foreground = FConsoleColors.NMEA;
			 }

			 else if (pString.contains("\u001b["))
			 {
				 // ANSI color escape sequences
				 try
				 {
					 String        tStr    ="";
					 int 		   tChar   =pChars;
					 int           tPosLast=0;
					 int 		   tPos    =0;
					 String        tColData="";
					 int 		   tBegin  =0;

					 Color tCol=FConsoleColors.OTHERS;
					 while(pString.length()>tPosLast)
					 {
						 tPos=pString.indexOf("\u001b",tPosLast);
						 if(tPos>=tPosLast)
						 {
							 tStr=pString.substring(tPosLast,tPos);
							 mConsole.append(tStr);
							 StyleRange tRs = new StyleRange();
							 tRs.start      = tChar;
							 tRs.length     = tStr.length();;
							 tChar=tChar+tStr.length();
							 tRs.fontStyle=SWT.NORMAL;
							 tRs.foreground = tCol;
							 mConsole.setStyleRange(tRs);
							 // tBegin skips the escape and '['; tPosLast then moves past escape,
							 // '[', parameters and 'm', which is 3 plus the parameter length: for
							 // "1;32" at offset 0 it becomes 7.
							 tBegin=tPos+2;
							 tColData=pString.substring(tBegin,pString.indexOf("m",tBegin)).toString();
							 tPosLast=tPos+3+tColData.length();
							 if(tColData.contains(";"))
							 {
								 tColData=tColData.substring(tColData.indexOf(";")+1);
							 }
							 // Codes other than those listed leave the previous colour in effect.
							 if(tColData.equals("00"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_WHITE);
							 }
							 else if(tColData.equals("30"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
							 }
							 else if(tColData.equals("31"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_RED);
							 }
							 else if(tColData.equals("32"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_GREEN);
							 }
							 else if(tColData.equals("33"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_YELLOW);
							 }
							 else if(tColData.equals("34"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
							 }
							 else if(tColData.equals("35"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA);
							 }
							 else if(tColData.equals("36"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_CYAN);
							 }
							 else if(tColData.equals("37"))
							 {
								 tCol=((FSwtApp)FApp.App).getDisplay().getSystemColor(SWT.COLOR_GRAY);
							 }
						 }
						 else
						 {
							 // No escape remains, so the rest of the chunk is appended in the
							 // current colour and the loop ends.
							 tStr=pString.substring(tPosLast);
							 mConsole.append(tStr);
							 StyleRange tRs = new StyleRange();
							 tRs.start      = tChar;
							 tRs.length     = tStr.length();;
							 tChar=tChar+tStr.length();
							 tRs.fontStyle=SWT.NORMAL;
							 tRs.foreground = tCol;
							 mConsole.setStyleRange(tRs);
							 tPosLast=pString.length();
						 }
					 }
					 // Returning here skips the plain append below, since the chunk was already
					 // written piece by piece.
					 return ;
				 }
				 catch (Exception e1)
				 {
					 // An escape with no later 'm' makes substring throw; the exception is logged
					 // and execution falls through to the plain append below.
					 FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
				 }
			 }
			 else
			 {
				 tR.foreground = FConsoleColors.OTHERS;
			 }
		 }

	    // Marker and outgoing chunks are appended whole and styled with the single range built
	    // above.
	    mConsole.append(pString);
	    mConsole.setStyleRange(tR);
	 }



	//Set the string that should be highlighted
	 @Override
	 public void setHighlightString(String pString)
	 {
	     mHighligtString = pString;
	 }


	 @Override
	 public void addNormalText(String pString, boolean pInput)
	 {
	     // With both limits below 1 the console would keep nothing, so the text is ignored.
	     if (MAX_LINES < 1 && MAX_CHARS < 1) return;
	     int tChars = mConsole.getCharCount();
	     // The break held back from the previous chunk goes in front of this one, and extr holds
	     // back this chunk's trailing break: "abc\r\n" followed by "def" appends "abc" and then
	     // "\r\ndef".
	     if (mSavedNewline != null)
	     {
	         pString = mSavedNewline + pString;
	         mSavedNewline = null;
	     }
	     int tL = pString.length();
	     if (tL >= 1) pString = extr(pString,  tL);

	     setColorsFor(pString, pInput, tChars);
	     tChars = mConsole.getCharCount();
	     int tLines = mConsole.getLineCount();

	     /* Update sidebars */
	     int tToAdd = -1;
	     // The number of lines to add is taken from the first bar only and applied to every bar,
	     // so all bars must share one line count; zero ends the loop. Each new line holds the
	     // bar's current content from the view, and the first line of an empty bar gets no leading
	     // newline.
	     for (SideBar tSideBar: mSideBars)
	     {
	         int tId = tSideBar.mId;
	         StyledText tText = tSideBar.mText;
	         if (tToAdd < 0)
	         {
	             int tPrevLines = tText.getLineCount();
	             tToAdd = tLines - tPrevLines;
	             if (tToAdd == 0) break;
	         }
	         String tContent = mParent.getSideBarContent(tId);

	         boolean tSkipNewline = tText.getCharCount() == 0;
	         for (int i = 0; i < tToAdd; i++)
	         {
	             if (!tSkipNewline) tText.append("\n " + tContent);
	             else
	             {
	                 tText.append(" " + tContent);
	                 tSkipNewline = false;
	             }
	         }
	     }

	     /* Remove text, if needed */
	     int tRemoved = 0;
	     try
	     {
	         // Deletes the first console line until both limits hold, then removes the same number
	         // of leading lines from each side bar so rows stay aligned. Failures are logged and
	         // trimming stops.
	         while (tLines > MAX_LINES || tChars > MAX_CHARS)
	         {
	             if (tLines < 1 && tChars < 1) return;
	             tRemoved++;
	             mConsole.replaceTextRange(0, mConsole.getOffsetAtLine(1), "");
	             tChars = mConsole.getCharCount();
	             tLines = mConsole.getLineCount();
	         }
			 if (tRemoved > 0)
			 {
				 for (SideBar tSideBar : mSideBars)
				 {
					 StyledText tText = tSideBar.mText;
					 tText.replaceTextRange(0, tText.getOffsetAtLine(tRemoved), "");
				 }
			 }
		 }
		 catch (Exception e1)
		 {
			 FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
		 }
	 }


	/**
	 * Cuts a trailing "\r", "\n" or "\r\n" off the chunk and stores it in mSavedNewline; tL must
	 * be the chunk length and at least 1. Example: "ok\r\n" returns "ok" and holds "\r\n", while
	 * "ok" is returned unchanged and mSavedNewline is left as it is.
	 */
	private String extr(String pString, int tL) {
		int  tL1 = tL - 1;
		char tLast =pString.charAt(tL1);
		if (tLast == '\r')
		{ mSavedNewline = "\r"; return (pString.substring(0, tL1)); } //$NON-NLS-1$
		if (tLast == '\n')
		{
			int tL2 = tL - 2;
			if (tL >= 2                &&
				pString.charAt(tL2) == '\r')
			{
				mSavedNewline = "\r\n"; //$NON-NLS-1$
				return (pString.substring(0, tL2));
			}
			mSavedNewline = "\n"; //$NON-NLS-1$
			return (pString.substring(0, tL1));
		}
		return (pString);
	}

	/**
	 * Add text in hexadecimal format
	 * @param pString text
	 * @param pInput input
	 */
	private void addHexText(String pString, boolean pInput)
	{
		int tChars = mConsole.getCharCount();
		try
		{
			// A pending partial row is deleted from the last line so hexLine can redraw it with
			// the new bytes. The line break before that row stays in the text, so the "\n" that
			// hexLine held after it is dropped.
			if (mHexCount != 0)
			{
				int tLastLine = mConsole.getLineCount();
				int tStart    = mConsole.getOffsetAtLine(tLastLine - 1);
				int tLength   = mConsole.getCharCount() - tStart;
				mConsole.replaceTextRange(tStart, tLength, "");
				mSavedNewline = null;
			}
			byte[] tBytes = null;
			try   { tBytes = pString.getBytes(mEncoding); }
			catch (Exception e1) {
				FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
				tBytes = pString.getBytes(); }

			// Each byte is queued with its direction, and every 16th byte writes a full row and
			// starts a new one. A leftover partial row is written, but mHexCount keeps its size so
			// the next call rewrites that row: 20 bytes give one full row and a 4-byte row that
			// waits for 12 more.
			for (byte tChar: tBytes)
			{
				mHexBytes[mHexCount] = tChar;
				mHexInput[mHexCount] = pInput;
				if (++mHexCount == HEX_IN_LINE)
				{
					hexLine();
					mHexCount = 0;
				}
			}
			if (mHexCount > 0) hexLine();


			int tLines = mConsole.getLineCount();

			/* Update sidebars */
			int tToAdd = -1;
			for (SideBar tSideBar: mSideBars)
			{
				int tId = tSideBar.mId;
				StyledText tText = tSideBar.mText;
				if (tToAdd < 0)
				{
					int tPrevLines = tText.getLineCount();
					tToAdd = tLines - tPrevLines;
					if (tToAdd == 0) break;
				}
				String tContent = mParent.getSideBarContent(tId);
				boolean tSkipNewline = tText.getCharCount() == 0;
				for (int i = 0; i < tToAdd; i++)
				{
					if (!tSkipNewline)
						tText.append("\n " + tContent);
					else
					{
						tText.append(" " + tContent);
						tSkipNewline = false;
					}
				}
			}

			/* Remove text, if needed */
			int tRemoved = 0;
			// Passes the current counts with nothing removed yet; removeLine trims the console and
			// then the side bars.
			removeLine(new FRemoveLineParameter(tChars, tLines, tRemoved));
		}
		catch (Exception e1)
		{
			FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
		}
	}


	/**
	 * Remove line
	 * @param parameterObject parameter object
	 */
	private void removeLine(FRemoveLineParameter parameterObject)
	{
		// Deletes leading console lines while there are more than MAX_LINES lines (keeping at
		// least one) or more than MAX_CHARS characters, and stops once fewer than 3 lines remain;
		// then removes tRemoved leading lines from each side bar.
		int tRemoved = parameterObject.mRemoved;
		int tLines   = parameterObject.mLines;
		int tChars   = parameterObject.mChars;
		while ((tLines > 1 && tLines > MAX_LINES) || tChars > MAX_CHARS)
		{
			tRemoved++;
			if (mConsole.getLineCount() < 3) break;
			mConsole.replaceTextRange(0, mConsole.getOffsetAtLine(1), "");
			tChars = mConsole.getCharCount();
			tLines = mConsole.getLineCount();
		}
		if (tRemoved > 0)
		{
			for (SideBar tSideBar: mSideBars)
			{
				StyledText tText = tSideBar.mText;
				tText.replaceTextRange(0, tText.getOffsetAtLine(tRemoved), "");
			}
		}
	}


	private void hexLine()
	{
		// The break held after the previous row is written first, so the console never ends with a
		// newline.
		if (mSavedNewline != null)
		{
			mConsole.append(mSavedNewline);
			mSavedNewline = null;
		}
		StringBuilder tBuf = new StringBuilder();
		boolean tIn  = false, tOut = false;
		for (int i = 0; i < mHexCount; i++)
		{
			byte tChar = mHexBytes[i];
			// Each byte takes three characters, two hex digits and a space; %02X prints a negative
			// byte as its unsigned value, so -1 becomes FF.
			tBuf.append(String.format("%02X", tChar));
			tBuf.append(' ');
			if (mHexInput[i]) tIn  = true;
			else              tOut = true;
		}

		// Padding makes the character column start at the same offset in every row: 16 bytes give
		// 48 + 3 = 51 characters, and 5 bytes give 15 + 36 = 51.
		char[] tSpaceArray = new char[3 * (HEX_IN_LINE - mHexCount) + 3];
		Arrays.fill(tSpaceArray, ' ');
		tBuf.append(tSpaceArray);
		for (int i = 0; i < mHexCount; i++)
		{
			byte b = mHexBytes[i];
			// Bytes 0x20 to 0x7F appear as characters; all others, including every byte of 0x80 or
			// more, which is negative as a Java byte, appear as '.'.
			tBuf.append((b >= 0x20 && b <= 0x7f) ? (char)b : '.');
		}
		mSavedNewline = "\n"; //$NON-NLS-1$
		String tS = tBuf.toString();
		int tOffs = mConsole.getCharCount();
		mConsole.append(tS);
		tBuf.delete(0, tBuf.length());

		// Rows with only incoming bytes stay plain, rows with only outgoing bytes are bold
		// throughout, and mixed rows get bold runs for their outgoing bytes.
		if (!tOut) return;
		if (!tIn)
		{
			StyleRange tR = new StyleRange();
			tR.start      = tOffs;
			tR.length     = tS.length();;
			tR.fontStyle  = SWT.BOLD;
			mConsole.setStyleRange(tR);
			return;
		}

		boolean tLast = true;
		// tOffs1 walks the hex column in steps of 3 and tOffs2 the character column, which starts
		// 51 characters into the row. For in, out, out, in, a run opens at the second byte and
		// closes at the fourth: row offsets 3 to 9 and 52 to 54 become bold.
		int  tStart1 = 0, tStart2 = 0, tOffs1 = tOffs, tOffs2 = tOffs1 + 3 * HEX_IN_LINE + 3;
		for (int i = 0; i < mHexCount; i++)
		{
			if (mHexInput[i])
			{
				if (!tLast)
				{
					StyleRange tR = new StyleRange();
					tR.start      = tStart1;
					tR.length     = tOffs1 - tStart1;
					tR.fontStyle  = SWT.BOLD;
					mConsole.setStyleRange(tR);

					tR = new StyleRange();
					tR.start      = tStart2;
					tR.length     = tOffs2 - tStart2;
					tR.fontStyle  = SWT.BOLD;
					mConsole.setStyleRange(tR);

					tLast = true;
				}
			}
			else if (tLast)
			{
				tStart1 = tOffs1;
				tStart2 = tOffs2;
				tLast   = false;
			}

			tOffs1 += 3;
			tOffs2++;
		}

		// A run still open after the last byte is closed at the end of the row.
		if (!tLast)
		{
			StyleRange tR = new StyleRange();
			tR.start      = tStart1;
			tR.length     = tOffs1 - tStart1;
			tR.fontStyle  = SWT.BOLD;
			mConsole.setStyleRange(tR);

			tR = new StyleRange();
			tR.start      = tStart2;
			tR.length     = tOffs2 - tStart2;
			tR.fontStyle  = SWT.BOLD;
			mConsole.setStyleRange(tR);
		}
	}

	@Override
	public void updateScroll()
	{
		((FSwtApp)FApp.App).getDisplay().asyncExec(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					if (!mConsolePane .isDisposed() ||
						!mScrolledPane.isDisposed())
					{
						Point tSize   =  mConsolePane.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
						mScrolledPane.setMinSize(tSize);
						Rectangle tArea = mScrolledPane.getClientArea();
						Point origin    = mScrolledPane.getOrigin();
						origin.y        = Math.max(0, tSize.y - tArea.height);
						mScrolledPane.setOrigin(origin);
					}
				}
				catch (Exception e1)
				{
					FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
				}
			}
		});
	}


	/**
	 * Sets visibility of control with GridData
	 * @param pControlGridData Control with griddata
	 * @param pVisible visibility
	 */
	void setGridDataVisible(Control pControlGridData, boolean pVisible)
	{
		// The control's layout data must be a GridData; exclude takes it out of the grid, and
		// layout(false) lays out again without flushing cached sizes.
		GridData tData = (GridData) pControlGridData.getLayoutData();
		tData.exclude = !pVisible;
		layout(false);
	}


	@Override
	public void setFont(Font pFont)
	{
		// Applies the font to the console, the filter field and every side bar, so bar rows use
		// the same font as console lines.
		mConsole.setFont(pFont);
		mFilterText.setFont(pFont);
		for (SideBar sideBar: mSideBars) sideBar.mText.setFont(pFont);
		layout();
	}


	@Override
	public void updateColors()
	{
	}


	/**
	 * Pairs a side-bar text widget with the id used to fetch its content from the view and to find
	 * it in removeSideBar.
	 */
	private class SideBar
	{
		StyledText mText;
		int        mId;
	}
}
