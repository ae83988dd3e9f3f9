/*
 * Declares the operations a console view offers: adding plain or normal text with optional
 * clearing or auto line, clearing, scrolling, blocking, side bar removal, font and color updates,
 * and filter, out-filter and highlight settings that take one String but are read back as String
 * arrays.
 */
package de.jallefen.plugins.console;

import org.eclipse.swt.graphics.Font;

public interface IConsole {
	/**
	 * Two int codes for the filter kind, simple text or regular expression; the int-typed filter
	 * type accessors take and return such codes.
	 */
	public final static int FILTER_SIMPLE = 1;
	public final static int FILTER_REGEXP = 2;

	public void addHorizontalScroll();

	public void clear();

	public void removeSideBar(int i);

	public void setBlock(boolean pBlock);

	public void setPfalBlock(boolean pBlock);

	public void addText(String pText, boolean pClear);

	public String[] getOutFilter();

	public void setOutFilter(String pFilter);

	public void setHighLight(String pFilter);

	public String[] getFilter();

	public void setFilter(String pFilter);

	public String[] getHighLightString();

	public int getFilterType();

	public void setFilterType(int pType);
	public void setHighlightString(String pString);
	public void addNormalText(String pString, boolean pAutoLine);
	public void updateScroll();
	public void setFont(Font pFont);
	public void updateColors();

}
