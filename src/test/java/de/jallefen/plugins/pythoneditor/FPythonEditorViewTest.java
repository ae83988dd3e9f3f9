package de.jallefen.plugins.pythoneditor;

import static de.jallefen.plugins.port.FPortWiring.await;
import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.shell;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.FPortWiring;
import de.jallefen.project.workbench.app.FFileDialogAnswer;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.util.FLineStyler;
import de.jallefen.view.dialogs.FAutoCompletionEditor;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Python editor as a user runs it from the toolbar, with a script device on a local socket. */
class FPythonEditorViewTest {

	static Path sHome;
	static Thread sThread;

	@BeforeAll
	static void start() throws Exception {
		sHome = Files.createTempDirectory("pythoneditor");
		sThread = FWorkbench2Test.start(sHome, tSettings -> {
			// colours chosen earlier in the settings pane
			rgb(tSettings.node("plugins", "pythoneditor", "colors", "comment"), 200, 0, 100);
			rgb(tSettings.node("plugins", "pythoneditor", "colors", "python"), 10, 20, 160);
			rgb(tSettings.node("plugins", "pythoneditor", "colors", "success"), 0, 150, 150);
		});
	}

	@AfterAll
	static void stop() throws Exception {
		FWorkbench2Test.stop(sThread);
	}

	static void rgb(FNode pNode, int pRed, int pGreen, int pBlue) {
		pNode.putProperty("red", pRed);
		pNode.putProperty("green", pGreen);
		pNode.putProperty("blue", pBlue);
	}

