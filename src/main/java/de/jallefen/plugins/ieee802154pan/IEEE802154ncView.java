/*
 * Provides the window that hosts the IEEE 802.15.4 control pane. A window opened fresh records its
 * plugin and creating action in its config node and gets a 650×750 size; a restored one skips
 * both. The window lays out one pane that fills it. Links, the separator and reset are delegated
 * to the owning control, which must be an FIeee802154Control.
 */
package de.jallefen.plugins.ieee802154pan;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FDataConsumer;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FSimpleView;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class IEEE802154ncView extends FSimpleView {

    private FIEEE802154ncPane mPane;
    private ArrayList<FIEEE802154ncPane> mPanes;
    private FNetwork mNetwork;
    /**
     * This ID selects the timestamp segment in getSideBarContent.
     */
    public static final int SB_TIMESTAMP = 1;
    private String mTimestamp;
    private String mTermination;
    private final FNode mSaved;

    public IEEE802154ncView(final FControl pControl, final FNode pSaved) {

        super(pControl, pSaved, SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.MIN | SWT.MAX);
        setText("IEEE-802.15.4 Network Control");

        mSaved = pSaved;

        // With no saved node this is a new window, so the plugin name and the "ieee802154nc_show"
        // action are stored to allow the view to be recreated later.
        if (pSaved == null) {
            this.getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
            this.getConfigNode().putProperty("create", "ieee802154nc_show");
            this.setSize(650, 750);
        }

        // Focus and activation are forced on the application shell after the view is built.
        FSwtApp.SwtApp.getShell().forceFocus();
        FSwtApp.SwtApp.getShell().forceActive();
    }

    @Override
    protected void createContents() {

        // A single column with zero margins lets the pane fill the whole view.
        final GridLayout tGridLayout = new GridLayout(1, false);
        tGridLayout.marginWidth = 0;
        tGridLayout.marginHeight = 0;
        final GridData tGridData = new GridData(
                SWT.FILL,
                SWT.FILL,
                true,
                true);

        setLayout(tGridLayout);
        setLayoutData(tGridData);

        mPane = new FIEEE802154ncPane(this, this.getShell(), SWT.NONE);
        mPane.setBackground(getBackground());

        // The list is created with only the one pane in it.
        mPanes = new ArrayList<FIEEE802154ncPane>();
        mPanes.add(mPane);

    }

    /**
     * Returns the content for the given segment of the view side bar.
     *
     * @param pId the ID associated with requested segment
     *
     * @return the segment content, or an empty string for unknown IDs
     */
    public String getSideBarContent(final int pId) {

        switch(pId){

            case SB_TIMESTAMP: return mTimestamp;
            default: return "";
        }

    }

    public String getTermination() {
        // Returns the control's separator rather than the mTermination field; getControl must
        // return an FIeee802154Control, or the cast fails.
        return ((FIeee802154Control) getControl()).getSeparator();
    }

    public FDataConsumer getDownParser() {
        return mPane.getDownParser();
    }

    public FLink getDownLink() {
        return ((FIeee802154Control) getControl()).getLinkFilter().getDownLink();
    }

    public FLink getUpLink() {
        return ((FIeee802154Control) getControl()).getLinkFilter().getUpLink();
    }

    @Override
    public void clear() {

        ((FIeee802154Control)getControl()).resetValues();
        // The control's values are reset first, so the redraw shows the cleared state.
        update();
    }
}
