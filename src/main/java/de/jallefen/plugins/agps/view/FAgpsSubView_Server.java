/*
 * Adds a sub view that controls a local LBS server: its toolbar, placed in the owning view's
 * toolbar area, holds Start and Stop items whose labels reach action through the shared listener,
 * which then starts or stops the server.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.agps.FAgpsView;
import de.jallefen.project.lbs.server.FLbsServer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FAgpsSubView_Server extends FAgpsSubView {

	/**
	 * Created with the view, so each instance owns its own server object.
	 */
	private FLbsServer mLBSServer = new FLbsServer();


	public FAgpsSubView_Server(FAgpsView pView, FNode pConfigNode, Composite pParent) {

		super(pView, pConfigNode, pParent);

		initGUI();
	}


	protected void initGUI() {

		// Parented to the view's toolbar area rather than this composite, so it is reached later
		// only through mToolbars.
		ToolBar tToolBar = new ToolBar( mView.getToolBarArea(), SWT.FLAT);
		GridData tGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		tToolBar.setLayoutData( tGridData );

		ToolItem tToolItem = new ToolItem( tToolBar, SWT.NONE );
		tToolItem.setText( "Start" );
		tToolItem.setToolTipText( "start local lbs server" );
		tToolItem.addListener( SWT.Selection, mListener );

		tToolItem = new ToolItem( tToolBar, SWT.NONE );
		tToolItem.setText( "Stop" );
		tToolItem.setToolTipText( "stop local lbs server" );
		tToolItem.addListener( SWT.Selection, mListener );

		mToolbars.add( tToolBar );
		addDisposeListener( pEvent -> mLBSServer.stopServer() ); // the server closes with its view
	}


	@Override
	protected void action(String pAction) {

		// Matches the item labels case-insensitively; any other label is ignored.
		if( pAction.equalsIgnoreCase( "start" ) ){

			mLBSServer.startServer();
		}
		else if( pAction.equalsIgnoreCase( "stop" ) ){

			mLBSServer.stopServer();
		}
	}
}
