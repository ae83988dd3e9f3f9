/*
 * Provides a settings pane where the user picks the color of each editor category and sees the
 * result on sample text. Each of six push buttons is painted in the current shared color from
 * FPythonEditorColors. Clicking a button opens a color dialog seeded with that color. Confirming
 * replaces the shared static color, repaints the button, stores the RGB under a settings key and
 * recolors the preview. The preview is a fixed read-only text whose lines are colored by index in
 * updatePreview. setLineColor queues each restyle on the display thread.
 */
package de.jallefen.plugins.pythoneditor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FPythonColorsSettingsPane extends FAbstractSettingsPane
{
	private FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
	private Button mComments;
	private Button mError;
	private Button mSuccess;
	private Button mPfal;
	private Button mOthers;
	private boolean mComment;
	/**
	 * Line i of the preview widget is entry i here, and updatePreview colors lines by those
	 * indices. Adding or removing an entry shifts every later color, so both places must change
	 * together. Coloring is by position only: entries 6 and 9 hold the same text but get PFAL and
	 * ERROR colors. The blank entries 4, 7, 10 and 13 are never styled.
	 */
	private String[] mPreviewText = new String[] {
			"/*",
			" * This is a multiple line comment.",
			" * It spans more than one line.",
			" */",
			"",
			"// PFAL command sample in next line.",
			"$PFAL,CNF.show",
			"",
			"// Following line shows an error while command transmission.",
			"$PFAL,CNF.show",
			"",
			"// Following line shows an sucessfully transmitted command.",
			"$PFAL,CNF.set,AL1",
			"",
			"// Following line shows an unknown command.",
			"A = A + 1",
			"some python string"
	};
	private Button mPython;


	public FPythonColorsSettingsPane(Composite pParent)
	{
		super(pParent);
		createContent();
	}
	
	private void createContent()
	{
		GridData tData;
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Label tInfoLabel = new Label(this, SWT.FLAT);
		tInfoLabel.setText("Configure the default colors and fonts of internal editors.");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false);
		tInfoLabel.setLayoutData(tData);
		
		Composite tWrapper = new Composite(this, SWT.WRAP);
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false);
		tData.verticalIndent = 20;
		GridLayout tWrapperLayout = new GridLayout();
		tWrapperLayout.marginWidth = 0;
		tWrapperLayout.marginHeight = 0;
		tWrapperLayout.horizontalSpacing = 5;
		tWrapperLayout.marginLeft = 5;
		tWrapperLayout.marginRight = 5;
		tWrapperLayout.verticalSpacing = 0;
		tWrapperLayout.marginTop = 5;
		// Five columns hold six buttons, so GridLayout wraps the sixth button (Others) onto a
		// second row.
		tWrapperLayout.numColumns = 5;
		tWrapper.setLayout(tWrapperLayout);
		tWrapper.setLayoutData(tData);
		
		mComments = new Button(tWrapper, SWT.PUSH);
		mComments.setText("Comments");
		mComments.setToolTipText("Comments");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false);
		mComments.setLayoutData(tData);
		mComments.setBackground(FPythonEditorColors.COMMENT);
		
		mSuccess = new Button(tWrapper, SWT.PUSH);
		mSuccess.setText("Success");
		mSuccess.setToolTipText("Successfully sent commands");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false);
		mSuccess.setLayoutData(tData);
		mSuccess.setBackground(FPythonEditorColors.SUCCESS);
		
		mError = new Button(tWrapper, SWT.PUSH);
		mError.setText("Error");
		mError.setToolTipText("Not successfull commands");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, true);
		mError.setLayoutData(tData);
		mError.setBackground(FPythonEditorColors.ERROR);
		
		mPfal = new Button(tWrapper, SWT.PUSH);
		mPfal.setText("$PFAL");
		mPfal.setToolTipText("Not commented pfal commands");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, true);
		mPfal.setLayoutData(tData);
		mPfal.setBackground(FPythonEditorColors.PFAL);
		
		mPython = new Button(tWrapper, SWT.PUSH);
		mPython.setText("Python");
		mPython.setToolTipText("Not commented python commands");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, true);
		mPython.setLayoutData(tData);
		mPython.setBackground(FPythonEditorColors.PYTHON);
		
		mOthers = new Button(tWrapper, SWT.PUSH);
		mOthers.setText("Others");
		mOthers.setToolTipText("Non-pfal commands");
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, true);
		mOthers.setLayoutData(tData);
		mOthers.setBackground(FPythonEditorColors.OTHERS);

		
		Composite tPreviewWrapper = new Composite(this, SWT.NONE);
		tData = new GridData(GridData.FILL, GridData.FILL, true, false);
		GridLayout tPreviewLayout = new GridLayout();
		tPreviewLayout.marginWidth = 0;
		tPreviewLayout.marginHeight = 0;
		tPreviewLayout.marginLeft = 5;
		tPreviewLayout.marginRight = 5;
		tPreviewLayout.horizontalSpacing = 5;
		tPreviewLayout.verticalSpacing = 0;
		tPreviewLayout.marginBottom = 5;
		tPreviewLayout.numColumns = 1;
		tPreviewWrapper.setLayout(tPreviewLayout);
		tPreviewWrapper.setLayoutData(tData);
		
		Label tLabel = new Label(tPreviewWrapper, SWT.NONE);
		tLabel.setText("Preview");
		tData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tLabel.setLayoutData(tData);
		
		
		// The text starts empty and each line is appended with a "\r\n" delimiter. Because of
		// that, the widget's line numbers line up with the array indices.
		final StyledText tPreview = new StyledText(tPreviewWrapper, SWT.BORDER | SWT.MULTI);
		tData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tPreview.setText("");
		for (String tLine : mPreviewText)
		{
			tPreview.append(tLine);
			tPreview.append("\r\n");
		}
		tPreview.setLayoutData(tData);
		// Read-only, so user edits cannot move the line offsets that setLineColor computes.
		tPreview.setEditable(false);
		// Styles are queued with asyncExec, so they are applied on a later pass of the event loop,
		// not before createContent returns.
		updatePreview(tPreview);
		
		Composite tButtonWrapper = new Composite(this, SWT.NONE);
		tData = new GridData(GridData.FILL, GridData.VERTICAL_ALIGN_BEGINNING, true, false);
		GridLayout tButtonLayout = new GridLayout();
		tButtonLayout.marginWidth = 0;
		tButtonLayout.marginHeight = 0;
		tButtonLayout.marginLeft = 5;
		tButtonLayout.marginRight = 5;
		tButtonLayout.horizontalSpacing = 5;
		tButtonLayout.verticalSpacing = 0;
		tButtonLayout.marginBottom = 5;
		tButtonWrapper.setLayout(tButtonLayout);
		tButtonWrapper.setLayoutData(tData);
		
		
		// Each color button follows the same steps. ColorDialog.open returns null on cancel, and
		// then nothing changes. Otherwise the static color is replaced first, because
		// updatePreview reads the static fields when it queues its restyles.
		mSuccess.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				{ 
					ColorDialog dlg = new ColorDialog(getShell()); 
					dlg.setText("Success");
					dlg.setRGB(mSuccess.getBackground().getRGB()); 
					RGB rgb = dlg.open(); 
					if (rgb != null)
					{ 
						FPythonEditorColors.SUCCESS = new Color(((FSwtApp)FApp.App).getDisplay(), rgb);
						mSuccess.setBackground(FPythonEditorColors.SUCCESS);
						// The key must match the one FPythonEditorColors reads in its static
						// initializer, or the choice will not be restored on the next start.
						FPythonEditorColors.writeRgb("success", rgb); 
						updatePreview(tPreview);
					} 
				}
			}
		});
		
		mComments.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{

				{ 
					ColorDialog dlg = new ColorDialog(getShell()); 
					dlg.setText("Comment");
					dlg.setRGB(mComments.getBackground().getRGB()); 
					RGB rgb = dlg.open(); 
					if (rgb != null)
					{ 
						FPythonEditorColors.COMMENT = new Color(((FSwtApp)FApp.App).getDisplay(), rgb);
						mComments.setBackground(FPythonEditorColors.COMMENT);
						FPythonEditorColors.writeRgb("comment", rgb); 
						updatePreview(tPreview);
					} 
				}
			}
		});
		
		mOthers.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				{ 
					ColorDialog dlg = new ColorDialog(getShell()); 
					dlg.setText("Non-pfal commands");
					dlg.setRGB(mOthers.getBackground().getRGB()); 
					RGB rgb = dlg.open(); 
					if (rgb != null)
					{ 
						FPythonEditorColors.OTHERS = new Color(((FSwtApp)FApp.App).getDisplay(), rgb);
						mOthers.setBackground(FPythonEditorColors.OTHERS);
						// The key here is "other", not "others"; it must stay equal to the key
						// read back in FPythonEditorColors.
						FPythonEditorColors.writeRgb("other", rgb); 
						updatePreview(tPreview);
					} 
				}
			}
		});
		
		mPfal.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				{ 
					ColorDialog dlg = new ColorDialog(getShell()); 
					dlg.setText("Not commented pfal commands");
					dlg.setRGB(mPfal.getBackground().getRGB()); 
					RGB rgb = dlg.open(); 
					if (rgb != null)
					{ 
						FPythonEditorColors.PFAL = new Color(((FSwtApp)FApp.App).getDisplay(), rgb);
						mPfal.setBackground(FPythonEditorColors.PFAL);
						FPythonEditorColors.writeRgb("pfal", rgb); 
						updatePreview(tPreview);
					} 
				}
			}
		});
		
		mPython.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				{ 
					ColorDialog dlg = new ColorDialog(getShell()); 
					dlg.setText("Not commented python commands");
					dlg.setRGB(mPython.getBackground().getRGB()); 
					RGB rgb = dlg.open(); 
					if (rgb != null)
					{ 
						FPythonEditorColors.PYTHON = new Color(((FSwtApp)FApp.App).getDisplay(), rgb);
						mPython.setBackground(FPythonEditorColors.PYTHON);
						FPythonEditorColors.writeRgb("python", rgb); 
						updatePreview(tPreview);
					} 
				}
			}
		});
		
		mError.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				{ 
					ColorDialog dlg = new ColorDialog(getShell()); 
					dlg.setText("Not successfull commands");
					dlg.setRGB(mError.getBackground().getRGB()); 
					RGB rgb = dlg.open(); 
					if (rgb != null)
					{ 
						FPythonEditorColors.ERROR = new Color(((FSwtApp)FApp.App).getDisplay(), rgb);
						mError.setBackground(FPythonEditorColors.ERROR);
						FPythonEditorColors.writeRgb("error", rgb); 
						updatePreview(tPreview);
					} 
				}
			}
		});

		
		
		pack();
	}
	
	public void setLineColor(final int pPos, final Color pColor, final StyledText pStyledText)
	{
		((FSwtApp)FApp.App).getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// The pane may be closed before the queued runnable runs, so a disposed widget is
				// skipped.
				if (!pStyledText.isDisposed())
				{
					StyledTextContent tContent = pStyledText.getContent();
					String tCommand = tContent.getLine(pPos);
					StyleRange tRange = new StyleRange();
					tRange.start = pStyledText.getOffsetAtLine(pPos);
					tRange.length = tCommand.length();
					tRange.foreground = pColor;
					// Only the foreground is set. Any earlier style on this range is replaced,
					// which lets repeated updates recolor in place.
					pStyledText.setStyleRange(tRange);
				}
			}
		});
	}
	
	protected void updatePreview(StyledText pStyledText)
	{
		setLineColor(0, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(1, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(2, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(3, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(5, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(6, FPythonEditorColors.PFAL, pStyledText);
		setLineColor(8, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(9, FPythonEditorColors.ERROR, pStyledText);
		setLineColor(11, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(12, FPythonEditorColors.SUCCESS, pStyledText);
		setLineColor(14, FPythonEditorColors.COMMENT, pStyledText);
		setLineColor(15, FPythonEditorColors.OTHERS, pStyledText);
		setLineColor(16, FPythonEditorColors.PYTHON, pStyledText);
	}
	
}
