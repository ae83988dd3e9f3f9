/*
 * Shows a scrolling, read-only message log in blue, with narrow yellow sidebar columns to its left
 * that hold one value per log line; here that value is the time each string was added. addString
 * is the entry point. It appends on the display thread, pads every sidebar up to the log's new
 * line count, trims the log and the sidebars from the top to at most MAX_LINES lines, then scrolls
 * to the bottom through updateScroll. Sidebars line up with log lines only by line index, so every
 * change must add or remove the same number of lines in each.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import java.util.ArrayList;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FMSG_Composite extends Composite {
	public static final int SB_TIMESTAMP = 1;

	/**
	 * This scrolled pane contains the console lines as well as the sidebars.
	 */
	private final ScrolledComposite mScrolledPane;

	/**
	 * This is the composite containing the console lines as well as the
	 * sidebars.
	 */
	private final Composite mConsolePane;

	/**
	 * Time of the latest addString call, read by getSideBarContent to fill the timestamp column.
	 */
	private String mTimestamp;
	/**
	 * Upper bound on log lines; above it addString removes the oldest lines one at a time.
	 */
	private final int MAX_LINES = 500;
	private final ArrayList<SideBar> mSideBars;

	/**
	 * Resolved when the class loads, so FApp.App must already be an FSwtApp with a display at that
	 * point.
	 */
	private static final Color BLUE = ((FSwtApp) FApp.App).getDisplay().getSystemColor(
			SWT.COLOR_BLUE);

	private final StyledText pMSGText;

	private class SideBar {
		/** The text area for the sidebar. */
		StyledText mText;
		/** User-supplied ID of this sidebar. */
		int mId;
	}

	FMSG_Composite(Composite pComp, int pDecoration) {
		super(pComp, pDecoration);
		GridLayout tGrid = new GridLayout();
		tGrid.marginWidth = 1;
		tGrid.marginHeight = 1;
		tGrid.marginLeft = 0;
		tGrid.marginTop = 0;
		tGrid.marginRight = 0;
		tGrid.marginBottom = 0;
		tGrid.numColumns = 1;
		this.setLayout(tGrid);
		GridData tData = new GridData();
		tData.horizontalAlignment = GridData.FILL;
		tData.grabExcessHorizontalSpace = true;
		tData.verticalAlignment = GridData.FILL;
		tData.grabExcessVerticalSpace = true;
		this.setLayoutData(tData);
		this.mScrolledPane = new ScrolledComposite(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.mScrolledPane.setLayoutData(tData);
		GridLayout tScrolledLayout = new GridLayout();
		tScrolledLayout.marginWidth = 0;
		tScrolledLayout.marginHeight = 0;
		tScrolledLayout.horizontalSpacing = 0;
		tScrolledLayout.verticalSpacing = 0;
		this.mScrolledPane.setLayout(tScrolledLayout);
		this.mConsolePane = new Composite(this.mScrolledPane, SWT.NONE);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		this.mConsolePane.setLayoutData(tData);
		GridLayout tConsoleLayout = new GridLayout();
		tConsoleLayout.marginWidth = 0;
		tConsoleLayout.marginHeight = 0;
		tConsoleLayout.horizontalSpacing = 0;
		tConsoleLayout.verticalSpacing = 0;
		this.mConsolePane.setLayout(tConsoleLayout);
		this.mScrolledPane.setContent(this.mConsolePane);
		this.mScrolledPane.setExpandHorizontal(true);
		this.mScrolledPane.setExpandVertical(true);
		this.mScrolledPane.getVerticalBar().setIncrement(15);
		this.pMSGText = new StyledText(mConsolePane, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		this.pMSGText.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.pMSGText.setForeground(BLUE);
		this.pMSGText.setWordWrap(true);
		this.mSideBars = new ArrayList<SideBar>();
		// The sample "99:99:99" sets the column width to the widest expected %tT timestamp.
		this.addSideBar(SB_TIMESTAMP, "99:99:99");
	}

	void addSideBar(int pId, String pMaxLenContent) {
		SideBar tSideBar = new SideBar();
		this.mSideBars.add(tSideBar);
		StyledText tText = new StyledText(this.mConsolePane, SWT.NONE);
		tSideBar.mText = tText;
		tSideBar.mId = pId;
		tText.setFont(this.pMSGText.getFont());
		// The width hint is the extent of the sample text in the log's font, so the column fits
		// its widest value.
		GC tGC = new GC(tText);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, false, true);
		Point tSize = tGC.textExtent(pMaxLenContent);
		tData.widthHint = tSize.x;
		tText.setLayoutData(tData);
		Color tYellow = new Color(tText.getDisplay(), 0xFF, 0xFF, 0xC0);
		tText.setBackground(tYellow);
		tText.getCaret().setVisible(false);
		tGC.dispose();
		StringBuilder tBuf = new StringBuilder();
		// Pads with one newline fewer than the log's line count, since n-1 newlines make n lines,
		// so a new sidebar starts level with the log.
		for (int i = this.pMSGText.getLineCount() - 1; i > 0; i--) {
			tBuf.append("\n");
		}
		tText.append(tBuf.toString());
		Control[] tChildren = this.mConsolePane.getChildren();
		// The new sidebar is the last child, and the second-to-last is the log text, so it lands
		// just left of the log. Sidebars then read left to right in the order they were added,
		// e.g. [sb1, log, sb2] becomes [sb1, sb2, log].
		tText.moveAbove(tChildren[tChildren.length - 2]);
		GridLayout tGrid = (GridLayout)this.mConsolePane.getLayout();
		// One extra column per sidebar keeps the log and all sidebars in a single row.
		tGrid.numColumns++;
		this.mConsolePane.layout();
	}

	/**
	 * Blocks the caller until the runnable has run on the display thread; when called from
	 * addString it is already on that thread, where syncExec runs the runnable at once.
	 */
	public void updateScroll() {
		((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
			public void run() {
				try {
					if (!mConsolePane.isDisposed()
							|| !mScrolledPane.isDisposed()) {
						Point tSize = mConsolePane.computeSize(-1, -1, true);
						// A minimum size equal to the content's preferred size lets the scrollbars
						// cover all of it.
						mScrolledPane.setMinSize(tSize);
						Rectangle tArea = mScrolledPane.getClientArea();
						Point origin = mScrolledPane.getOrigin();
						// Scrolls to the bottom: content 900 pixels high in a 300-pixel area gives
						// origin 600, and content shorter than the area gives 0.
						origin.y = Math.max(0, tSize.y - tArea.height);
						mScrolledPane.setOrigin(origin);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public String getSideBarContent(int pId) {
		switch (pId) {
		case SB_TIMESTAMP:
			return this.mTimestamp;
		default:
			return "";
		}
	}

	public void addString(final String pString) {
		// Taken on the caller's thread before the UI work, so every sidebar line added by this
		// call shows the same time.
		assignTimestamp();
		try {
			((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {
				public void run() {
					if (pMSGText.isDisposed())
						return;
					// Adds a leading space and no newline, so the log gains lines only where
					// pString contains line breaks.
					FMSG_Composite.this.pMSGText.append(" " + pString);
					int tLines = FMSG_Composite.this.pMSGText
							.getLineCount();
					int tToAdd = -1;

					// Update the side bars to have enough lines.
					for (SideBar tSideBar : mSideBars) {
						int tId = tSideBar.mId;
						StyledText tText = tSideBar.mText;
						// The number of lines to add comes from the first sidebar only and is
						// applied to all of them; a result of zero ends the loop for every
						// sidebar.
						if (tToAdd < 0) {
							int tPrevLines = tText.getLineCount();
							tToAdd = tLines - tPrevLines;
							if (tToAdd == 0) {
								break; // Nothing to do
							}
						}
						String tContent = FMSG_Composite.this
								.getSideBarContent(tId);
						// An empty sidebar takes its first value without a leading newline.
						boolean tSkipNewline = tText.getCharCount() == 0;
						for (int i = 0; i < tToAdd; i++) {
							if (!tSkipNewline) {
								tText.append("\n" + tContent);
							} else {
								tText.append(tContent);
								tSkipNewline = false;
							}
						}
					}

					// Truncate text to max lines.
					int tRemoved = 0;
					while (tLines > MAX_LINES) {
						tRemoved++;
						FMSG_Composite.this.pMSGText.replaceTextRange(0,
								FMSG_Composite.this.pMSGText.getOffsetAtLine(1),
								"");
						tLines = FMSG_Composite.this.pMSGText.getLineCount();
					}

					// Update side bars.
					if (tRemoved > 0) {
						for (SideBar tSideBar : mSideBars) {
							StyledText tText = tSideBar.mText;
							// Cutting up to the start of line tRemoved removes the same number of
							// top lines from each sidebar as from the log.
							tText.replaceTextRange(0,
									tText.getOffsetAtLine(tRemoved), "");
						}
					}

					// Update scrollbars.
					FMSG_Composite.this.updateScroll();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void assignTimestamp() {
		// %tT formats as 24-hour HH:MM:SS, e.g. 14:05:09.
		this.mTimestamp = String.format("%tT", Calendar.getInstance());
	}
}
