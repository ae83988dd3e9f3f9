/*
 * Shows one package resource as a row of the upload view and turns its buttons into calls on that
 * view. Start calls the view's `start`, Abort its `abort`, Info shows the resource, and a double
 * click on the progress toggles the view mode. The upload reports packet counts, packet states,
 * progress, running state and messages through the public setters. Those setters go through `ui`,
 * which runs the change on the display thread and skips it once the item is disposed. The packet
 * array feeds the packet label and the cell canvas. The view mode decides whether the bar or the
 * cells show.
 */
package de.jallefen.plugins.firmware2;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.module.deviceserver.resources.data.FResourceData;
import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.upload.observer.IUploadObserver;
import de.jallefen.module.deviceserver.upload.observer.message.FUploadMessage;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * One resource of the package in the upload view: its name, packets, progress
 * (a bar, or a cell per packet) and state, with buttons to start and abort its
 * upload and to show its info. The upload calls in on its own thread.
 */
public class FResourceItem extends Composite {

	/**
	 * Pixel size of one packet cell, including a one-pixel gap.
	 */
	private static final int CELL = 7;
	/**
	 * Width hint of the cell canvas; 245 / 7 gives 35 columns.
	 */
	private static final int WIDTH = 245;

	private final FFirmwareView mView;
	private FPackageResource mResource;
	private FResourceData mData;
	/**
	 * Starts empty, so nothing is painted until a packet count arrives. It is only read and
	 * replaced on the display thread.
	 */
	private int[] mPackets = new int[0];
	private boolean mRunning;
	/**
	 * `mActive` and `mRunning` together decide whether Start is enabled.
	 */
	private boolean mActive = true;

	private CLabel mLblName;
	private Button mBtnStart;
	private Button mBtnAbort;
	private Button mBtnInfo;
	private Label mLblPackets;
	private ProgressBar mBar;
	private Canvas mCells;
	private Label mLblState;

	public FResourceItem(FFirmwareView pView, Composite pParent, int pStyle) {
		super(pParent, pStyle);

		mView = pView;
		createContents();
		// A new item takes the view's present mode.
		setViewMode(mView.getViewMode());
	}

