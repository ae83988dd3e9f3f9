/*
 * An SWT combo filled with the caption of every ELanguages value. It also acts as a selection
 * listener and stores the selected text as the range name.
 */
package de.jallefen.plugins.resourcegenerator;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FLanguageCombo extends Combo implements SelectionListener
{
	
	
	
	private String mRangeName;
	
	
	
	
	public FLanguageCombo(Composite pParent, int pStyle)
	{
		super(pParent, pStyle);
		
		for (ELanguages tType : ELanguages.values())
		{
			add(tType.getCaption());
		}
		
		
	}
	
	
	
	
	@Override
	public void widgetDefaultSelected(SelectionEvent pE)
	{
	}
	
	
	
	
	
	/**
	 * Reads the text of whichever Combo raised the event, not necessarily this one; other sources
	 * are ignored.
	 */
	@Override
	public void widgetSelected(SelectionEvent pE)
	{
		
		Object tSource = pE.getSource();
		
		if (tSource instanceof Combo)
		{
			String tRangeName = ((Combo) tSource).getText();
			setRangeName(tRangeName);
		}
		
	}
	
	
	
	
	
	/**
	 * Null until a selection event has been handled.
	 */
	public String getRangeName()
	{
		return mRangeName;
	}
	
	
	
	
	public void setRangeName(String pRangeName)
	{
		mRangeName = pRangeName;
	}
	
	
	// allow subclassing of the SWT widget
	@Override
	protected void checkSubclass()
	{
	}
}
