/*
 * Turns a small HTML subset into plain text plus style ranges for a read-only, wrapping
 * StyledText. setHtmlText walks the input once, counting open b and i tags and appending decoded
 * characters. Each character either extends the last style range or starts a new one, and the text
 * and ranges are set together at the end.
 */
package de.jallefen.view.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only text showing simple HTML: &lt;b&gt;, &lt;i&gt; and &lt;br&gt; are applied,
 * other tags are left out, and &amp;lt; &amp;gt; &amp;amp; &amp;nbsp; are decoded.
 */
public class HtmlStyledText extends StyledText {

	public HtmlStyledText(Composite pParent, int pStyle) {
		super(pParent, pStyle | SWT.READ_ONLY | SWT.WRAP);
		setBackground(pParent.getBackground());
	}

	public void setHtmlText(String pHtml) {
		StringBuilder tText = new StringBuilder();
		List<StyleRange> tRanges = new ArrayList<StyleRange>();
		// Counters rather than flags, so in <b><b>x</b>y</b> the y stays bold; a closing tag never
		// takes them below zero.
		int tBold = 0, tItalic = 0;
		int tPos = 0;
		while (tPos < pHtml.length()) {
			char tChar = pHtml.charAt(tPos);
			// A '<' with no later '>' is not a tag and is kept as text.
			int tEnd = tChar == '<' ? pHtml.indexOf('>', tPos) : -1;
			if (tEnd > 0) {
				String tTag = pHtml.substring(tPos + 1, tEnd).trim().toLowerCase();
				if (tTag.equals("b")) {
					tBold++;
				} else if (tTag.equals("/b")) {
					tBold = Math.max(0, tBold - 1);
				} else if (tTag.equals("i")) {
					tItalic++;
				} else if (tTag.equals("/i")) {
					tItalic = Math.max(0, tItalic - 1);
				} else if (tTag.startsWith("br")) {
					tText.append('\n');
				}
				tPos = tEnd + 1;
				continue;
			}
			String tDecoded = String.valueOf(tChar);
			int tLength = 1;
			// Only an entity starting at tPos matches; "&lt;" yields "<" and moves tPos on by
			// four.
			for (String[] tEntity : new String[][] { { "&lt;", "<" }, { "&gt;", ">" }, { "&amp;", "&" }, { "&nbsp;", " " } }) {
				if (pHtml.startsWith(tEntity[0], tPos)) {
					tDecoded = tEntity[1];
					tLength = tEntity[0].length();
				}
			}
			int tStyle = (tBold > 0 ? SWT.BOLD : 0) | (tItalic > 0 ? SWT.ITALIC : 0);
			StyleRange tLast = tRanges.isEmpty() ? null : tRanges.get(tRanges.size() - 1);
			// A range grows when its style matches and it ends at the current text end; unstyled
			// text gets no range. Example: "<b>ab</b>c" gives one range with start 0 and length 2.
			if (tLast != null && tLast.fontStyle == tStyle && tLast.start + tLast.length == tText.length()) {
				tLast.length++;
			} else if (tStyle != 0) {
				tRanges.add(new StyleRange(tText.length(), 1, null, null, tStyle));
			}
			tText.append(tDecoded);
			tPos += tLength;
		}
		setText(tText.toString());
		setStyleRanges(tRanges.toArray(new StyleRange[tRanges.size()]));
	}
}
