/*
 * Shows a save dialog that writes the wizard's edited template text to a file in the app data
 * path's wizard/PFAL_Commands/ folder. When the dialog's contents are built, writeFile filters the
 * "EditedTemplate" string from wizardData by removing every line that contains "=false", and the
 * result is kept in data. When OK is pressed, that string is written to a file named from the
 * dialog fields if the "Save as" box is ticked, or to "workbench" plus the chosen extension if it
 * is not. After a successful write, the file name is stored back into wizardData as
 * "fileNamebyUser", so wizardData must be an ObjectNode.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Objects;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FileProcessor extends BaseWizardPage {

	/**
	 * Shared with the inner dialog, which reads "EditedTemplate" from it and writes
	 * "fileNamebyUser" into it.
	 */
	private JsonNode wizardData;
	private static StyledText mTxtDescription;
	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	public FileProcessor(JsonNode pPageData, JsonNode pWizardData) {
		super(pPageData, pWizardData);
		this.wizardData = pWizardData;
	}

	/**
	 * Depth-first search that returns the first file whose name equals pFileName, checking
	 * subfolders in listFiles order as they are met. It returns null when nothing matches, or when
	 * listFiles returns null because pDirectory is not a readable directory.
	 */
	private static File findFile(String pFileName, File pDirectory) {
		File[] tFiles = pDirectory.listFiles();
		if (tFiles != null) {
			for (File tFile : tFiles) {
				if (tFile.isDirectory()) {
					File tFoundFile = findFile(pFileName, tFile);
					if (tFoundFile != null) {
						return tFoundFile;
					}
				} else if (tFile.getName().equals(pFileName)) {
					return tFile;
				}
			}
		}
		return null;
	}

	public class FsaveAs extends TitleAreaDialog {

		private Text tText;
		private Composite tCom;
		private Combo tCombo;
		/**
		 * The extension stays ".pfal" until the user picks an item, because the combo is never
		 * preselected.
		 */
		String tformat = ".pfal", tFullfileName = "";
		String tdefultName, tfile, data;
		/**
		 * FileWriter does not create missing folders, so if this folder is absent every save takes
		 * the error branch in okPressed.
		 */
		final String selectedFilePath = FApp.App.getPath("data") + "wizard/PFAL_Commands/";

		public FsaveAs(Shell pParentShell) {
			super(pParentShell);
		}

		@Override
		protected Control createContents(Composite pParent) {
			// super.createContents builds the title area, dialog area and buttons, so setTitle and
			// setMessage below only work after this call, and tCom and tText exist from here on.
			Control tContents = super.createContents(pParent);

			// Edited template text
			final String tFileName = wizardData.get("EditedTemplate").asText();
			// Drop the lines of disabled (=false) settings
			data = writeFile(tFileName);

			// Configure the shell
			getShell().setText(FApp.App.getVersion().getName());
			setTitle("Save As Command Template");
			setMessage("Processing complete.", IMessageProvider.INFORMATION);

			// Center the dialog
			getShell().pack();
			Point tSize = getShell().getSize();
			// This cast needs FApp.App to be an FSwtApp, otherwise it throws ClassCastException.
			Rectangle tScreen = ((FSwtApp) FApp.App).getMonitor().getBounds();

			// Centres the dialog on the monitor. For example, a monitor at x=0 that is 1920 wide
			// and a dialog 600 wide give x = (1920-600)/2 = 660.
			getShell().setBounds(tScreen.x + (tScreen.width - tSize.x) / 2,
					tScreen.y + (tScreen.height - tSize.y) / 2, tSize.x, tSize.y);

			return tContents;
		}

		@Override
		protected Control createDialogArea(Composite pParent) {
			final Composite tContainer = (Composite) super.createDialogArea(pParent);

			Composite tContent = new Composite(tContainer, SWT.NONE);
			final GridLayout tGridLayout = new GridLayout(2, false);
			final GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			tContent.setLayout(tGridLayout);
			tContent.setLayoutData(tGridData);
			// "Save as" check button
			final Button tRadio = new Button(tContent, SWT.CHECK);
			final GridData tGridDataRadio = new GridData(SWT.FILL, SWT.FILL, true, true);
			tGridDataRadio.horizontalSpan = 2;
			tRadio.setLayoutData(tGridDataRadio);
			tRadio.setText("Save as ");

//	        Composite controlled by the button
			tCom = new Composite(tContent, SWT.BORDER);
			// Five equal columns hold the name label (1), the text field (2), the format label (1)
			// and the combo (1).
			final GridLayout tGridLayoutCom = new GridLayout(5, true);
			tCom.setLayout(tGridLayoutCom);
			final GridData tGridDataCom = new GridData(SWT.FILL, SWT.FILL, true, true);
			tGridDataCom.horizontalSpan = 2;
			tCom.setLayoutData(tGridDataCom);

//			label + text => File name 
			final Label tlabelTex = new Label(tCom, SWT.NONE);
			tlabelTex.setText("File Name:");
			final GridData tGridDataLabel = new GridData();
			tGridDataLabel.horizontalIndent = 2;
			tlabelTex.setLayoutData(tGridDataLabel);

			tText = new Text(tCom, SWT.NONE);
			final GridData tGridDatatText = new GridData(SWT.FILL, SWT.CENTER, true, true);
			tGridDatatText.horizontalSpan = 2;
			tGridDatatText.verticalAlignment = SWT.CENTER;
			tGridDatatText.heightHint = 28;
			tText.setLayoutData(tGridDatatText);

			// Default file name from the current month and day
			final Calendar tCalendar = Calendar.getInstance();
			final int month = tCalendar.get(Calendar.MONTH) + 1;
			final int dayOfMonth = tCalendar.get(Calendar.DAY_OF_MONTH);
			// Month and day are not zero-padded, so 5 March gives "Template35", and 1 November and
			// 11 January both give "Template111".
			tdefultName = "Template" + month + dayOfMonth;
			// When the field is focused while it still shows the default name, it is cleared and
			// switched to black so the user types over the placeholder.
			tText.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					if (tText.getText().equals(tdefultName)) {
						tText.setText("");
						tText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
					}
				}
			});

