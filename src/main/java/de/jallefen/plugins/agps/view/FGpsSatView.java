/*
 * Provides a canvas that fills its grid cell and paints through a private doPaint, which sets a
 * small font and gray foreground before calling the drawing steps; the public doPaint only
 * requests a full repaint. After building, the constructor forces focus and activation onto the
 * application shell, cast to the SWT application type.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FGpsSatView extends Canvas {

	public FGpsSatView( Composite pParent ){

		super( pParent, 0 );

		initGui();

		((FSwtApp)FApp.App).getShell().forceFocus();
		((FSwtApp)FApp.App).getShell().forceActive();
	}


	public void initGui(){

		GridData tGridData = new GridData( GridData.FILL_BOTH );
		tGridData.grabExcessHorizontalSpace = true;
		tGridData.grabExcessVerticalSpace = true;
		setLayoutData( tGridData );
		
		this.addPaintListener( new PaintListener() {

			public void paintControl( PaintEvent event) {
				final Rectangle rect = getClientArea();
				// Passes the last pixel index, not the size, as width and height.
				doPaint( event.gc, 0, 0, rect.width-1 , rect.height-1 );
			}
		});

		this.addMouseListener( new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent event) {
			}
		});
	}


	public void doPaint(){

		// Invalidates the whole canvas; false leaves child controls out of the repaint.
		redraw( 0, 0, this.getSize().x, this.getSize().y, false );
	}


	private void doPaint( final GC pGC, int x, int y, int width, int height ){

		pGC.setFont( FFonts.Default_7 );

		pGC.setForeground( FColors.GRAY );
		drawMap( pGC, x, y, width, height );
	}


	private void drawMap( GC pGC, int x, int y, int width, int height ){
	}


	private void  drawCenter( GC pGC, int x, int y, int width, int height ){
	}
}
