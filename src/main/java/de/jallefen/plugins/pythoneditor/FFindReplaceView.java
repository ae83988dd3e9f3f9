/*
 * Runs find and replace over the whole text of one StyledText at a time. showReplace binds the
 * window to an editor and opens it. The four action buttons and Enter in the find field share one
 * listener, which calls find, replace or replaceAll. Unless the check box is set, matching ignores
 * case by lower-casing both the text and the pattern. find moves the editor selection to the next
 * match in either direction, wrapping at the ends, and replace only acts when that selection is
 * itself a match.
 */
package de.jallefen.plugins.pythoneditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The find/replace window of the editor: finds the text forward or backward
 * (wrapping at the ends) in an editor and replaces it once or everywhere.
 */
public class FFindReplaceView extends Shell {

	/**
	 * Null until showReplace is called; the listener ignores every event while it is null or
	 * disposed.
	 */
	private StyledText mEditor;
	private Text mFind;
	private Text mReplace;
	private Button mCase;
	private Label mStatus;

	/** Creates the window (hidden) above the shell of pParent. */
	public FFindReplaceView(Composite pParent) {
		// The Shell constructor takes a shell, so the shell of pParent is used rather than pParent
		// itself.
		super(pParent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		setText("Find/Replace");
		setLayout(new GridLayout(2, false));

		new Label(this, SWT.NONE).setText("Find:");
		mFind = new Text(this, SWT.BORDER);
		mFind.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(this, SWT.NONE).setText("Replace with:");
		mReplace = new Text(this, SWT.BORDER);
		mReplace.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		mCase = new Button(this, SWT.CHECK);
		mCase.setText("Case sensitive");
		mCase.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Composite tButtons = new Composite(this, SWT.NONE);
		tButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		tButtons.setLayout(new GridLayout(5, true));
		final Button tNext = button(tButtons, "Find Next");
		final Button tPrevious = button(tButtons, "Find Previous");
		final Button tReplace = button(tButtons, "Replace");
		final Button tAll = button(tButtons, "Replace All");
		final Button tClose = button(tButtons, "Close");
		mStatus = new Label(this, SWT.NONE);
		mStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// One listener serves the four action buttons and Enter in the find field, and tells them
		// apart by the widget that sent the event.
		Listener tListener = new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				if (mEditor == null || mEditor.isDisposed()) {
					return;
				}
				// Enter in the find field (DefaultSelection) acts like Find Next.
				if (pEvent.widget == tNext || pEvent.widget == mFind) {
					find(true);
				} else if (pEvent.widget == tPrevious) {
					find(false);
				} else if (pEvent.widget == tReplace) {
					replace();
				} else if (pEvent.widget == tAll) {
					replaceAll();
				}
			}
		};
		for (Button tButton : new Button[] { tNext, tPrevious, tReplace, tAll }) {
			tButton.addListener(SWT.Selection, tListener);
		}
		mFind.addListener(SWT.DefaultSelection, tListener);
		tClose.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				close();
			}
		});
		// Enter in the window presses Find Next.
		setDefaultButton(tNext);
		pack();
	}

	/**
	 * SWT throws when Shell is subclassed unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// a window of its own
	}

	private Button button(Composite pParent, String pText) {
		Button tButton = new Button(pParent, SWT.PUSH);
		tButton.setText(pText);
		tButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return tButton;
	}

	/** Shows the window for the editor; a selection within one line becomes the text to find. */
	public void showReplace(StyledText pEditor) {
		mEditor = pEditor;
		String tSelected = pEditor.getSelectionText();
		// Multi-line selections are not copied, since the find field holds a single line.
		if (tSelected.length() > 0 && tSelected.indexOf('\n') < 0 && tSelected.indexOf('\r') < 0) {
			mFind.setText(tSelected);
		}
		mStatus.setText("");
		open();
	}

	public Text getFindData() {
		return mFind;
	}

	/** Gets the offset of the next match from pFrom on (or before it), wrapping at the ends; -1 if none. */
	private int indexOf(String pText, String pFind, int pFrom, boolean pForward) {
		// Lower-casing both strings gives case-insensitive matching.
		if (mCase.getSelection() == false) {
			pText = pText.toLowerCase();
			pFind = pFind.toLowerCase();
		}
		if (pForward) {
			int tPos = pText.indexOf(pFind, pFrom);
			// Forward takes the first match at or after pFrom and wraps to the first match in the
			// text. For "abcab", find "ab": pFrom 3 gives 3, and pFrom 4 gives -1, so it wraps to
			// 0.
			return (tPos >= 0 ? tPos : pText.indexOf(pFind));
		}
		// Backward takes the last match starting at or before pFrom. Otherwise, including when
		// pFrom is -1 because the selection is at offset 0, it wraps to the last match.
		int tPos = (pFrom < 0 ? -1 : pText.lastIndexOf(pFind, pFrom));
		return (tPos >= 0 ? tPos : pText.lastIndexOf(pFind));
	}

	private boolean find(boolean pForward) {
		String tFind = mFind.getText();
		if (tFind.length() == 0) {
			return false;
		}
		Point tSelection = mEditor.getSelection();
		// Starting at the selection end going forward, or one before its start going backward,
		// skips the match already selected. For "abcab" with (3,5) selected, forward from 5 wraps
		// to 0, and backward from 2 finds 0.
		int tPos = indexOf(mEditor.getText(), tFind, pForward ? tSelection.y : tSelection.x - 1, pForward);
		if (tPos < 0) {
			mStatus.setText("String not found");
			return false;
		}
		mEditor.setSelection(tPos, tPos + tFind.length());
		mStatus.setText("");
		return true;
	}

	/** Replaces the selected match, then finds the next one. */
	private void replace() {
		String tFind = mFind.getText();
		String tSelected = mEditor.getSelectionText();
		// Only a selection that is a match under the current case rule is replaced, so the first
		// press on a plain caret just finds.
		if (tFind.length() > 0 && (mCase.getSelection() ? tSelected.equals(tFind) : tSelected.equalsIgnoreCase(tFind))) {
			Point tSelection = mEditor.getSelection();
			mEditor.replaceTextRange(tSelection.x, tSelection.y - tSelection.x, mReplace.getText());
			// The caret goes after the inserted text, so the following find starts past it.
			// Replacing "a" with "aa" therefore does not match inside the replacement.
			mEditor.setSelection(tSelection.x + mReplace.getText().length());
		}
		find(true);
	}

	private void replaceAll() {
		String tFind = mFind.getText();
		if (tFind.length() == 0) {
			return;
		}
		String tText = mEditor.getText();
		if (mCase.getSelection() == false) {
			tText = tText.toLowerCase();
			tFind = tFind.toLowerCase();
		}
		List<Integer> tFound = new ArrayList<Integer>();
		// Each search resumes after the previous match, so matches never overlap: "aaa" with "aa"
		// gives only offset 0.
		for (int tPos = tText.indexOf(tFind); tPos >= 0; tPos = tText.indexOf(tFind, tPos + tFind.length())) {
			tFound.add(tPos);
		}
		// from the last match on, so that the offsets before stay valid
		for (int i = tFound.size() - 1; i >= 0; i--) {
			mEditor.replaceTextRange(tFound.get(i), tFind.length(), mReplace.getText());
		}
		// The count is of matches found, so a search without matches reports 0.
		mStatus.setText(tFound.size() + " match(es) replaced");
	}
}