	/** Opens a new editor from the toolbar's action. */
	static FPythonEditorView open() {
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("pythoneditor_show").run());
		return newestView(FPythonEditorView.class);
	}

	/** Clicks the toolbar item with the tooltip, as the user does (its dialogs may then wait). */
	static void click(FPythonEditorView pView, String pTooltip) {
		FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
			for (ToolItem tItem : widgets(pView, ToolBar.class).get(0).getItems())
				if (pTooltip.equals(tItem.getToolTipText())) {
					tItem.notifyListeners(SWT.Selection, new Event());
					return;
				}
			throw new AssertionError("no tool " + pTooltip);
		});
		ui(() -> {});
	}

	static String tooltip(FPythonEditorView pView, int pIndex) {
		return ui(() -> widgets(pView, ToolBar.class).get(0).getItem(pIndex).getToolTipText());
	}

	static StyledText editor(FPythonEditorView pView) {
		return ui(() -> (StyledText) pView.getFolder().getSelection().getControl());
	}

	static List<String> tabs(FPythonEditorView pView) {
		return ui(() -> {
			List<String> tTitles = new ArrayList<String>();
			for (int i = 0; i < pView.getFolder().getItemCount(); i++)
				tTitles.add(pView.getFolder().getItem(i).getText());
			return tTitles;
		});
	}

	/** Types the text into the editor key by key at its caret; a new line is the Enter key. */
	static void type(StyledText pEditor, String pText) {
		ui(() -> {
			pEditor.setFocus();
			for (char tChar : pText.toCharArray()) {
				Event tEvent = new Event();
				tEvent.character = (tChar == '\n' ? SWT.CR : tChar);
				tEvent.keyCode = tEvent.character;
				pEditor.notifyListeners(SWT.KeyDown, tEvent);
			}
		});
	}

	/** Presses Ctrl+F in the editor. */
	static Shell findReplace(StyledText pEditor) throws InterruptedException {
		ui(() -> {
			Event tEvent = new Event();
			tEvent.character = '\u0006';
			tEvent.keyCode = 'f';
			tEvent.stateMask = SWT.CTRL;
			pEditor.notifyListeners(SWT.KeyDown, tEvent);
		});
		return shell("Find/Replace");
	}

	static String read(File pFile) throws IOException {
		return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	void editsSavesAndSendsAScriptThatTheDeviceReceivesLineByLineAndComesBackWithTheProfile() throws Exception {
		FPythonEditorView tView = open();
		assertTrue(ui(() -> tView.getText()).matches("Python Editor \\d+"));
		assertEquals(List.of("Editor 1"), tabs(tView));

		String tScript = "import MDM\n# ask for the signal quality\nMDM.send('AT+CSQ\\r', 0)\n";
		type(editor(tView), tScript);
		assertEquals(List.of("*Editor 1"), tabs(tView));

		// the first Save asks for the file, the next ones write to it
		File tFile = new File(sHome.toFile(), "signal.py");
		FFileDialogAnswer.answer(tFile.getPath(), true);
		click(tView, "Save current editor content");
		await(() -> tFile.isFile(), "saved as");
		assertEquals(tScript, read(tFile));
		assertEquals(List.of("signal.py"), tabs(tView));
		type(editor(tView), "print 'done'\n");
		assertEquals(List.of("*signal.py"), tabs(tView));
		click(tView, "Save current editor content");
		tScript += "print 'done'\n";
		assertEquals(tScript, read(tFile));
		assertEquals(List.of("signal.py"), tabs(tView));

		try (FScriptDevice tDevice = new FScriptDevice()) {
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			click(tView, "Start sending script");
			assertEquals("Stop sending configuration", tooltip(tView, 2));
			await(() -> tDevice.mCommands.contains("AT#REBOOT "), "sent: " + tDevice.mCommands);
			assertEquals(List.of("AT#WSCRIPT=\"signal.py\",81", "AT#LSCRIPT", "AT#LSCRIPT", "AT#ESCRIPT=\"signal.py\"", "AT#REBOOT "),
					tDevice.mCommands);
			assertEquals(tScript.replace("\n", "\r\n"), tDevice.mScripts.get("signal.py"));
			await(() -> "Start sending configuration".equals(tooltip(tView, 2)), "loaded");
		}
		FWorkbench2Test.press(tView, "Run Script");

		FPythonEditorView tRestored = restore(tView);
		assertNotSame(tView, tRestored);
		assertEquals(List.of("signal.py"), tabs(tRestored));
		assertEquals(tScript, ui(() -> editor(tRestored).getText()));
		assertEquals(List.of(true, false), ui(() -> List.of(box(tRestored, "Enable Script").getSelection(),
				box(tRestored, "Run Script").getSelection())));
	}

	/** The user closes the other views, then the program closes and restores the views of the profile. */
	static FPythonEditorView restore(FPythonEditorView pView) {
		ui(() -> {
			for (FView tView : FViewManager.getManager().getViews())
				if (tView != pView) tView.dispose();
			FViewManager.getManager().closeViews();
			FViewManager.getManager().restoreViews();
		});
		return newestView(FPythonEditorView.class);
	}

	static Button box(Shell pShell, String pText) {
		return widgets(pShell, Button.class).stream().filter(b -> b.getText().equals(pText)).findFirst().get();
	}

	@Test
	void announcesTheSizeOfTheLinesThatFollowAndEnablesAndRunsTheScriptOnlyWhenTicked() throws Exception {
		FPythonEditorView tView = open();
		// a script in a new tab, named after it: blank and repeated lines, no new line at the end
		click(tView, "Open new editor");
		assertEquals(List.of("Editor 1", "Editor 2"), tabs(tView));
		type(editor(tView), "x = 1\n\nx = 1\nprint x");
		FWorkbench2Test.press(tView, "Enable Script");
		FWorkbench2Test.press(tView, "Run Script");
		try (FScriptDevice tDevice = new FScriptDevice()) {
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			click(tView, "Start sending script");
			await(() -> tDevice.mCommands.size() == 3, "sent: " + tDevice.mCommands);
			await(() -> "Start sending configuration".equals(tooltip(tView, 2)), "loaded");
			Thread.sleep(500);
			assertEquals(List.of("AT#WSCRIPT=\"Editor 2\",25", "AT#LSCRIPT", "AT#LSCRIPT"), tDevice.mCommands);
			assertEquals("x = 1\r\n\r\nx = 1\r\nprint x\r\n", tDevice.mScripts.get("Editor 2"));
		}
	}

	@Test
	void asksForTheListOfScriptsAndForTheScriptNamedInTheDialog() throws Exception {
		FPythonEditorView tView = open();
		try (FScriptDevice tDevice = new FScriptDevice()) {
			FPortWiring.wire(tView, EPortTypes.TCP_CLIENT, tDevice.getPort());
			click(tView, "Show the list of scripts saved");
			await(() -> tDevice.mCommands.equals(List.of("AT#LSCRIPT?")), "sent: " + tDevice.mCommands);

			// cancelled: nothing is asked
			click(tView, "Read script ?");
			FWorkbench2Test.press(shell("Input"), "Cancel");
			await(() -> ui(() -> FSwtApp.SwtApp.getDisplay().getShells().length > 0 && !isOpen("Input")), "dialog closed");
			click(tView, "Read script ?");
			Shell tDialog = shell("Input");
			ui(() -> widgets(tDialog, Text.class).get(0).setText("signal.py"));
			FWorkbench2Test.press(tDialog, "OK");
			await(() -> tDevice.mCommands.size() == 2, "sent: " + tDevice.mCommands);
			assertEquals(List.of("AT#LSCRIPT?", "AT#RSCRIPT=\"signal.py\""), tDevice.mCommands);
		}
	}

	static boolean isOpen(String pTitle) {
		for (Shell tShell : FSwtApp.SwtApp.getDisplay().getShells())
			if (tShell.isVisible() && tShell.getText().equals(pTitle)) return true;
		return false;
	}

	@Test
	void findsAndReplacesInTheEditorWhereCtrlFIsPressed() throws Exception {
		FPythonEditorView tView = open();
		File tFile = new File(sHome.toFile(), "commands.txt");
		Files.write(tFile.toPath(), "AT+CSQ\nat+cops?\nATI\n".getBytes(StandardCharsets.ISO_8859_1));
		StyledText tFirst = editor(tView);
		type(tFirst, "AT+CSQ\nATI\n");
		CompletableFuture<Void> tAnswered = FFileDialogAnswer.answer(tFile.getPath(), false);
		click(tView, "Open configuration file");
		tAnswered.get(20, TimeUnit.SECONDS);
		await(() -> tabs(tView).equals(List.of("*Editor 1", "commands.txt")), "opened: " + tabs(tView));
		StyledText tSecond = editor(tView);
		assertEquals("AT+CSQ\nat+cops?\nATI\n", ui(() -> tSecond.getText()));

		ui(() -> tView.getFolder().setSelection(0));
		Shell tFind = findReplace(tFirst);
		ui(() -> {
			widgets(tFind, Text.class).get(0).setText("ati");
			widgets(tFind, Text.class).get(1).setText("AT+GMR");
		});
		FWorkbench2Test.press(tFind, "Find Next");
		await(() -> ui(() -> tFirst.getSelectionText()).equals("ATI"), "found");
		FWorkbench2Test.press(tFind, "Replace All");
		await(() -> ui(() -> tFirst.getText()).equals("AT+CSQ\nAT+GMR\n"), "replaced: " + ui(() -> tFirst.getText()));
		assertEquals("AT+CSQ\nat+cops?\nATI\n", ui(() -> tSecond.getText()));
		FWorkbench2Test.press(tFind, "Close");
	}

	@Test
	void opensABeanShellScriptWithItsCommandPaneThatRunsCompletesHelpsAndComesBack() throws Exception {
		FPythonEditorView tView = open();
		// without a BeanShell script there is no help
		click(tView, "Help for BeanShell Scripting");
		File tFile = new File(sHome.toFile(), "run.bsh");
		Files.write(tFile.toPath(), "print(\"sum \" + (6*7));\n".getBytes(StandardCharsets.ISO_8859_1));
		CompletableFuture<Void> tAnswered = FFileDialogAnswer.answer(tFile.getPath(), false);
		click(tView, "Open configuration file");
		tAnswered.get(20, TimeUnit.SECONDS);
		await(() -> tabs(tView).equals(List.of("Editor 1", "run.bsh")), "opened: " + tabs(tView));

		// the user goes to the first tab and back
		for (int tTab : new int[] { 0, 1 })
			ui(() -> {
				tView.getFolder().setSelection(tTab);
				tView.getFolder().notifyListeners(SWT.Selection, new Event());
			});
		StyledText tCommand = ui(() -> widgets(widgets(tView, FAutoCompletionEditor.class).get(0), StyledText.class).get(0));
		assertEquals("source(\"" + tFile.getPath() + "\");", ui(() -> tCommand.getText()));
		// Return runs the line: its output, then an error's message, are shown below it
		type(tCommand, "\n");
		assertEquals("source(\"" + tFile.getPath() + "\");\nsum 42\n", ui(() -> tCommand.getText()));
		type(tCommand, "print(6*;\n");
		assertTrue(ui(() -> tCommand.getText()).contains("\nprint(6*;\nIn file: inline evaluation of: ``print(6*;'' Encountered"), ui(() -> tCommand.getText()));
		// exit() does not end the program: the next line still runs
		type(tCommand, "exit();\nprint(5*5);\n");
		assertTrue(ui(() -> tCommand.getText()).endsWith("\nexit();\nprint(5*5);\n25\n"), ui(() -> tCommand.getText()));
		type(tCommand, "sou");
		ui(() -> {
			Event tEvent = new Event();
			tEvent.character = ' ';
			tEvent.stateMask = SWT.CTRL;
			tCommand.notifyListeners(SWT.KeyDown, tEvent);
		});
		assertTrue(ui(() -> tCommand.getText()).endsWith("\nsource"), ui(() -> tCommand.getText()));
		click(tView, "Help for BeanShell Scripting");
		Shell tHelp = shell("BeanShell Scripting");
		assertTrue(ui(() -> widgets(tHelp, StyledText.class).get(0).getText()).contains("source(\"file\");"));
		ui(() -> tHelp.dispose());

		// the script comes back with its pane
		FPythonEditorView tRestored = restore(tView);
		assertEquals(List.of("run.bsh"), tabs(tRestored));
		assertEquals(1, ui(() -> widgets(tRestored, FAutoCompletionEditor.class).size()));
	}

	@Test
	void coloursTheLinesInTheColoursKeptInItsSettingsAndPickedInItsPane() throws Exception {
		FPythonEditorView tView = open();
		StyledText tEditor = editor(tView);
		type(tEditor, "# note");
		await(() -> ui(() -> {
			StyleRange tRange = tEditor.getStyleRangeAtOffset(2);
			return tRange != null && tRange.foreground.getRGB().equals(new RGB(200, 0, 100));
		}), "comment colour");

		// the styler of the script pane: keywords, comments and strings
		List<String> tStyles = ui(() -> {
			Shell tShell = new Shell(FSwtApp.SwtApp.getShell());
			StyledText tPane = new StyledText(tShell, SWT.MULTI);
			tPane.setText("x = 0\nif x: print 'a#b' # c");
			tPane.addLineStyleListener(new FLineStyler());
			List<String> tSeen = new ArrayList<String>();
			tPane.addLineStyleListener(pEvent -> {
				if (pEvent.lineOffset != 6) return;
				tSeen.clear();
				for (StyleRange tRange : pEvent.styles)
					tSeen.add(tRange.start + "+" + tRange.length + " " + tRange.foreground.getRGB() + (tRange.fontStyle == SWT.BOLD ? " bold" : ""));
			});
			tPane.getTextBounds(6, 7);
			tShell.dispose();
			return tSeen;
		});
		assertEquals(List.of("6+2 RGB {10, 20, 160} bold", "12+5 RGB {10, 20, 160} bold", "18+5 RGB {0, 150, 150}",
				"24+3 RGB {200, 0, 100}"), tStyles);

		// the user picks other colours in the Colors pane of the preferences
		runAction("app_preferences");
		Shell tDialog = shell("Preferences");
		ui(() -> {
			Tree tTree = widgets(tDialog, Tree.class).get(0);
			for (TreeItem tItem : tTree.getItems()) {
				if (tItem.getText().equals("Python editor")) {
					Event tEvent = new Event();
					tEvent.item = tItem.getItem(0);
					tTree.setSelection(tItem.getItem(0));
					tTree.notifyListeners(SWT.Selection, tEvent);
				}
			}
		});
		CompletableFuture<Void> tPicked = FColorDialogAnswer.answer(new RGB(0, 90, 0));
		FWorkbench2Test.press(tDialog, "Comments");
		tPicked.get(20, TimeUnit.SECONDS);
		tPicked = FColorDialogAnswer.answer(new RGB(0, 0, 90));
		FWorkbench2Test.press(tDialog, "Success");
		tPicked.get(20, TimeUnit.SECONDS);
		Button tSuccess = ui(() -> box(tDialog, "Success"));
		assertEquals(new RGB(0, 0, 90), ui(() -> tSuccess.getBackground().getRGB()));
		assertNotEquals(ui(() -> tSuccess.getBackground().getRGB()), ui(() -> tSuccess.getForeground().getRGB()), "the button's text shows");
		FWorkbench2Test.press(tDialog, "Close");

		type(tEditor, "\n# more");
		await(() -> ui(() -> {
			StyleRange tRange = tEditor.getStyleRangeAtOffset(9);
			return tRange != null && tRange.foreground.getRGB().equals(new RGB(0, 90, 0));
		}), "new comment colour");
		FNode tSaved = new FNode();
		tSaved.load(FApp.App.getPath("user_app") + "settings.cfg", false);
		assertEquals(List.of("0", "90", "0"), List.of(tSaved.property("plugins", "pythoneditor", "colors", "comment", "red"),
				tSaved.property("plugins", "pythoneditor", "colors", "comment", "green"),
				tSaved.property("plugins", "pythoneditor", "colors", "comment", "blue")));
	}

	/**
	 * A device on a local socket that takes AT commands ended by CR (an LF after
	 * it is skipped) as a Telit module with Python does: AT#WSCRIPT="name",size
	 * prompts with ">>>" and stores the next size bytes as the script.
	 * Every command is answered with OK.
	 */
	static final class FScriptDevice implements AutoCloseable {

		final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());
		final Map<String, String> mScripts = new ConcurrentHashMap<String, String>();
		private final ServerSocket mServer;
		private Socket mSocket;

		FScriptDevice() throws IOException {
			mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			Thread tThread = new Thread(this::run, "script device");
			tThread.setDaemon(true);
			tThread.start();
		}

		int getPort() {
			return mServer.getLocalPort();
		}

		private void run() {
			try {
				mSocket = mServer.accept();
				InputStream tIn = mSocket.getInputStream();
				OutputStream tOut = mSocket.getOutputStream();
				ByteArrayOutputStream tLine = new ByteArrayOutputStream();
				int tByte;
				while ((tByte = tIn.read()) >= 0) {
					if (tByte == '\n' && tLine.size() == 0) {
						continue;
					}
					if (tByte != '\r') {
						tLine.write(tByte);
						continue;
					}
					String tCommand = tLine.toString(StandardCharsets.ISO_8859_1);
					tLine.reset();
					mCommands.add(tCommand);
					if (tCommand.startsWith("AT#WSCRIPT=")) {
						String tName = tCommand.substring(tCommand.indexOf('"') + 1, tCommand.lastIndexOf('"'));
						int tSize = Integer.parseInt(tCommand.substring(tCommand.lastIndexOf(',') + 1).trim());
						// the LF of the command line is not part of the script
						tByte = tIn.read();
						tOut.write("\r\n>>>".getBytes(StandardCharsets.ISO_8859_1));
						byte[] tScript = (tByte == '\n' ? tIn.readNBytes(tSize) : concat((byte) tByte, tIn.readNBytes(tSize - 1)));
						mScripts.put(tName, new String(tScript, StandardCharsets.ISO_8859_1));
					}
					tOut.write("\r\nOK\r\n".getBytes(StandardCharsets.ISO_8859_1));
					tOut.flush();
				}
			} catch (IOException tException) {
				// closed
			}
		}

		private static byte[] concat(byte pFirst, byte[] pRest) {
			byte[] tAll = new byte[pRest.length + 1];
			tAll[0] = pFirst;
			System.arraycopy(pRest, 0, tAll, 1, pRest.length);
			return tAll;
		}

		@Override
		public void close() throws IOException {
			if (mSocket != null) {
				mSocket.close();
			}
			mServer.close();
		}
	}
}
