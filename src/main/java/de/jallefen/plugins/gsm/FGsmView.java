/*
 * Shows GSM signal, operator and GPRS state in a small tool window. createContents registers the
 * signal-strength icons and lays out a three-column grid of caption, value and hint labels. A
 * double-click on any of these labels or on the window asks the control to query the GPRS state.
 * updateValues, called by FGsmControl after each received string, posts one asynchronous update
 * per field to the SWT display thread, and each update is skipped if the view has been disposed by
 * then.
 */
package de.jallefen.plugins.gsm;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.gps.EGprsState;
import de.jallefen.object.gps.FGpsGpgsm;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FGroup;
import de.jallefen.view.widgets.FSimpleView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class FGsmView extends FSimpleView {
    private Label mProvider;
    private Label mGPRS;
    private Label mGsmStrengthImg;
    private Label mGSMStrengthTxt;
    
    public FGsmView(FControl pControl, FNode pSaved) {
        super(pControl, pSaved, SWT.CLOSE | SWT.TOOL);
        setText("GSM Details");
        // New views record the plugin name and the "gsm_show" action in their config node, the
        // same action FGsmPlugin binds to showControl.
        if (pSaved == null) {
            getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
            getConfigNode().putProperty("create", "gsm_show");
        }
        // Focus and activation go back to the application's main shell after the tool window is
        // built.
        FSwtApp.SwtApp.getShell().forceFocus();
        FSwtApp.SwtApp.getShell().forceActive();
    }
    
    @Override
    public void createContents() {
        FImageRegistry tRegistry = FImageRegistry.getInstance();
        // Icons are registered here under the keys that the signal branches in setGSM later look
        // up.
        String tPath = FApp.App.getPath("data") + "images/icons/gsm/";
        tRegistry.addImage("gsm_signal_0", tPath + "strength-0.png");
        tRegistry.addImage("gsm_signal_25", tPath + "strength-25.png");
        tRegistry.addImage("gsm_signal_50", tPath + "strength-50.png");
        tRegistry.addImage("gsm_signal_75", tPath + "strength-75.png");
        tRegistry.addImage("gsm_signal_100", tPath + "strength-100.png");
        GridLayout tLayout = new GridLayout();
        tLayout.numColumns = 1;
        
        setLayout(tLayout);
        
        FGroup tGroup = new FGroup(this, SWT.NONE);
        tLayout = new GridLayout();
        tLayout.numColumns = 3;
        tGroup.setLayout(tLayout);
        
        // SIGNAL
        new Label(tGroup, SWT.SHADOW_IN).setText("Signal");
        
        mGsmStrengthImg = new Label(tGroup, SWT.SHADOW_IN);
        mGsmStrengthImg.setImage(tRegistry.getImage("gsm_signal_0"));
        
        mGSMStrengthTxt = new Label(tGroup, SWT.SHADOW_IN);
        mGSMStrengthTxt.setText("--");
        
        // Provider and GPRS values span two columns so that each row fills the three-column grid;
        // the signal row already has three labels.
        GridData tGridData = new GridData(GridData.FILL_HORIZONTAL);
        tGridData.horizontalSpan = 2;
        
        // PROVIDER
        new Label(tGroup, SWT.SHADOW_IN).setText("Provider");
        
        mProvider = new Label(tGroup, SWT.SHADOW_IN);
        mProvider.setText("Unknown");
        mProvider.setLayoutData(tGridData);
        
        // GPRS
        new Label(tGroup, SWT.SHADOW_IN).setText("GPRS");
        
        mGPRS = new Label(tGroup, SWT.SHADOW_IN);
        mGPRS.setText("Unknown");
        // A fresh GridData is needed for each control, since SWT layout data must not be shared
        // between controls.
        tGridData = new GridData(GridData.FILL_HORIZONTAL);
        tGridData.horizontalSpan = 2;
        mGPRS.setLayoutData(tGridData);
        
        final Label tRefreshHint = new Label(tGroup, SWT.CENTER);
        tRefreshHint.setText("Double click to refresh data");
        tGridData = new GridData(GridData.FILL_HORIZONTAL);
        tGridData.horizontalSpan = 3;
        tRefreshHint.setForeground(FColors.DARK_GRAY);
        tRefreshHint.setFont(FFonts.Default_7);
        tRefreshHint.setLayoutData(tGridData);
        
        // add listeners to all widgets
        Listener tMouseListener = new Listener() {
            
            // A double-click only sends the query; the labels change once the reply arrives
            // through the control's downlink.
            @Override
            public void handleEvent(Event pEvent) {
                ((FGsmControl)getControl()).requestGprsState();
            }
        };
        
        mProvider.addListener(SWT.MouseDoubleClick, tMouseListener);
        mGPRS.addListener(SWT.MouseDoubleClick, tMouseListener);
        mGsmStrengthImg.addListener(SWT.MouseDoubleClick, tMouseListener);
        mGSMStrengthTxt.addListener(SWT.MouseDoubleClick, tMouseListener);
        tRefreshHint.addListener(SWT.MouseDoubleClick, tMouseListener);
        // Registered on the view itself too, so double-clicking empty space also triggers a
        // refresh.
        addListener(SWT.MouseDoubleClick, tMouseListener);
        
        pack();
    }
    
    public void setProvider(final String pProvider) {
        // asyncExec runs the update on the display thread whatever thread calls this; the disposed
        // check covers a window closed before the runnable runs.
        FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
            
            @Override
            public void run() {
                if (isDisposed()) return;
                mProvider.setText(pProvider);
            }
        });
    }
    
    public void setGPRS(final EGprsState pGprsState) {
        FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
            
            @Override
            public void run() {
                if (isDisposed()) return;
                // The default text also covers any state not listed in the switch.
                String tText = "Unknown";
                switch (pGprsState) {
                case UNKNOWN:
                    tText = "Unknown";
                break;
                case DISABLED:
                    tText = "Disabled";
                break;
                case CONNECTING:
                    tText = "Connecting";
                break;
                case CONNECTED:
                    tText = "Connected";
                break;
                case DISCONNECTING:
                    tText = "Disconnecting";
                break;
                case DISCONNECTED:
                    tText = "Disconnected";
                break;
                default:
                    break;
                }
                mGPRS.setText(tText);
                // Repack so the window grows to fit a longer state text.
                pack();
            }
        });
    }
    
    public void setGSM(final int pSignalQuality) {
        final FImageRegistry tRegistry = FImageRegistry.getInstance();
        
        FSwtApp.SwtApp.getDisplay().asyncExec(new Runnable() {
            
            @Override
            public void run() {
                if (isDisposed()) return;
                
                // Thresholds apply to the raw quality value. For example, 18 is above 16 but not
                // above 20, so it shows the 75% icon; 21 through 98 show 100%, and 7 or less shows
                // the 0 icon with "--".
                if (pSignalQuality == 99) {
                    mGsmStrengthImg.setForeground(FColors.RED);
                    mGsmStrengthImg.setText("Searching...");
                    mGSMStrengthTxt.setText("--");
                } else if (pSignalQuality > 20 && pSignalQuality < 99) {
                    mGsmStrengthImg.setImage(tRegistry.getImage("gsm_signal_100"));
                    mGSMStrengthTxt.setText("100%");
                } else if (pSignalQuality > 16) {
                    mGsmStrengthImg.setImage(tRegistry.getImage("gsm_signal_75"));
                    mGSMStrengthTxt.setText("75%");
                } else if (pSignalQuality > 11) {
                    mGsmStrengthImg.setImage(tRegistry.getImage("gsm_signal_50"));
                    mGSMStrengthTxt.setText("50%");
                } else if (pSignalQuality > 7) {
                    mGsmStrengthImg.setImage(tRegistry.getImage("gsm_signal_25"));
                    mGSMStrengthTxt.setText("25%");
                } else {
                    mGsmStrengthImg.setImage(tRegistry.getImage("gsm_signal_0"));
                    mGSMStrengthTxt.setText("--");
                }
                // pack(true) resizes the text label to fit the new percentage.
                mGSMStrengthTxt.pack(true);
            }
        });
    }
    
    /**
     * Each setter queues its own runnable, so the three fields update in separate display-thread
     * steps, in this order.
     */
    public void updateValues(FGpsGpgsm pGsmInfo, EGprsState pGprsState) {
        setGSM(pGsmInfo.mSignalQuality);
        setProvider(pGsmInfo.mOperator);
        setGPRS(pGprsState);
    }
    
    @Override
    public void clear() {
        ((FGsmControl)getControl()).resetValues();
        update();
    }
}
