/*
 * Draws a world map stretched over the canvas with a linear mapping between longitude/latitude and
 * pixels, then blue equator and prime meridian lines, translucent red ovals for fixed reference
 * stations and, after a left click inside the map, a white crosshair labelled with the clicked
 * longitude and latitude. Each paint recomputes the map bounds from the canvas size, and every
 * coordinate conversion reads those bounds, so conversions work only once a paint has run. A click
 * stores its position and requests a repaint, which then draws the crosshair.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FImageRegistry;
import de.jallefen.util.FUtil;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class FMapCanvas extends Canvas {

	private static final long serialVersionUID = 7998259660949661636L;

	private final Image mImageWorld;
	/**
	 * Set on each paint to 0,0 and the canvas size; null before the first paint.
	 */
	private Rectangle mWorldBounds;
	/**
	 * True only while the last left click lay inside the map bounds.
	 */
	private boolean mDrawMouse = false;
	private Point mNewMousePos = null;



	public FMapCanvas( Composite pParent ){

		super( pParent, 0 );

		FImageRegistry tRegistry = FImageRegistry.getInstance();

		// Registers the image under a fixed key from the application's data directory and reads it
		// back from the registry.
		tRegistry.addImage( "world_map", FApp.App.getPath( "data" ) + "agps/images/World_map_b.png" );

		mImageWorld = tRegistry.getImage( "world_map" );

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
				doPaint( event.gc, 0, 0, rect.width-1 , rect.height-1 );
			}
		});

		this.addMouseListener( new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent event) {

				if( event.button==1 )
					doMouseDown( event );
			}
		});
	}


	public void doPaint(){

		redraw( 0, 0, this.getSize().x, this.getSize().y, false );
	}


	private void doPaint( final GC pGC, int x, int y, int width, int height ){

		pGC.setFont( FFonts.Default_7 );

		mWorldBounds = new Rectangle(0, 0, this.getSize().x, this.getSize().y);
		pGC.setForeground( FColors.GRAY );
		pGC.fillRectangle( mWorldBounds );

		drawMap( pGC, x, y, width, height );
		// Order matters: each later step draws over the earlier ones, so the crosshair and its
		// text sit above the station ovals.
		drawCenter( pGC, x, y, width, height );

		drawRefStations( pGC, x, y, width, height );

		if( mDrawMouse )
			drawMouse( pGC, x, y, width, height );

		drawAGPS( pGC, x, y, width, height );
	}


	private void drawMap( GC pGC, int x, int y, int width, int height ){

		// Stretches the whole image to the bounds, so its aspect ratio follows the canvas.
		pGC.drawImage( mImageWorld, 0, 0, mImageWorld.getBounds().width, mImageWorld.getBounds().height, 0, 0, mWorldBounds.width, mWorldBounds.height );
	}


	private void  drawCenter( GC pGC, int x, int y, int width, int height ){

		pGC.setForeground( FColors.BLUE );
		pGC.drawLine(  lonToPix( 0.0 ), 0, lonToPix( 0.0 ), mWorldBounds.height );
		pGC.drawLine(  0, latToPix( 0.0 ), mWorldBounds.width, latToPix( 0.0 ) );
	}


	private void drawGrid( GC pGC, int x, int y, int width, int height ){

		pGC.setForeground( FColors.CYAN );

		pGC.drawRectangle( mWorldBounds );

		for( double tLon=-170.0; tLon<180.0; tLon += 10.0 ){

			int lonX = lonToPix( tLon );

			if( lonX >= x && lonX < x+width )
				pGC.drawLine( lonX, 0, lonX, mWorldBounds.height );
			else if( lonX >= x+width )
				break;

		}

		for( double tLat=-80.0; tLat<90; tLat += 10.0 ){

			int latY = latToPix( tLat );

			if( latY < y )
				break;
			else if( latY < y+height )
				pGC.drawLine( 0, latY, mWorldBounds.width, latY );
		}
	}


	private void drawRefStations( GC pGC, int x, int y, int width, int height ){

		pGC.setBackground(FColors.RED);
		// Each drawOval call sets its own background and alpha by type, and leaves alpha at 255
		// afterwards.
		pGC.setAlpha(100);

		drawOval( pGC, 10.980890, 50.673480, 150.0, 1 );
		drawOval( pGC, -118.5641098022461, 34.23515099834814, 150.0, 1 );	// Los Angeles

		drawOval( pGC, 14.435927867889404, 35.906353972265784, 150.0, 1 );	// Malta

		drawOval( pGC, 80.13496398925781, 12.48619126340695, 150.0, 2 );	// Chennai
		drawOval( pGC, 116.40847206115723, 39.908024452279236, 150.0, 2 );	// Peking

		drawOval( pGC, -46.53430938720703,   -23.60520563752677,  150.0, 3 );	// São Paulo
		drawOval( pGC, 18.468017578125,      -33.922850644859075, 150.0, 3 );	// Cape Town
		drawOval( pGC, 151.23573303222656,   -33.92883303474794,  150.0, 3 );	// Sydney
		drawOval( pGC, -80.24963378906250,    25.78999956287362,  150.0, 3 );	// Miami
		drawOval( pGC, 55.271530151367190,    25.22078251304008,  150.0, 3 );	// Dubai
	}

	private void drawMouse( GC pGC, int x, int y, int width, int height ){

		pGC.setForeground( FColors.WHITE );
		pGC.drawLine( mWorldBounds.x, mNewMousePos.y, mWorldBounds.width + mWorldBounds.x, mNewMousePos.y );
		pGC.drawLine( mNewMousePos.x, mWorldBounds.y, mNewMousePos.x, mWorldBounds.height + mWorldBounds.y );

		pGC.setForeground( FColors.BLACK );
		pGC.drawText( "Lon: " + FUtil.printf( pixToLon( mNewMousePos.x ), 3, 1 ), 0,  20, true );
		pGC.drawText( "Lat: " + FUtil.printf( pixToLat( mNewMousePos.y ), 2, 1 ), 0,  36, true );
	}


	private void drawAGPS( GC pGC, int x, int y, int width, int height ){

	}


	protected void drawOval( GC pGC, double pLon, double pLat, double pRadius, int pType ){

		int x = lonToPix( pLon );
		int y = latToPix( pLat );
		// Sizes are fixed pixels, not scaled with the map: a radius of 150 gives a 150 by 180
		// oval.
		int rx = (int)( 1.0*pRadius );
		int ry = (int)( 1.2*pRadius );

		// Type 1 draws alpha 100, type 2 alpha 40, type 3 alpha 25, all red; any other type keeps
		// the GC's current background and alpha.
		switch( pType ){

		case 3: pGC.setBackground(FColors.RED);
				pGC.setAlpha(25);
				break;

		case 1: pGC.setBackground(FColors.RED);
				pGC.setAlpha(100);
				break;

		case 2: pGC.setBackground(FColors.RED);
				pGC.setAlpha(40);
				break;
		}

		pGC.fillOval( x-rx/2, y-ry/2, rx, ry);

		pGC.setBackground( FColors.GREEN );
		// Resets to opaque and marks the exact position with a 2 by 2 green dot.
		pGC.setAlpha(255);
		pGC.fillOval( x-1, y-1, 2, 2);
	}


	protected int lonToPix( double pLon ) {

		// Maps -180..180 onto the full width around its centre; width/2 is integer division. With
		// width 800 and x 0, longitude 0 gives 400, 90 gives 600 and -180 gives 0.
		return (int) Math.round( mWorldBounds.width/2+mWorldBounds.x + ( pLon/180.0 * (mWorldBounds.width/2) ) );
	}


	protected int latToPix( double pLat ) {

		// Latitude is negated because pixel y grows downwards. With height 400 and y 0, latitude 0
		// gives 200, 45 gives 100 and 90 gives 0.
		return (int) Math.round( mWorldBounds.height/2+mWorldBounds.y + (-pLat/90.0 * (mWorldBounds.height/2) ) );
	}


	protected double pixToLon( int pLon ){

		// Inverse of lonToPix: with width 800, pixel 600 gives 360*(600-400)/800 = 90.
		return 360.0 * ( pLon-mWorldBounds.x-mWorldBounds.width*0.5 ) / mWorldBounds.width;
	}


	protected double pixToLat( int pLat ){

		// Inverse of latToPix: with height 400, pixel 100 gives -180*(100-200)/400 = 45.
		return -180.0 * ( pLat-mWorldBounds.y-mWorldBounds.height*0.5 ) / mWorldBounds.height;
	}


	protected void doMouseDown( MouseEvent e ){

        if( e.button==1 ){

        	mNewMousePos = new Point( e.x, e.y );

        	// A click outside the bounds clears the flag, so the crosshair disappears on the next
        	// paint.
        	mDrawMouse = mWorldBounds.contains( mNewMousePos );

        	this.redraw();
        }
	}
}
