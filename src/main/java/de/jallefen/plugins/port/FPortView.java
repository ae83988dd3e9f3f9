/*
 * Hosts a window that stacks port rows in one column, one row per child node under "ports" in its
 * config. A new view records which plugin and command created it, while a restored view rebuilds a
 * row for each saved child. Adding a row collapses the others and repacks. Removing a row closes
 * and disposes it, deletes its saved node and disposes the whole view once no row is left.
 */
package de.jallefen.plugins.port;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.view.widgets.FSimpleView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class FPortView extends FSimpleView {

	private final List<FPortItem> mPortItems;

	public FPortView(FControl pControl, FNode pSaved) {
		super(pControl, pSaved, SWT.BORDER|SWT.TITLE|SWT.CLOSE);
		setText("Portview");
		setMinimumSize(260,0);

		mPortItems = new ArrayList<>();	
		// A null saved node means a fresh view, so it records the data needed to recreate it;
		// otherwise every saved child's name is reused as a row id.
		if(pSaved == null) {
			this.getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			this.getConfigNode().putProperty("create", "portview_show");	
		}
		else {		
			for(FNode tNode : this.getConfigNode().node("ports").getAllNodes()) {
				this.addPort(tNode.getName());
			}
		}
	
		FSwtApp.SwtApp.getShell().forceFocus();
		FSwtApp.SwtApp.getShell().forceActive();
	}

	public synchronized void addPort(String pId) {
		FPortItem tItem = new FPortItem(this, this, SWT.NONE, pId);
		GridData tGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Gives each row the same width hint of 220 as the view.
		tGridData.widthHint = 220;
		tItem.setLayoutData(tGridData);
		mPortItems.add(tItem);
		this.pack();
	}

	public synchronized void addPort() {
		for(FPortItem tItem : mPortItems) {
			// Existing rows are collapsed so the view stays compact when the new row is added.
			tItem.collapseOptions(true, false);
		}		
		// The new id is the current time in milliseconds as text, so ids follow creation order.
		addPort(Long.toString(System.currentTimeMillis()));
		this.pack();		
	}

	public synchronized void removePort(FPortItem pItem) {
		try {
			pItem.closePort();
			pItem.dispose();
			mPortItems.remove(pItem);

			// Removing the last row disposes the whole view, not just the row.
			if(mPortItems.size() == 0)
				dispose();
			else
				this.pack();

			// delete the node from tree
			this.getConfigNode().node("ports").removeNode(pItem.getId());
		}
		catch(Exception e) {
			// Failures during removal are printed, not rethrown.
			e.printStackTrace();
		}
	}

	@Override
	public FPortControl getControl() {
		return (FPortControl)super.getControl();
	}

	List<FLink> getDownlinks() {
		// Holds one entry per row in display order; FPortItem.getDownLink returns null, so every
		// entry is null.
		List<FLink> tList = new ArrayList<FLink>();
		for(FPortItem tItem : mPortItems) {
			tList.add(tItem.getDownLink());
		}
		return tList;
	}

	List<FLink> getUplinks() {
		// Holds one entry per row in display order; a row without a port adds null.
		List<FLink> tList = new ArrayList<FLink>();
		for(FPortItem tItem : mPortItems) {
			tList.add(tItem.getUpLink());
		}
		return tList;
	}

	@Override
	protected void createContents() {				
		// A single column stacks the port rows vertically with no margins.
		GridLayout tGridLayout  = new GridLayout(1, false);
		tGridLayout.verticalSpacing = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		this.setLayout(tGridLayout);

		GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tGridData.widthHint = 220;

		this.setLayoutData(tGridData);
		this.pack();
	}

	@Override
	public void clear() {
	}
}
