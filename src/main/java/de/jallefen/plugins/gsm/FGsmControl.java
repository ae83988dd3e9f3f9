/*
 * Turns a device's text stream into state for the GSM view. The constructor registers a downlink
 * whose parser callback gets each separated string. It parses $GPGSM sentences into one shared
 * FGpsGpgsm and maps GPRS status texts to an EGprsState, then passes both to FGsmView after every
 * string. The control also numbers the view caption from the plugin's counter, and on request it
 * sends a GPRS status query over the first downlink.
 */
package de.jallefen.plugins.gsm;

import de.jallefen.com.FLink;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.gps.EGprsState;
import de.jallefen.object.gps.EGsmState;
import de.jallefen.object.gps.FGpsGpgsm;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;

import org.eclipse.swt.graphics.Rectangle;

public class FGsmControl extends FSingleViewControl {
    private FGsmPlugin   mPlugin;
    private FGpsGpgsm    mGsmInfo;
    private EGprsState   mGprsState;
    
    /**
     * Order matters: initialize registers the downlink first, then the view is created, its
     * caption gets the plugin's current counter and the counter is advanced, so the first
     * control's caption ends in 1 and the next in 2.
     */
    public FGsmControl(FPlugin pPlugin, FNode pNode) {
        super(pPlugin, pNode);
        initialize();
        mPlugin = (FGsmPlugin)pPlugin;
        setView(new FGsmView(this, pNode));
        FView tView = getView();
        tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
        Rectangle tBounds = getView().getBounds();
        mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
        
        // A null node means a fresh view placed by the view manager, while a saved node restores
        // the view at the x and y that its bounds carry.
        if (pNode == null) {
            FViewManager.getManager().addView(tView);
        } else {
            FViewManager.getManager().addView(getView(),
                                              tBounds.x,
                                              tBounds.y);
        }
    }
    
    private void initialize() {
        mGprsState = EGprsState.UNKNOWN;
        mGsmInfo = new FGpsGpgsm();
        
        addDownlink(new FLink(new FParserSeparator() {
            
            @Override
            public void useString(String pString) {
                // Matching ignores case. Strings that match no branch leave both fields as they
                // were, but the view is still refreshed after every string.
                if (pString.toUpperCase().contains("$GPGSM")) {
                    FGpsGpgsm.parse(mGsmInfo, FUtil.getDelimitString(pString, ",", "*"));
                } else {
                    // here comes now PFAL GSM.GPRS.* analysis
                    if (pString.toLowerCase().indexOf("gprs disabled") != -1) {
                        mGprsState = EGprsState.DISABLED;
                    } else if (pString.toLowerCase().indexOf("gprs disconnected") != -1 || pString.toLowerCase().indexOf("gsm.gprs.edisconnected") != -1) {
                        mGprsState = EGprsState.DISCONNECTED;
                    } else if (pString.toLowerCase().indexOf("gprs connected") != -1 || pString.toLowerCase().indexOf("gsm.gprs.econnected") != -1) {
                        mGprsState = EGprsState.CONNECTED;
                    } else if (pString.toLowerCase().indexOf("gsm.gprs.econnecting") != -1) {
                        mGprsState = EGprsState.CONNECTING;
                    } else if (pString.toLowerCase().indexOf("gsm.gprs.edisconnecting") != -1) {
                        mGprsState = EGprsState.DISCONNECTING;
                    }
                    
                }
                ((FGsmView)getView()).updateValues(mGsmInfo, mGprsState);
            }
        }));
    }
    
    public void requestGprsState() {
        // Index 0 is the downlink added in initialize.
        FLink tLink = (FLink)getDownlinks().get(0);
        
        if (tLink != null) {
            try {
                tLink.send("$PFAL,GSM.GPRS.State\r\n".toString().getBytes());
            } catch (IOException e) {
                getLogger().error("Exception occured while sending PFAL command to device.", e);
            }
        }
    }
    
    /**
     * Only clears the held values; FGsmView.clear calls this and then refreshes.
     */
    public void resetValues() {
        mGsmInfo.mSignalQuality = 0;
        mGsmInfo.mOperator = "";
        mGsmInfo.mGsmState = EGsmState.UNKNOWN;
        mGprsState = EGprsState.UNKNOWN;
    }
}