//			 Combo => Label First then Combo 
			final Label tlabelComb = new Label(tCom, SWT.NONE);
			tlabelComb.setText("File Format:");
			tCombo = new Combo(tCom, SWT.READ_ONLY | SWT.FLAT);
			tCombo.setItems(".conf", ".pfal", ".txt");
			tCombo.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					tformat = tCombo.getText();
				}
			});

			final Color tdisabledColorB = new Color(tContent.getDisplay(), 220, 220, 220);// for grey background

			final Color tdisabledColorF = new Color(tContent.getDisplay(), 128, 128, 128);// for grey text color

			// Default disabled state definition
			tCom.setEnabled(false);
			tCom.setBackground(tdisabledColorB);
			tlabelTex.setBackground(tdisabledColorB);
			tlabelTex.setForeground(tdisabledColorF);
			tText.setBackground(new Color(tContent.getDisplay(), 235, 235, 235));
			tlabelComb.setBackground(tdisabledColorB);
			tlabelComb.setForeground(tdisabledColorF);
			tCombo.setBackground(tdisabledColorB);
			tCombo.setForeground(tdisabledColorB);

			tRadio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The ticked state drives both enabling and colours. Unticking clears the name
					// field, and ticking refills it with the default name in
					// PageConfigurator.sExampleColor as a placeholder.
					boolean istRadio = tRadio.getSelection();
					tCom.setEnabled(istRadio);

					if (!istRadio) {

						tCom.setBackground(tdisabledColorB);

						tlabelTex.setBackground(tdisabledColorB);
						tlabelTex.setForeground(tdisabledColorF);

						tText.setBackground(new Color(tContent.getDisplay(), 235, 235, 235));
						tText.setText("");

						tlabelComb.setBackground(tdisabledColorB);
						tlabelComb.setForeground(tdisabledColorF);

						tCombo.setBackground(tdisabledColorB);
						tCombo.setForeground(tdisabledColorB);
					} else {

						tCom.setBackground(tContent.getBackground());
						tlabelTex.setBackground(tContent.getBackground());
						tlabelTex.setForeground(tContent.getForeground());

						tText.setBackground(tContent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						tText.setText(tdefultName);
						tText.setForeground(Display.getCurrent().getSystemColor(PageConfigurator.sExampleColor));

						tlabelComb.setBackground(tContent.getBackground());
						tlabelComb.setForeground(tContent.getForeground());

						tCombo.setBackground(tContent.getBackground());
						tCombo.setForeground(tContent.getForeground());
					}
					tContent.redraw();
				}

			});
			return tContainer;
		}

		@Override
		protected void okPressed() {
			// tCom is enabled exactly when the "Save as" box is ticked, so this branch uses the
			// user's file name.
			if (tCom.getEnabled()) {
				// An empty field falls back to the default name. For example, "" with ".txt" gives
				// ".../wizard/PFAL_Commands/Template35.txt", and FileWriter overwrites any
				// existing file with that name.
				tFullfileName = Objects.equals(tText.getText(), "") ? tdefultName : tText.getText();
				tfile = tFullfileName + tformat;
				String tselectedFile = selectedFilePath + tfile;
				try {
					FileWriter writer = new FileWriter(tselectedFile);

					writer.write(data);

					writer.close();
					mLogger.debug("Text file saved to: " + tselectedFile);
				} catch (IOException e) {
					mLogger.error("Exception occured: {e}", e);
					e.printStackTrace();
					MessageDialog.openError(getShell(), "Error", "Could not save file: " + tselectedFile);
					// Returning before super.okPressed keeps the dialog open after a failed write,
					// so the user can change the name and try again.
					return;
				}
			} else {
				tFullfileName = Objects.equals(tText.getText(), "workbench") ? tdefultName : tText.getText();
				// Without "Save as", the file is always "workbench" plus the extension, so each
				// such save replaces the previous one.
				tfile = "workbench" + tformat;
				String tselectedFile = selectedFilePath + tfile;

				try {
					FileWriter writer = new FileWriter(tselectedFile);
					writer.write(data);
					writer.close();
					mLogger.debug("File saved in " + tselectedFile);

				} catch (IOException e) {
					mLogger.error("Exception occured: {e}", e);
					e.printStackTrace();
					MessageDialog.openError(getShell(), "Error", "Could not save file: " + tselectedFile);
					return;
				}
				mLogger.debug("Operation used default name.");

			}
		((ObjectNode) wizardData).put("fileNamebyUser", String.valueOf(tfile));
			// This is reached only after a successful write, so the dialog closes with OK only
			// once the file has been written and "fileNamebyUser" holds the bare name with its
			// extension.
			super.okPressed(); // Close the dialog with OK result
		}

	}

	/**
	 * Reads nothing from disk. It filters the given text line by line and returns the lines kept,
	 * each ending in "\n", so CRLF input comes back with LF, and empty input returns "".
	 */
	public static String writeFile(String inputFile) {
		String dataCommands = "";
		try {
			BufferedReader reader = new BufferedReader(new StringReader(inputFile));
			String line;
			while ((line = reader.readLine()) != null) {
				// The match works anywhere in the line, so both "Speed=false" and "a=falseX" are
				// dropped, while "Speed = false" is kept.
				if (!line.contains("=false")) {
					dataCommands += line + "\n";
				}
			}
			reader.close();

		} catch (IOException e) {
			String errorMessage = "File not found";
			MessageDialog.openError(null, "Error", errorMessage);
			throw new RuntimeException(e);
		}
		return dataCommands;
	}

	/**
	 * The return code of open is not used, so callers learn the saved name from "fileNamebyUser"
	 * in the wizard data.
	 */
	public void starter(Shell pParentShell) {
		FsaveAs tPopUpWindow = new FsaveAs(pParentShell);
		tPopUpWindow.open();
	}
}
