/*
 * Adds a sub view that shows the world map canvas inside this composite and registers a toolbar
 * with a single Test item in the owning view's toolbar area.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.agps.FAgpsView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FAgpsSubView_WorldMap extends FAgpsSubView {

	private FMapCanvas mMap;
	
	
	public FAgpsSubView_WorldMap(FAgpsView pView, FNode pConfigNode, Composite pParentComposite) {
		
		super(pView, pConfigNode, pParentComposite);
		
		createContent();
	}
	

	private void createContent(){

		// Created before the toolbar, so the canvas becomes this composite's child and fills it
		// through its own grid data.
		mMap = new FMapCanvas(this);
		
		ToolBar tToolBar = new ToolBar( mView.getToolBarArea(), SWT.FLAT);
		GridData tGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tToolBar.setLayoutData( tGridData );

		ToolItem tToolItem = new ToolItem( tToolBar, SWT.NONE );
		tToolItem.setText( "Test" );
		tToolItem.addListener( SWT.Selection, mListener );
		
		mToolbars.add( tToolBar );
	}
}
