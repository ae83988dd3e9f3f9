/*
 * Provides a canvas that fills its grid cell and reacts to no mouse input; after building, the
 * constructor forces focus and activation onto the application shell.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FGpsStateView extends Canvas {

	public FGpsStateView( Composite pParent ){

		super( pParent, 0 );

		initGui();

		((FSwtApp)FApp.App).getShell().forceFocus();
		((FSwtApp)FApp.App).getShell().forceActive();
	}


	public void initGui(){

		// Grabbing extra space in both directions lets it take all the room the parent's grid
		// layout leaves.
		GridData tGridData = new GridData( GridData.FILL_BOTH );
		tGridData.grabExcessHorizontalSpace = true;
		tGridData.grabExcessVerticalSpace = true;
		setLayoutData( tGridData );

		for( int i=0; i<32; i++ ){
			
		
		}
		
		
		this.addMouseListener( new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
		});
	}
}
