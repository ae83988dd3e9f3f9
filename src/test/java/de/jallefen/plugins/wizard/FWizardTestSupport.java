package de.jallefen.plugins.wizard;

import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;

import de.jallefen.app.swt.FSwtApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/** Starts the wizard and drives it as a user does; a PFAL device on a socat pty pair. */
public class FWizardTestSupport {

	/**
	 * Also the title of the save dialog, which is why dialog() skips the wizard's own shell.
	 */
	public static final String TITLE = "Device Setup Wizard";

	/**
	 * A device on the far end (ttyB) of a socat pty pair. It answers every
	 * "$PFAL:ID&lt;n&gt;,&lt;cmd&gt;" line with "$&lt;cmd&gt;", "$Hardware:&lt;name&gt;" for
	 * msg.version.complete.ext, "$SUCCESS" and "$&lt;end:n&gt;", and keeps the commands.
	 */
	public static class PfalDevice implements AutoCloseable {

		/**
		 * Keeps the two pty links alive; close() ends it.
		 */
		private final Process mSocat;
		private final String mPort;
		private final String mHardware;
		/**
		 * The device thread adds while the test thread reads; a copy-on-write list lets both
		 * happen without locking.
		 */
		private final List<String> mCommands = new CopyOnWriteArrayList<String>();

		public PfalDevice(Path pDir, String pHardware) throws Exception {
			File tPort = pDir.resolve("ttyA").toFile();
			File tDevice = pDir.resolve("ttyB").toFile();
			mPort = tPort.getPath();
			mHardware = pHardware;
			mSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tPort, "pty,raw,echo=0,link=" + tDevice)
					.redirectErrorStream(true).start();
			// Waits for socat to create both links, at most 100 × 50 ms = 5 s; if they still do
			// not exist, opening ttyB below throws.
			for (int i = 0; i < 100 && (tPort.exists() == false || tDevice.exists() == false); i++) {
				Thread.sleep(50);
			}
			// The device reads and writes the same end (ttyB); the wizard gets the other end
			// (ttyA).
			FileInputStream tIn = new FileInputStream(tDevice);
			FileOutputStream tOut = new FileOutputStream(tDevice);
			// A daemon thread, so a device that is never closed does not keep the JVM alive.
			Thread tThread = new Thread(() -> answer(tIn, tOut), "pfal-device");
			tThread.setDaemon(true);
			tThread.start();
		}

		private void answer(FileInputStream pIn, FileOutputStream pOut) {
			// ISO-8859-1 maps each byte to one char, so no input can fail to decode.
			try (BufferedReader tReader = new BufferedReader(new InputStreamReader(pIn, StandardCharsets.ISO_8859_1))) {
				String tLine;
				while ((tLine = tReader.readLine()) != null) {
					tLine = tLine.trim();
					int tComma = tLine.indexOf(',');
					// Only "$PFAL:ID<n>,<cmd>" lines are answered; anything else, including a line
					// without a comma, is skipped silently.
					if (tLine.startsWith("$PFAL:ID") == false || tComma < 0) {
						continue;
					}
					String tCommand = tLine.substring(tComma + 1);
					mCommands.add(tCommand);
					String tAnswer = "$<" + tCommand + ">\r\n";
					// Only this command, in any case, gets the extra hardware line.
					if (tCommand.equalsIgnoreCase("msg.version.complete.ext")) {
						tAnswer += "$Hardware:" + mHardware + "\r\n";
					}
					// "$PFAL:ID" is 8 chars, so "$PFAL:ID12,cfg.x" ends with "$<end:12>".
					tAnswer += "$SUCCESS\r\n$<end:" + tLine.substring(8, tComma) + ">\r\n";
					pOut.write(tAnswer.getBytes(StandardCharsets.ISO_8859_1));
					pOut.flush();
				}
			} catch (IOException tEx) {
				// the pty pair is gone
			}
		}

		/** @return the port the wizard opens */
		public String getPort() {
			return mPort;
		}

		/** @return the commands received, without "$PFAL:ID&lt;n&gt;," */
		public List<String> getCommands() {
			// The live list, not a copy; it keeps growing while the wizard sends.
			return mCommands;
		}