	private void createContents() {
		FImageRegistry tImages = FImageRegistry.getInstance();
		// The buttons below look the images up by these keys. `button` shows the text instead when
		// an image is null.
		tImages.addImage("uploadStart", FApp.App.getPath("data") + "images/upload/start.png");
		tImages.addImage("uploadAbort", FApp.App.getPath("data") + "images/upload/close.png");
		tImages.addImage("uploadInfo", FApp.App.getPath("data") + "images/upload/info.png");

		// Four columns: the name and three buttons on the first row. The later rows span all four.
		GridLayout tLayout = new GridLayout(4, false);
		tLayout.marginHeight = 2;
		tLayout.verticalSpacing = 2;
		tLayout.horizontalSpacing = 2;
		setLayout(tLayout);

		mLblName = new CLabel(this, SWT.NONE);
		mLblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		mBtnStart = button(tImages.getImage("uploadStart"), "Start", "Start upload");
		mBtnAbort = button(tImages.getImage("uploadAbort"), "Abort", "Abort upload");
		// Abort stays disabled until `setRunning(true)`.
		mBtnAbort.setEnabled(false);
		mBtnInfo = button(tImages.getImage("uploadInfo"), "Info", "Resource info");

		mLblPackets = label();

		mBar = new ProgressBar(this, SWT.SMOOTH);
		mBar.setMaximum(100);
		GridData tBarData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tBarData.horizontalSpan = 4;
		mBar.setLayoutData(tBarData);

		mCells = new Canvas(this, SWT.NONE);
		GridData tCellsData = new GridData(SWT.FILL, SWT.TOP, true, false);
		tCellsData.horizontalSpan = 4;
		tCellsData.widthHint = WIDTH;
		// Starts one cell high; `updatePackets` grows it.
		tCellsData.heightHint = CELL;
		mCells.setLayoutData(tCellsData);
		mCells.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent pEvent) {
				paintCells(pEvent.gc);
			}
		});

		mLblState = label();

		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				// One listener serves all five widgets and tells them apart by the event's widget.
				// The last branch covers double clicks on the bar and on the cells.
				if (pEvent.widget == mBtnStart) {
					mView.start(FResourceItem.this);
				} else if (pEvent.widget == mBtnAbort) {
					mView.abort();
				} else if (pEvent.widget == mBtnInfo) {
					mView.showResourceInfo(mResource);
				} else {
					// a double click on the progress switches between bar and cells
					mView.toogleViewMode();
				}
			}
		};
		mBtnStart.addListener(SWT.Selection, tListener);
		mBtnAbort.addListener(SWT.Selection, tListener);
		mBtnInfo.addListener(SWT.Selection, tListener);
		mBar.addListener(SWT.MouseDoubleClick, tListener);
		mCells.addListener(SWT.MouseDoubleClick, tListener);
	}

	private Button button(Image pImage, String pText, String pToolTip) {
		Button tButton = new Button(this, SWT.PUSH);
		if (pImage != null) {
			tButton.setImage(pImage);
		} else {
			tButton.setText(pText);
		}
		tButton.setToolTipText(pToolTip);
		return tButton;
	}

	private Label label() {
		Label tLabel = new Label(this, SWT.NONE);
		tLabel.setFont(FFonts.getDefaultFont(7, SWT.NORMAL));
		tLabel.setForeground(FColors.DARK_GRAY);
		GridData tData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tData.horizontalSpan = 4;
		tLabel.setLayoutData(tData);
		return tLabel;
	}

	/** Cells of the packets, row by row: gray not sent, green sent. */
	private void paintCells(GC pGc) {
		// Columns follow the real width, at least 1 so that a zero-wide canvas still divides.
		// Example: width 245 gives 35 columns, and packet 40 lands in column 5 of row 1, at x 35
		// and y 7.
		int tColumns = Math.max(1, mCells.getSize().x / CELL);
		for (int i = 0; i < mPackets.length; i++) {
			pGc.setBackground(mPackets[i] == IUploadObserver.PACKET_SENT ? FColors.DARK_GREEN : FColors.GRAY);
			// Filling `CELL - 1` pixels leaves a one-pixel gap between cells.
			pGc.fillRectangle((i % tColumns) * CELL, (i / tColumns) * CELL, CELL - 1, CELL - 1);
		}
	}

	/** Runs on the UI thread: now if called there, else later. */
	private void ui(final Runnable pRunnable) {
		Display tDisplay = FSwtApp.SwtApp.getDisplay();
		Runnable tRunnable = new Runnable() {
			@Override
			public void run() {
				// The check runs when the work runs, since the item may be disposed after it was
				// posted.
				if (!isDisposed()) {
					pRunnable.run();
				}
			}
		};
		// On the display thread the work runs at once, in order with the caller; elsewhere it is
		// queued with `asyncExec`.
		if (tDisplay.getThread() == Thread.currentThread()) {
			tRunnable.run();
		} else {
			tDisplay.asyncExec(tRunnable);
		}
	}

	public void setResource(FPackageResource pResource, FResourceData pData) {
		mResource = pResource;
		mData = pData;
		// The label reads "type: name version".
		mLblName.setText(pResource.getResourceInfo().getResourceType().getResourceValue() + ": " + pResource.getSimpleName()
				+ " " + pResource.getResourceInfo().getResourceVersion());
		mLblName.setToolTipText(pResource.toString());
	}

	public FResourceData getResourceData() {
		return mData;
	}

	public void setPacketCount(int pCount) {
		ui(new Runnable() {
			@Override
			public void run() {
				// A new array of zeros, so every packet starts in state 0.
				mPackets = new int[pCount];
				updatePackets();
			}
		});
	}

	public void setPackets(final int[] pPackets) {
		ui(new Runnable() {
			@Override
			public void run() {
				// Cloned, so later changes to the caller's array do not show here.
				mPackets = pPackets.clone();
				updatePackets();
			}
		});
	}

	public void setPacket(final int pPacketNo, final int pState) {
		ui(new Runnable() {
			@Override
			public void run() {
				// A packet number beyond the current count is ignored, e.g. a packet reported
				// before its count arrived.
				if (pPacketNo < mPackets.length) {
					mPackets[pPacketNo] = pState;
					updatePackets();
				}
			}
		});
	}

	private void updatePackets() {
		int tSent = 0;
		for (int tState : mPackets) {
			tSent += (tState == IUploadObserver.PACKET_SENT ? 1 : 0);
		}
		// Example: 12 packets with none sent shows "12 packets"; with 5 sent it shows "5 / 12
		// packets sent".
		mLblPackets.setText(tSent == 0 ? mPackets.length + " packets" : tSent + " / " + mPackets.length + " packets sent");
		// Rows are counted from the WIDTH hint, not the real width. Example: 100 packets need (100
		// + 34) / 35 = 3 rows, a height of 21; zero packets still keep one row of 7.
		int tColumns = Math.max(1, WIDTH / CELL);
		((GridData) mCells.getLayoutData()).heightHint = Math.max(1, (mPackets.length + tColumns - 1) / tColumns) * CELL;
		mCells.redraw();
		layout(true);
	}

	public void setViewMode(final FFirmwareView.EViewMode pMode) {
		ui(new Runnable() {
			@Override
			public void run() {
				// `PROGRESS_PACKETS` shows the cells; any other mode shows the bar.
				boolean tCells = pMode == FFirmwareView.EViewMode.PROGRESS_PACKETS;
				exclude(mCells, !tCells);
				exclude(mBar, tCells);
				layout(true);
			}
		});
	}

	private static void exclude(Control pControl, boolean pExclude) {
		((GridData) pControl.getLayoutData()).exclude = pExclude;
		pControl.setVisible(!pExclude);
	}

	public void setRunning(final boolean pRunning) {
		ui(new Runnable() {
			@Override
			public void run() {
				mRunning = pRunning;
				// Start is enabled only while the item is active and not running.
				mBtnStart.setEnabled(mActive && !mRunning);
				mBtnAbort.setEnabled(mRunning);
			}
		});
	}

	public void setActive(final boolean pActive) {
		ui(new Runnable() {
			@Override
			public void run() {
				mActive = pActive;
				mBtnStart.setEnabled(mActive && !mRunning);
			}
		});
	}

	public void show(final boolean pShow) {
		ui(new Runnable() {
			@Override
			public void run() {
				// Hides or shows the whole item; its layout data must be a GridData.
				exclude(FResourceItem.this, !pShow);
			}
		});
	}

	/** @param pProgress 0..100 */
	public void setProgress(final int pProgress) {
		ui(new Runnable() {
			@Override
			public void run() {
				// Matches the bar's maximum of 100.
				mBar.setSelection(pProgress);
			}
		});
	}

	/** Shows the upload's message as the item's state. */
	public void setState(final FUploadMessage pMessage) {
		ui(new Runnable() {
			@Override
			public void run() {
				// The shown text is the localized value of the message's key.
				mLblState.setText(FFirmwareView.getLocalizer().getL10nValue(pMessage.getUploadMessage().getLocalizationKey()));
				layout(true);
			}
		});
	}
}
