/*
 * Scans each line left to right and builds StyleRanges in the order they occur, none overlapping,
 * with offsets made absolute by adding the event's lineOffset. A '#' outside a string styles the
 * rest of the line, strings run to the matching quote, and whole identifiers are checked against a
 * fixed keyword set.
 */
package de.jallefen.util;

import de.jallefen.plugins.pythoneditor.FPythonEditorColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Colours Python lines of an editor in the colours of the editor settings
 * (FPythonEditorColors): keywords bold in the python colour, comments in the
 * comment colour, strings in the success colour.
 */
public class FLineStyler implements LineStyleListener {

	/**
	 * Matched case-sensitively, so "none" or "true" stay unstyled.
	 */
	private static final Set<String> sKeywords = new HashSet<String>(Arrays.asList("and", "as", "assert", "break",
			"class", "continue", "def", "del", "elif", "else", "except", "exec", "finally", "for", "from", "global",
			"if", "import", "in", "is", "lambda", "not", "or", "pass", "print", "raise", "return", "try", "while",
			"with", "yield", "None", "True", "False"));

	public FLineStyler() {
	}

	@Override
	public void lineGetStyle(LineStyleEvent pEvent) {
		List<StyleRange> tStyles = new ArrayList<StyleRange>();
		String tLine = pEvent.lineText;
		int i = 0;
		while (i < tLine.length()) {
			char tChar = tLine.charAt(i);
			if (tChar == '#') {
				tStyles.add(range(pEvent.lineOffset + i, tLine.length() - i, FPythonEditorColors.COMMENT, SWT.NORMAL));
				break;
			} else if (tChar == '"' || tChar == '\'') {
				int tEnd = i + 1;
				while (tEnd < tLine.length() && tLine.charAt(tEnd) != tChar) {
					// A backslash skips the next character, so an escaped quote does not end the
					// string.
					tEnd += (tLine.charAt(tEnd) == '\\' ? 2 : 1);
				}
				// Clamps an unterminated string to the line end: in "x = 'ab" the scan stops at 7,
				// min(8, 7) gives 7, so the range covers index 4 to 7.
				tEnd = Math.min(tEnd + 1, tLine.length());
				tStyles.add(range(pEvent.lineOffset + i, tEnd - i, FPythonEditorColors.SUCCESS, SWT.NORMAL));
				i = tEnd;
			} else if (Character.isJavaIdentifierStart(tChar)) {
				int tEnd = i + 1;
				while (tEnd < tLine.length() && Character.isJavaIdentifierPart(tLine.charAt(tEnd))) {
					tEnd++;
				}
				// The whole identifier is read first, so "iffy" is not coloured as "if".
				if (sKeywords.contains(tLine.substring(i, tEnd))) {
					tStyles.add(range(pEvent.lineOffset + i, tEnd - i, FPythonEditorColors.PYTHON, SWT.BOLD));
				}
				i = tEnd;
			} else {
				i++;
			}
		}
		pEvent.styles = tStyles.toArray(new StyleRange[tStyles.size()]);
	}

	/**
	 * The null background keeps the editor's own background.
	 */
	private static StyleRange range(int pStart, int pLength, Color pColor, int pFontStyle) {
		return new StyleRange(pStart, pLength, pColor, null, pFontStyle);
	}
}