		@Override
		public void close() {
			// Ending socat removes the pty pair; the device thread then stops on end of stream or
			// IOException.
			mSocat.destroy();
		}
	}

	/** Starts the wizard with a temporary home directory and waits for its window. */
	public static Thread start(Path pHome) throws Exception {
		// Set for the whole JVM and before main, so the wizard reads and writes only below pHome.
		System.setProperty("user.home", pHome.toString());
		Thread tThread = new Thread(() -> FWizard.main(new String[0]), "wizard");
		tThread.start();
		// At most 300 × 100 ms = 30 s.
		for (int i = 0; i < 300; i++) {
			// False while SwtApp is still null or another app, so only the wizard's own visible
			// shell counts.
			if (FSwtApp.SwtApp instanceof FWizard && FSwtApp.SwtApp.getShell() != null
					&& ui(() -> FSwtApp.SwtApp.getShell().isVisible())) {
				return tThread;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the wizard did not open");
	}

	/** Picks the device's port on the first page and goes on to the detection page. */
	public static void detect(Shell pWizard, PfalDevice pDevice) throws Exception {
		// The first combo of the first page is the port field.
		ui(() -> widgets(pWizard, Combo.class).get(0).setText(pDevice.getPort()));
		press(pWizard, "Next");
	}

	/** Lets the detection page find pDevice (shown as pHardware), then goes on to the configurator. */
	public static void openConfigurator(Shell pWizard, PfalDevice pDevice, String pHardware) throws Exception {
		detect(pWizard, pDevice);
		await(() -> styledTexts(pWizard).contains(pHardware), "the detected device");
		press(pWizard, "Next");
		await(() -> styledTexts(pWizard).contains("Welcome to Configurator"), "the configurator");
	}

	/** Waits for the save dialog of the configured commands, chooses "Save as " and types pName as the file name. */
	public static Shell saveAs(Shell pWizard, String pName) throws InterruptedException {
		Shell tSave = dialog(pWizard, TITLE);
		press(tSave, "Save as ");
		Calendar tNow = Calendar.getInstance();
		// The dialog's default name is "Template" + month (Calendar.MONTH counts from 0) + day,
		// unpadded: 5 March gives "Template35". type() finds the field by that exact text.
		type(tSave, "Template" + (tNow.get(Calendar.MONTH) + 1) + tNow.get(Calendar.DAY_OF_MONTH), pName);
		return tSave;
	}

	/** Waits until pCondition holds, at most 15 s. */
	public static void await(Supplier<Boolean> pCondition, String pWhat) throws InterruptedException {
		// At most 300 × 50 ms = 15 s; pCondition runs on the calling thread.
		for (int i = 0; i < 300; i++) {
			if (pCondition.get()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out: " + pWhat);
	}

	/** @return the texts of the visible styled texts in the wizard */
	public static List<String> styledTexts(Shell pWizard) {
		// Hidden pages keep their widgets, so only visible ones are read.
		return ui(() -> widgets(pWizard, StyledText.class).stream().filter(Control::isVisible).map(StyledText::getText)
				.toList());
	}

	/** Selects the configurator's tree node with the given label, expanding its parent first. */
	public static void selectNode(Shell pWizard, String pParent, String pLabel) {
		ui(() -> {
			Tree tTree = widgets(pWizard, Tree.class).get(0);
			for (TreeItem tParent : tTree.getItems()) {
				if (tParent.getText().equals(pParent)) {
					// setExpanded sends no Expand event, so the listener is notified by hand
					// first; it may create the children before getItems() reads them.
					Event tExpand = new Event();
					tExpand.item = tParent;
					tTree.notifyListeners(SWT.Expand, tExpand);
					tParent.setExpanded(true);
					for (TreeItem tItem : tParent.getItems()) {
						if (tItem.getText().equals(pLabel)) {
							// setSelection sends no Selection event either; the event below
							// carries the item as a click would.
							tTree.setSelection(tItem);
							Event tSelect = new Event();
							tSelect.item = tItem;
							tTree.notifyListeners(SWT.Selection, tSelect);
							return;
						}
					}
				}
			}
			// Also reached when the parent exists but has no child with the label.
			throw new AssertionError("no node " + pLabel);
		});
	}

	/** Types pText into the wizard's text field showing pOld and leaves it, as a user does. */
	public static void type(Shell pWizard, String pOld, String pText) {
		ui(() -> {
			for (Text tText : widgets(pWizard, Text.class)) {
				if (tText.isVisible() && tText.getText().equals(pOld)) {
					// setText alone only sends Modify; the focus events let listeners that take
					// the value on focus loss run.
					tText.notifyListeners(SWT.FocusIn, new Event());
					tText.setText(pText);
					tText.notifyListeners(SWT.FocusOut, new Event());
					return;
				}
			}
			throw new AssertionError("no text " + pOld);
		});
	}

	/** Selects pItem in the wizard's combo that offers it. */
	public static void choose(Shell pWizard, String pItem) {
		ui(() -> {
			for (Combo tCombo : widgets(pWizard, Combo.class)) {
				// The first visible combo that offers the item is used, even if another one does
				// too.
				if (tCombo.isVisible() && tCombo.indexOf(pItem) >= 0) {
					tCombo.select(tCombo.indexOf(pItem));
					// select() sends no Selection event.
					tCombo.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			throw new AssertionError("no combo with " + pItem);
		});
	}

	/** @return a visible shell with the title other than pWizard */
	public static Shell dialog(Shell pWizard, String pTitle) throws InterruptedException {
		// An array, so the lambda can hand the shell out.
		Shell[] tFound = new Shell[1];
		await(() -> ui(() -> {
			for (Shell tShell : FSwtApp.SwtApp.getDisplay().getShells()) {
				// pWizard is skipped because the save dialog has the same title as the wizard.
				if (tShell != pWizard && tShell.isVisible() && tShell.getText().equals(pTitle)) {
					tFound[0] = tShell;
					return true;
				}
			}
			return false;
		}), "a window " + pTitle);
		return tFound[0];
	}
}
