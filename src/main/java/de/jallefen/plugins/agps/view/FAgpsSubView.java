/*
 * Serves as the common base for the sub views: a bordered composite with a one-column grid layout
 * that fills its parent, a dark gray background, and one shared listener that turns tool item or
 * button selections into action calls carrying the widget's label. Parent move and resize events
 * are forwarded to the overridable controlMoved and controlResized hooks. Subclasses build their
 * toolbars after this constructor returns and register them in mToolbars, which showToolBars and
 * hideToolBars switch as a group.
 */
package de.jallefen.plugins.agps.view;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.agps.FAgpsView;
import de.jallefen.project.workbench.util.FColors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FAgpsSubView extends Composite {

	protected Font mFontBCD = new Font(getDisplay(), "WST_Engl", 20, SWT.NORMAL);
	protected FAgpsView mView;
	protected FNode mConfigNode;
	protected Listener mListener;
	/**
	 * Filled by subclasses; each entry is shown and enabled, or hidden and disabled, together.
	 */
	protected List<ToolBar> mToolbars;


	public FAgpsSubView(FAgpsView pView, FNode pConfigNode, Composite pParentComposite) {

		super(pParentComposite, SWT.BORDER);

		mView = pView;
		mToolbars = new ArrayList<ToolBar>();

		GridLayout tGridLayout = new GridLayout(1, false);
		tGridLayout.marginWidth = 3;
		tGridLayout.marginHeight = 3;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 10;

		GridData tGridData = new GridData(GridData.FILL_BOTH);
		tGridData.grabExcessVerticalSpace = true;
		tGridData.grabExcessHorizontalSpace = true;

		setLayout( tGridLayout );
		setLayoutData( tGridData );

		setBackground( FColors.DARK_GRAY );
		mConfigNode = pConfigNode;

		// Listens on the parent, so the hooks fire when the parent moves or is resized, not when
		// this composite alone changes.
		getParent().addControlListener( new ControlListener() {

			public void controlMoved(ControlEvent pEvent) {
				FAgpsSubView.this.controlMoved(pEvent);
			}

			public void controlResized(ControlEvent pEvent) {
				FAgpsSubView.this.controlResized(pEvent);
			}
		});

		// dispatches tool item and button clicks by their label text
		mListener = new Listener() {

			public void handleEvent(Event e) {

				if( e.widget instanceof ToolItem ){

					action( ((ToolItem)e.widget).getText() );
				}
				else if( e.widget instanceof Button ){

					action( ((Button)e.widget).getText() );
				}
			}
		};

		// The list is still empty here because subclass toolbars are added only after this
		// constructor returns, so the loop does nothing.
		hideToolBars();
	}


	/**
	 * Receives the label text unchanged; the base ignores every action, and subclasses override
	 * this to compare labels.
	 */
	protected void action( String pAction) {

	}

	public void showToolBars(){

		for( ToolBar tBar : mToolbars ){

			tBar.setVisible( true );
			tBar.setEnabled( true );
		}
	}

	public void hideToolBars(){

		for( ToolBar tBar : mToolbars ){

			tBar.setVisible( false );
			tBar.setEnabled( false );
		}
	}

	public void controlMoved(ControlEvent pEvent) {
	}

	public void controlResized(ControlEvent pEvent) {
	}
}
