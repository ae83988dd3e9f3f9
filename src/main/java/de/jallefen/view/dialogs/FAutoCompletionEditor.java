package de.jallefen.view.dialogs;

import de.jallefen.util.FLineStyler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * The BeanShell script pane: a command editor that completes the word before
 * the caret (Ctrl+Space) from the BeanShell commands and the words already
 * written in it. Return runs the line at the caret in the pane's interpreter.
 */
public class FAutoCompletionEditor extends Composite {

	/** the BeanShell commands: name, what it does */
	private static final String[][] sCommands = { { "source", "source(\"file\"); runs a script in this interpreter" },
			{ "run", "run(\"file\"); runs a script in a new interpreter" },
			{ "eval", "eval(\"text\"); evaluates the text as a script" }, { "print", "print(value); prints a value" },
			{ "show", "show(); shows the result of each statement" }, { "exec", "exec(\"command\"); runs a program" },
			{ "cd", "cd(\"dir\"); changes the working directory" }, { "pwd", "pwd(); prints the working directory" },
			{ "dir", "dir(\"dir\"); lists a directory" }, { "cat", "cat(\"file\"); prints a file" },
			{ "load", "load(\"file\"); loads a serialized object" }, { "save", "save(object, \"file\"); serializes an object" },
			{ "unset", "unset(\"name\"); removes a variable" }, { "importCommands", "importCommands(\"path\"); adds commands" } };

	private final StyledText mText;
	/** what the interpreter prints */
	private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
	/**
	 * One interpreter per pane, so variables stay defined from one line to the next.
	 */
	private final Interpreter mInterpreter = new Interpreter();

	public FAutoCompletionEditor(Composite pParent) {
		super(pParent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		new Label(this, SWT.NONE).setText("BeanShell (Ctrl+Space completes):");
		mText = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		mText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The verify listener runs before the key changes the text. doit = false stops the space
		// or newline from being inserted.
		mText.addVerifyKeyListener(pEvent -> {
			if ((pEvent.stateMask & SWT.CTRL) != 0 && pEvent.character == ' ') {
				pEvent.doit = false;
				complete();
			} else if (pEvent.character == SWT.CR) {
				pEvent.doit = false;
				runLine();
			}
		});
		// Auto-flush, and output and errors share one buffer, so errors appear in order with the
		// output.
		PrintStream tOut = new PrintStream(mOutput, true);
		mInterpreter.setOut(tOut);
		mInterpreter.setErr(tOut);
		// BeanShell's exit() would end the workbench's JVM
		try {
			mInterpreter.set("bsh.system.shutdownOnExit", false);
		} catch (EvalError tError) {
			mInterpreter.getErr().println(tError.getMessage());
		}
	}

	/** Runs the line at the caret; what it prints, or its error, is written below the text. */
	private void runLine() {
		// Only the caret's line is run. A statement spread over several lines is not joined.
		String tLine = mText.getLine(mText.getLineAtOffset(mText.getCaretOffset()));
		// Cleared so that only this line's output is appended.
		mOutput.reset();
		try {
			mInterpreter.eval(tLine);
		} catch (EvalError tError) {
			mInterpreter.getErr().println(tError.getMessage());
		}
		mText.append("\n" + mOutput.toString());
		// Moves the caret after the appended output and scrolls it into view.
		mText.setCaretOffset(mText.getCharCount());
		mText.showSelection();
	}

	public void addLineStylerListener(FLineStyler pStyler) {
		mText.addLineStyleListener(pStyler);
	}

	/** Sets the command the pane holds, e.g. source("script.bsh"); */
	public void setLineCommand(String pCommand) {
		mText.setText(pCommand);
		mText.setCaretOffset(pCommand.length());
	}

	/** @return the words that complete pPrefix: commands and the words of the text */
	List<String> getCompletions(String pPrefix) {
		// The TreeSet drops duplicate words and sorts the list.
		TreeSet<String> tWords = new TreeSet<String>();
		for (String[] tCommand : sCommands) {
			tWords.add(tCommand[0]);
		}
		// A leading separator gives an empty word, which the length check below drops.
		for (String tWord : mText.getText().split("[^\\w]+")) {
			tWords.add(tWord);
		}
		List<String> tResult = new ArrayList<String>();
		for (String tWord : tWords) {
			// Case-sensitive. A word equal to the prefix is left out, since it adds nothing.
			if (tWord.startsWith(pPrefix) && tWord.length() > pPrefix.length()) {
				tResult.add(tWord);
			}
		}
		return tResult;
	}

	/** Completes the word before the caret: at once if one word fits, else from a list. */
	private void complete() {
		final int tCaret = mText.getCaretOffset();
		String tText = mText.getText();
		int tStart = tCaret;
		// The prefix is the run of identifier characters before the caret. With none, the prefix
		// is "" and every word is offered.
		while (tStart > 0 && Character.isJavaIdentifierPart(tText.charAt(tStart - 1))) {
			tStart--;
		}
		final String tPrefix = tText.substring(tStart, tCaret);
		List<String> tWords = getCompletions(tPrefix);
		if (tWords.size() == 1) {
			// Only the missing tail is inserted after the caret.
			insert(tWords.get(0).substring(tPrefix.length()), tCaret);
		} else if (tWords.size() > 1) {
			final Shell tPopup = new Shell(getShell(), SWT.ON_TOP | SWT.TOOL);
			tPopup.setLayout(new FillLayout());
			final org.eclipse.swt.widgets.List tList = new org.eclipse.swt.widgets.List(tPopup, SWT.SINGLE | SWT.V_SCROLL);
			tList.setItems(tWords.toArray(new String[tWords.size()]));
			tList.addListener(SWT.DefaultSelection, new Listener() {
				@Override
				public void handleEvent(Event pEvent) {
					// DefaultSelection comes from a double click or Return in the list.
					insert(tList.getSelection()[0].substring(tPrefix.length()), tCaret);
					tPopup.dispose();
				}
			});
			// Losing the focus closes the popup, so a click elsewhere cancels the completion.
			tList.addListener(SWT.FocusOut, pEvent -> tPopup.dispose());
			// Placed at the caret's position on the screen.
			tPopup.setLocation(mText.toDisplay(mText.getLocationAtOffset(tCaret)));
			tPopup.setSize(200, 120);
			tPopup.open();
			tList.setFocus();
		}
	}

	private void insert(String pText, int pOffset) {
		// A zero-length replace inserts at pOffset.
		mText.replaceTextRange(pOffset, 0, pText);
		mText.setCaretOffset(pOffset + pText.length());
	}

	/** Opens a window listing the BeanShell commands. */
	public void openHelp() {
		Shell tHelp = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		tHelp.setText("BeanShell Scripting");
		tHelp.setLayout(new FillLayout());
		StyledText tText = new StyledText(tHelp, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
		StringBuilder tLines = new StringBuilder("Commands (Ctrl+Space completes them in the pane):\n\n");
		for (String[] tCommand : sCommands) {
			tLines.append(tCommand[1]).append('\n');
		}
		tText.setText(tLines.toString());
		tHelp.setSize(460, 360);
		tHelp.open();
	}
}
