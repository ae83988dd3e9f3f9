/*
 * Dialog that lets the user pick a language and shows, read-only, the range the new language will
 * get, then opens the translation window for it. The chosen title and range are held in two
 * fields. Both are set when the area is built and again on each combo selection, and are passed to
 * FTranslationGui with the new flag set when OK is pressed.
 */
package de.jallefen.plugins.resourcegenerator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FNewLanguageDialog extends TitleAreaDialog {
    
    private String mTranslationTitle;
    /**
     * Base ID for the new language. It comes from FLanguageParser.getNextRange and does not depend
     * on which language is chosen.
     */
    private int mLanguageRange;    

    /**
     * View handed on to FTranslationGui, which calls back into it after saving.
     */
    private FResourceGeneratorView mParent;

    public FNewLanguageDialog(Shell pParentShell, FResourceGeneratorView pParent) {
        super(pParentShell);
        mParent = pParent;
    }

    @Override
    protected Control createContents(Composite pParent) {
        Control tContents = super.createContents(pParent);
        setTitle("Add new Language");
        setMessage("Please choose a Language.",
                IMessageProvider.INFORMATION);
        return tContents;
    }

    @Override
    protected Control createDialogArea(Composite pParent) {
        Composite tArea = (Composite) super.createDialogArea(pParent);
        
        Composite tContent = new Composite(tArea, SWT.NONE);
        
        // Two columns put each label beside its widget.
        GridLayout tGridLayout = new GridLayout(2, false);
        tGridLayout.marginTop = 2;
        tGridLayout.horizontalSpacing = 20;
        tGridLayout.verticalSpacing = 8;
        tGridLayout.numColumns = 2;
        
        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        tContent.setLayout(tGridLayout);
        tContent.setLayoutData(tGridData);
        
        Label tLabel = new Label(tContent, SWT.FLAT);
        tLabel.setText("Languages");
        final FLanguageCombo tCombo = new FLanguageCombo(tContent, SWT.NONE);
        // Both values are set from the combo's initial text and range, so OK works even if the
        // user never changes the selection.
        setTranslationTitle(tCombo.getText());
        setLanguageRange(FLanguageParser.getNextRange());
        
        Label tRangeLabel = new Label(tContent, SWT.FLAT);
        tRangeLabel.setText("Range");
        final StyledText tStyledText = new StyledText(tContent, SWT.BORDER | SWT.SINGLE);
        tStyledText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
                false));
        // getNextRange is called again here. No range is added between the two calls, so the field
        // shows the same number that is stored in mLanguageRange.
        tStyledText.setText(String.valueOf(FLanguageParser.getNextRange()));
        tStyledText.setEditable(false);
        
        tCombo.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent pE) {
                setTranslationTitle(tCombo.getText());
                // A new selection changes only the title. The range is recomputed from the same
                // active languages, so it stays the same.
                tStyledText.setText(String.valueOf(FLanguageParser.getNextRange()));
                setLanguageRange(FLanguageParser.getNextRange());
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent pE) {
            }
        });
        return tArea;
    }

    /**
     * setBlockOnOpen(true) makes open() run its own event loop until the translation window
     * closes. Only after that does super.buttonPressed run, which for OK closes this dialog.
     * Cancel and other buttons go straight to the superclass.
     */
    public void buttonPressed(int pId) {
        if (pId == IDialogConstants.OK_ID) {
            ApplicationWindow tWindow =
                    new FTranslationGui(getShell(), getTranslationTitle(),
                            getLanguageRange(), mParent, true);
            tWindow.setBlockOnOpen(true);
            tWindow.open();
        }
        super.buttonPressed(pId);
    }
    
    public String getTranslationTitle() {
        return mTranslationTitle;
    }
    
    public void setTranslationTitle(String pTitle) {
        mTranslationTitle = pTitle;
    }
    
    public int getLanguageRange() {
        return mLanguageRange;
    }
    
    public void setLanguageRange(int pLanguageRange) {
        mLanguageRange = pLanguageRange;
    }
}
