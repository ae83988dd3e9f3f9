/*
 * Builds an SWT form for editing the PAN settings: PAN ID, channel, beacon order, superframe order
 * and security flag. The form is filled from the network's shared FNetworkConfigData and compares
 * every edit against it. Before the network is started, OK reads "Start Network" and stays
 * visible. Afterwards, OK and Cancel stay hidden until some widget differs from the stored config,
 * and they hide again when the edit is undone or cancelled. Pressing OK with a valid PAN ID copies
 * the widget values and hands them to a background thread that calls doStartNetwork.
 * forceNWCFGComp_Update lets other code refresh the button state on the UI thread.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.ieee802154pan.commands.FCommand_StartReq;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolTip;

public class FNetworkConfigComposite extends Composite implements
        SelectionListener, TextChangeListener {

    /**
     * These colours are read from the application display when the class loads, so FApp.App must
     * already be an FSwtApp with a live display before this class is first used.
     */
    private static final Color WHITE = ((FSwtApp) FApp.App).getDisplay()
            .getSystemColor(SWT.COLOR_WHITE);
    private static final Color RED = ((FSwtApp) FApp.App).getDisplay()
            .getSystemColor(SWT.COLOR_RED);
    private static final Color BLUE = ((FSwtApp) FApp.App).getDisplay()
            .getSystemColor(SWT.COLOR_BLUE);
    private static final Color GREEN = ((FSwtApp) FApp.App).getDisplay()
            .getSystemColor(SWT.COLOR_GREEN);
    private static final Color BLACK = ((FSwtApp) FApp.App).getDisplay()
            .getSystemColor(SWT.COLOR_BLACK);

    private final FNetwork mNetwork;
    private final FNetworkConfigData mNwConfig;
    private final boolean mState = false;
    private ToolTip mToolTip;
    /**
     * Index i stands for channel i + 11, so channel 11 is index 0 and channel 26 is index 15;
     * every select and read below applies this offset of 11.
     */
    String[] sChannels = { "11 - 2.405 GHz", "12 - 2.410 GHz",
            "13 - 2.415 GHz", "14 - 2.420 GHz", "15 - 2.425 GHz",
            "16 - 2.430 GHz", "17 - 2.435 GHz", "18 - 2.440 GHz",
            "19 - 2.445 GHz", "20 - 2.450 GHz", "21 - 2.455 GHz",
            "22 - 2.460 GHz", "23 - 2.465 GHz", "24 - 2.470 GHz",
            "25 - 2.475 GHz", "26 - 2.480 GHz" };
    /**
     * The index equals the BO or SO value, 0 to 15, and both combos share this list; the times
     * double per step (15 ms × 2^n), and 15 means no beacons.
     */
    String[] sDurations = { "0 - 15 ms", "1 - 30 ms", "2 - 60 ms",
            "3 - 120 ms", "4 - 240 ms", "5 - 480 ms", "6 - 960 ms",
            "7 - 1920 ms", "8 - 3840 ms", "9 - 7680 ms", "10 - 15360 ms",
            "11 - 30720 ms", "12 - 61440 ms", "13 - 122880 ms", "14 - 245760 ms", "15 - no Beacons" };
    private final Label mChan_Label;
    private final Label mBO_Label;
    private final Label mSO_Label;
    private final Label mPanID_Label;
    private final Label mSecUse_Label;
    private final Combo mChan_CB;
    private final Combo mBO_CB;
    private final Combo mSO_CB;
    private final StyledText mPanId_Text;
    private final Button mSecUse_Check;
    private final Button mOk_Button;
    private final Button mCancel_Button;
    private Button mReset_Button;
    private final String mExtID = null;
    private final String mShort = null;
    private FDeviceObject mDO;
    /**
     * Holds the most recently started apply thread; each OK press replaces it.
     */
    private Thread mRun;

    public FNetworkConfigComposite(final Composite pComp, final int pDecoration, final FNetwork pNetwork) {

        super(pComp, pDecoration);
        mNetwork = pNetwork;
        // The config object is kept and read live, so later comparisons always see the current
        // stored values.
        mNwConfig = mNetwork.getNetworkConfig();
        final GridLayout tgl = new GridLayout();
        tgl.numColumns = 2;
        tgl.marginHeight = 30;
        tgl.marginLeft = 30;

        this.setLayout(tgl);
        this.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.setBackground(WHITE);
        //---------------------------PAN ID-----------------------------------------------------------------------------
        mPanID_Label = new Label(this, SWT.RIGHT);
        mPanID_Label.setText("PAN-ID:");
        mPanID_Label.setBackground(WHITE);
        mPanId_Text = new StyledText(this, SWT.BORDER);
        // The limit of four characters matches the rule in panidcheck that a PAN ID is exactly
        // four hex digits.
        mPanId_Text.setTextLimit(4);
        mPanId_Text.setText(mNwConfig.getPANID());
        // The listener is added after the initial setText, so filling in the stored PAN ID does
        // not run validation or toggle buttons.
        mPanId_Text.getContent().addTextChangeListener(this);
        //--------------------------Channel-----------------------------------------------------------------------------
        mChan_Label = new Label(this, SWT.RIGHT);
        mChan_Label.setText("Channel:");
        mChan_Label.setBackground(WHITE);
        mChan_CB = new Combo(this, SWT.READ_ONLY);
        mChan_CB.setItems(sChannels);
        // A stored channel of 11 to 26 maps to index 0 to 15; Combo.select ignores out-of-range
        // indices, leaving the combo without a selection.
        mChan_CB.select(mNwConfig.getChannel() - 11);
        mChan_CB.addSelectionListener(this);
        //------------------------Beacon order---------------------------------------------------------------------------
        mBO_Label = new Label(this, SWT.RIGHT);
        mBO_Label.setText("BO:");
        mBO_Label.setBackground(WHITE);
        mBO_CB = new Combo(this, SWT.READ_ONLY);
        mBO_CB.setItems(sDurations);
        // The beacon order is used directly as the combo index, 0 to 15.
        mBO_CB.select(mNwConfig.getBO());
        mBO_CB.addSelectionListener(this);
        //--------------------------Superframe order---------------------------------------------------------------------
        mSO_Label = new Label(this, SWT.RIGHT);
        mSO_Label.setText("SO:");
        mSO_Label.setBackground(WHITE);
        mSO_CB = new Combo(this, SWT.READ_ONLY);
        mSO_CB.setItems(sDurations);
        mSO_CB.select(mNwConfig.getSO());
        mSO_CB.addSelectionListener(this);
        //------------------------------Security Use-------------------------------------------------------------------------------
        mSecUse_Label = new Label(this, SWT.NONE);
        mSecUse_Label.setText("Security Use");
        mSecUse_Label.setBackground(WHITE);
        mSecUse_Check = new Button(this, SWT.CHECK);
        mSecUse_Check.setSelection(mNwConfig.getSecuritySetting());
        mSecUse_Check.addSelectionListener(this);
        //------------------------------OK Button-------------------------------------------
        mOk_Button = new Button(this, SWT.PUSH);
        // The OK label is set further down, depending on whether the network has started.
        mOk_Button.addSelectionListener(this);
        //----------------------------Cancel Button-----------------------------------------
        mCancel_Button = new Button(this, SWT.PUSH);
        mCancel_Button.setText("Cancel");
        // Cancel is only shown while edits differ from the stored config.
        mCancel_Button.setVisible(false);
        mCancel_Button.addSelectionListener(this);
        //
        //----Check whether the network is started, then rename the button------------------------------------
        if (!mNwConfig.NWisstarted()) {
            mOk_Button.setText("Start Network");
        } else {
            mOk_Button.setText("Change Parameters");
            mOk_Button.setVisible(false);
        }

    }

    /**
     * syncExec blocks the caller until the UI thread has run the block, so widgets are only
     * touched on that thread; exceptions are printed and swallowed.
     */
    public void forceNWCFGComp_Update() {
        try {
            ((FSwtApp) FApp.App).getDisplay().syncExec(new Runnable() {

                @Override
                public void run() {
                    checknetworkstarted();
                    // Unlike the event handlers, this does not check the started flag, so with no
                    // pending edits OK is hidden whether or not the network is running.
                    if (inputhaschanged()) {
                        mCancel_Button.setVisible(true);
                        mOk_Button.setVisible(true);
                    } else {
                        mCancel_Button.setVisible(false);
                        mOk_Button.setVisible(false);

                    }
                }
            } // end run
                    );
        } catch (Exception tEx) {
            tEx.printStackTrace();

        }
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        // Every selection, Cancel included, is ignored until the coordinator has been flagged as
        // reset.
        if (!(mNetwork.getNetworkConfig().coordIsResetted())) {
            return;
        }
        System.out.println("SELECTION " + arg0.widget);

        if (arg0.widget == mOk_Button) {

            // panidcheck also upper-cases the PAN ID text and may show Cancel, so it has side
            // effects even when it fails.
            if (this.panidcheck()) {

                new FCommand_StartReq(mPanId_Text.getText(), mChan_CB.getSelectionIndex() + 11, mBO_CB.getSelectionIndex(), mSO_CB.getSelectionIndex(), mSecUse_Check.getSelection());
                // Widget values are copied here on the UI thread, because SWT widgets may not be
                // read from the background thread below.
                final String tPanId = mPanId_Text.getText();
                final int tChannel = mChan_CB.getSelectionIndex() + 11;
                final int tBO = mBO_CB.getSelectionIndex();
                final int tSO = mSO_CB.getSelectionIndex();
                final boolean tSecUse = mSecUse_Check.getSelection();

                mRun = new Thread() {

                    @Override
                    public void run() {

                        // The started flag is read again when the thread runs, not when OK was
                        // pressed.
                        if (!mNwConfig.NWisstarted()) {
                            // Before the first start, the reset flag is checked a second time and
                            // the call waits three seconds before starting the network.
                            if (mNetwork.getNetworkConfig().coordIsResetted()) {
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException tEx) {
                                    tEx.printStackTrace();
                                }

                                try {
                                    mNetwork.doStartNetwork(tPanId, tChannel, tBO, tSO, tSecUse);
                                } catch (Exception tEx) {
                                    tEx.printStackTrace();
                                }
                            } else {
                                // If the reset flag was cleared in the meantime, nothing is
                                // started; the case is only logged.
                                System.out.println("No.. iss nicht!!");
                            }
                        } else {
                            // With the network already running, the new values are passed on at
                            // once without the delay.
                            try {
                                mNetwork.doStartNetwork(tPanId, tChannel, tBO, tSO, tSecUse);
                            } catch (Exception tEx) {
                                tEx.printStackTrace();
                            }
                        }


                    }//end run

                };//end new Thread

                // The thread runs apart from the UI; its result does not update the form here.
                mRun.start();
                this.layout();
            }
        } else if (arg0.widget == mCancel_Button) {
            //setting old configdata
            mPanId_Text.setText(mNwConfig.getPANID());
            mChan_CB.select(mNwConfig.getChannel() - 11);
            mBO_CB.select(mNwConfig.getBO());
            mSO_CB.select(mNwConfig.getSO());
            mSecUse_Check.setSelection(mNwConfig.getSecuritySetting());
            mCancel_Button.setVisible(false);
            mOk_Button.setVisible(false);
            this.layout();


        } else if (arg0.widget == mChan_CB || arg0.widget == mSecUse_Check) {
            System.out.println("CHANNEL CHANGE");
            if(mNwConfig.NWisstarted()){
            if (this.inputhaschanged()) {
                mCancel_Button.setVisible(true);
                mOk_Button.setVisible(true);
                this.layout();
            } else {
                mCancel_Button.setVisible(false);
                mOk_Button.setVisible(false);
                this.layout();
            }
            }
        } else if (arg0.widget == mBO_CB) {
            // bocheck runs first so that the SO combo is already clamped when the pending-change
            // test runs.
            this.bocheck();
            if(mNwConfig.NWisstarted()){
            if (this.inputhaschanged()) {
                mCancel_Button.setVisible(true);
                mOk_Button.setVisible(true);
                this.layout();
            } else {
                mCancel_Button.setVisible(false);
                mOk_Button.setVisible(false);
                this.layout();
            }
            }
        } else if (arg0.widget == mSO_CB) {
            // The same clamp is applied after an SO change, before comparing with the stored
            // config.
            this.socheck();
            if(mNwConfig.NWisstarted()){
            if (this.inputhaschanged()) {
                mCancel_Button.setVisible(true);
                mOk_Button.setVisible(true);
                this.layout();
            } else {
                mCancel_Button.setVisible(false);
                mOk_Button.setVisible(false);
                this.layout();
            }
            }
        } else if (arg0.widget == mReset_Button) {
            // Not implemented yet
        }
    }//end WidgetSelected

    @Override
    public void widgetDefaultSelected(SelectionEvent arg0) {

    }

    @Override
    public void textChanging(TextChangingEvent event) {

    }

    @Override
    public void textChanged(TextChangedEvent arg0) {

        // The text turns red while the PAN ID is not four hex digits and black when it is.
        if (this.panidcheck()) {
            mPanId_Text.setForeground(BLACK);
        } else {
            mPanId_Text.setForeground(RED);
        }

        // Button visibility is only toggled once the network has started; before that the Start
        // button stays as it is.
        if (mNwConfig.NWisstarted()) {
            if (this.inputhaschanged()) {
                mCancel_Button.setVisible(true);
                mOk_Button.setVisible(true);


            } else {
                mCancel_Button.setVisible(false);
                mOk_Button.setVisible(false);

            }
        }
        this.layout();
    }

    @Override
    public void textSet(TextChangedEvent arg0) {
    }

    /**
     * Returns true if any one of the five inputs differs from the stored config, with each
     * difference logged. The PAN ID is compared ignoring case, so stored "FAC0" and typed "fac0"
     * count as unchanged. The channel is compared through the offset, so index 4 matches a stored
     * channel 15.
     */
    private boolean inputhaschanged() {
        boolean tChanged = false;
        if (!mPanId_Text.getText().equalsIgnoreCase(mNwConfig.getPANID())) {
            tChanged = true;
            System.out.println("PAN-ID changed");
        }
        if (mChan_CB.getSelectionIndex() != (mNwConfig.getChannel() - 11)) {
            tChanged = true;
            System.out.println("Channel changed");
        }
        if (mBO_CB.getSelectionIndex() != mNwConfig.getBO()) {
            tChanged = true;
            System.out.println("BO changed");
        }
        if (mSO_CB.getSelectionIndex() != mNwConfig.getSO()) {
            tChanged = true;
            System.out.println("SO changed");
        }
        if (mSecUse_Check.getSelection() != mNwConfig.getSecuritySetting()) {
            tChanged = true;
        }

        return tChanged;

    }

    /**
     * Upper-cases the text in place, then accepts it only if it has exactly four characters, each
     * 0 to 9 or A to F. For example, "fac0" becomes "FAC0" and passes, "FA" fails on length, and
     * "FAG0" fails at 'G'.
     */
    private boolean panidcheck() {
        boolean tOk = true;
        System.out.println("Second this");
        // Calling this, even with valid text, makes Cancel visible once the network is started.
        if (mNwConfig.NWisstarted()) {
            mCancel_Button.setVisible(true);
        }
        String tString = mPanId_Text.getText();
        tString = tString.toUpperCase();
        // setText moves the caret, so its offset is saved and restored to let typing continue at
        // the same place.
        int tCaret = mPanId_Text.getCaretOffset();
        mPanId_Text.setText(tString);
        mPanId_Text.setCaretOffset(tCaret);

        // PAN ID must be exactly 4 hex digits
        if (mPanId_Text.getText().length() != 4) {
            tOk = false;
            return tOk;
        } else {
            for (int i = 0; i < tString.length(); i++) {
                if (!(Character.isDigit(tString.charAt(i)) || tString.charAt(i) == 'A' || tString.charAt(i) == 'B' || tString.charAt(i) == 'C' || tString.charAt(i) == 'D' || tString.charAt(i) == 'E' || tString.charAt(i) == 'F')) {
                    tOk = false;
                    return tOk;
                }
            }
        }
        return tOk;
    }

    /**
     * Keeps SO no greater than BO, and forces SO to 15 when BO is 15 (no beacons). For example,
     * with SO at 6, choosing BO 3 pulls SO down to 3.
     */
    private void bocheck() {
        if (mSO_CB.getSelectionIndex() > mBO_CB.getSelectionIndex()) {
            mSO_CB.select(mBO_CB.getSelectionIndex());
        }

        if (mBO_CB.getSelectionIndex() == 15) {
            mSO_CB.select(15);

        }
    }//end bocheck

    /**
     * Applies the same rule as bocheck after an SO change: picking SO 9 while BO is 5 sets SO back
     * to 5, and BO 15 pins SO to 15.
     */
    private void socheck() {
        if (mSO_CB.getSelectionIndex() > mBO_CB.getSelectionIndex()) {
            mSO_CB.select(mBO_CB.getSelectionIndex());
        }

        if (mBO_CB.getSelectionIndex() == 15) {
            mSO_CB.select(15);

        }
    }//end socheck

    /**
     * Only switches the OK label to "Change Parameters"; nothing here switches it back.
     */
    private void checknetworkstarted() {
        if (mNwConfig.NWisstarted()) {
            mOk_Button.setText("Change Parameters");
        }
    }
}
