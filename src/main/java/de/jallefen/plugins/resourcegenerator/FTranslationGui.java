/*
 * Window for editing one language's translations. The left table lists each original ID and text
 * from the shared FFileParser, and the right table lists the derived translated ID and its current
 * text. A click on a translation cell opens an in-place editor. Selection and scrolling in one
 * table are mirrored in the other, because both tables hold the same rows in the same order.
 * Saving checks that no translation is empty, copies the rows into the parser's word map,
 * registers the language token and range, and asks the parent view to reload its languages.
 */
package de.jallefen.plugins.resourcegenerator;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class FTranslationGui extends ApplicationWindow {

    /**
     * Shared parser from FFileParser.getInstance. Both the words to translate and the stored
     * translations are read from it.
     */
    private FFileParser mParser;
    private String mTitle;
    /**
     * Base of this language's IDs. Each original ID's offset above 1000 is added to it.
     */
    private int mLanguageRange;
    private FResourceGeneratorView mParent;
    /**
     * True when the language was just created. It is cleared after the first save, so the language
     * token is appended to the parser only once per window.
     */
    private boolean mNew;
    
    private final static String mTranslationDir = FApp.App.getPath("data") + "resource/translated_languages/";

    public FTranslationGui(Shell pParentShell, String pTitle,
            int pLanguageRange, FResourceGeneratorView pParent, boolean pNew) {
        super(pParentShell);
        mParent = pParent;
        mParser = FFileParser.getInstance();
        mTitle = pTitle;
        mLanguageRange = pLanguageRange;
        mNew = pNew;
    }

    protected Control createContents(Composite pParent) {
        System.out.println(System.getProperty("file.encoding"));
        getShell().setSize(550, 600);
        getShell().setText("Edit >> " + mTitle + " <<");

        // The sash holds the original table on the left and the translation table on the right.
        // The save button goes below it in pParent's one-column grid.
        SashForm tUpperCom = new SashForm(pParent, SWT.HORIZONTAL);

        GridLayout tGridLayout = new GridLayout();

        tGridLayout.marginTop = 5;
        tGridLayout.marginHeight = 0;
        tGridLayout.marginWidth = 0;
        tGridLayout.horizontalSpacing = 3;
        tGridLayout.marginLeft = 5;
        tGridLayout.marginRight = 5;
        tGridLayout.verticalSpacing = 3;
        pParent.setLayout(tGridLayout);
        pParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        tGridLayout = new GridLayout();

        tGridLayout.marginTop = 5;
        tGridLayout.marginHeight = 0;
        tGridLayout.marginWidth = 0;
        tGridLayout.numColumns = 2;
        tGridLayout.horizontalSpacing = 3;
        tGridLayout.marginLeft = 5;
        tGridLayout.marginRight = 5;
        tGridLayout.verticalSpacing = 3;
        tUpperCom.setLayout(tGridLayout);
        tUpperCom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Original File
        // --------------------------------------------------------------------------------

        final Table tOriginalTable = new Table(tUpperCom, SWT.SINGLE
                | SWT.BORDER | SWT.FULL_SELECTION);
        tOriginalTable.setHeaderVisible(true);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        tOriginalTable.setLayoutData(data);
        tOriginalTable.showSelection();

        // Column 0 holds the ID and column 1 the text. The row and save code below use these
        // indices.
        String[] tOriginalHeader = { "ID", "Original text" };
        for (int i = 0; i < tOriginalHeader.length; i++) {
            TableColumn tColumn = new TableColumn(tOriginalTable, SWT.FULL_SELECTION);
            tColumn.setText(tOriginalHeader[i]);
        }

        // Language File
        // --------------------------------------------------------------------------------

        final Table tTranslationTable = new Table(tUpperCom, SWT.SINGLE
                | SWT.BORDER | SWT.FULL_SELECTION);
        tTranslationTable.setHeaderVisible(true);
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        tTranslationTable.setLayoutData(data);
        tTranslationTable.showSelection();

        String[] tTranslationHeader = { "ID", "Translation to " + mTitle };
        for (int i = 0; i < tTranslationHeader.length; i++) {
            TableColumn column = new TableColumn(tTranslationTable, SWT.FULL_SELECTION);
            column.setText(tTranslationHeader[i]);
        }

        // Editable table
        // --------------------------------------------------------------------------------

        final TableEditor tEditor = new TableEditor(tTranslationTable);
        tEditor.horizontalAlignment = SWT.LEFT;
        tEditor.grabHorizontal = true;
        try {
            // Both tables get one row per entry in the same loop, so row i in one matches row i in
            // the other. The selection and save code rely on this.
            for (Map.Entry<?, ? extends String> tEntry : mParser.getWordsToTranslate().entrySet()) {
                String tWords = tEntry.getValue();
                TableItem tOriginagItem = new TableItem(tOriginalTable, SWT.NONE);
                tOriginagItem.setText(1, tWords);
                tOriginagItem.setText(0, (String) tEntry.getKey());
                // The translated ID is derived from the original one. For a key whose text after
                // its first character is 1005, with a range of 3000, tDiff is 5 and the row ID is
                // 3005. A non-numeric rest throws, the catch below prints it, and later entries
                // get no rows.
                int tDiff = Integer.valueOf(tOriginagItem.getText(0)
                        .substring(1)) - 1000;
                final TableItem tTranslationItem = new TableItem(
                        tTranslationTable, SWT.NONE);
                tTranslationItem.setText(0, String.valueOf(
                        (mLanguageRange + tDiff)));
                // A word stored under the derived ID is shown. Otherwise the cell gets the EMPTY
                // placeholder, which checkFields rejects.
                if (mParser.getWords().containsKey(String.valueOf(
                            (mLanguageRange + tDiff)))) {
                    String tLan = (String) mParser.getWords().get(String.valueOf(
                            (mLanguageRange + tDiff)));
                    // The stored string is turned into bytes in the platform default charset, and
                    // those bytes are decoded as UTF-8.
                    tTranslationItem.setText(1, new String(tLan.getBytes(),
                            "UTF-8"));
                } else {
                    tTranslationItem.setText(1, "EMPTY");
                }
                
            }
        } catch (Exception tEx) {
            tEx.printStackTrace();
        }

        // Columns are packed after the rows exist, so their widths fit the content.
        for (int i = 0; i < tOriginalHeader.length; i++) {
            tOriginalTable.getColumn(i).pack();
        }

        for (int i = 0; i < tTranslationHeader.length; i++) {
            tTranslationTable.getColumn(i).pack();
        }
        // EDITABLE TABLE ...........................................

        tTranslationTable.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event pEvent) {
                Rectangle tClientArea = tTranslationTable.getClientArea();
                Point tPt = new Point(pEvent.x, pEvent.y);
                int tIndex = tTranslationTable.getTopIndex();
                while (tIndex < tTranslationTable.getItemCount()) {
                    boolean tVisible = false;
                    final TableItem tItem = tTranslationTable.getItem(tIndex);
                    for (int i = 0; i < tTranslationTable.getColumnCount(); i++) {
                        Rectangle tRect = tItem.getBounds(i);
                        if (tRect.contains(tPt)) {
                            final int tColumn = i;
                            final StyledText tText = new StyledText(tTranslationTable,
                                    SWT.NONE);
                            System.out.println("FontData " + tText.getFont().getFontData());

                            tText.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, true));
                            // Losing focus always commits the edit and removes the editor. Return
                            // commits only a changed text, then falls through to Escape, which
                            // removes the editor without committing; doit=false keeps the key from
                            // also traversing.
                            Listener tTextListener = new Listener() {
                                public void handleEvent(final Event pE) {
                                    switch (pE.type) {
                                    case SWT.FocusOut:
                                        tItem.setText(tColumn, tText.getText());
                                        tText.dispose();
                                        break;
                                    case SWT.Traverse:
                                        switch (pE.detail) {
                                        case SWT.TRAVERSE_RETURN:
                                            if (!tItem.getText(tColumn).equals(tText.getText())) {
                                                
                                                tItem.setText(tColumn, tText.getText());
                                            }                                            
                                            // FALL THROUGH
                                        case SWT.TRAVERSE_ESCAPE:
                                            tText.dispose();
                                            pE.doit = false;
                                          break;
                                        }
                                        break;
                                    }
                                }

                            };
                            // The ID column is not editable
                            if (tColumn != 0) {
                                tText.addListener(SWT.FocusOut, tTextListener);
                                tText.addListener(SWT.Traverse, tTextListener);
                                tEditor.setEditor(tText, tItem, i);
                                tText.setText(tItem.getText(i));
                                tText.selectAll();
                                tText.setFocus();
                            }
                            // Only one cell can be hit, so the search ends here.
                            return;
                        }
                        if (!tVisible && tRect.intersects(tClientArea)) {
                            tVisible = true;
                        }
                    }
                    if (!tVisible) {
                        return;
                    }
                    tIndex++;
                }
            }
        });
        
        Button tSaveTranslation = new Button(pParent, SWT.PUSH);
        tSaveTranslation.setText("Save Translation");

        // One listener serves both tables and the button, and branches on the widget that fired
        // the event.
        Listener tListener = new Listener() {
            public void handleEvent(Event pEvent) {
                Widget tComp = pEvent.widget;
                if (tComp == tOriginalTable) {
                    int tSel = tOriginalTable.getSelectionIndex();
                    // Selecting by index works because the rows are aligned. An index of -1 skips
                    // showItem.
                    tTranslationTable.select(tSel);
                    if (tSel != -1) {
                        tTranslationTable.showItem(tOriginalTable.getItem(tSel));
                    }
                    pEvent.doit = true;
                    // On MeasureItem events this sets each row to 20 pixels high. Both tables get
                    // the same height, so their rows line up side by side.
                    pEvent.height = 20;
                    updateScroll(tOriginalTable, tTranslationTable);
                } 
                // The same mirroring in the other direction, from the translation table to the
                // original.
                if (tComp == tTranslationTable) {
                    int tSel = tTranslationTable.getSelectionIndex();
                    tOriginalTable.select(tSel);  
                    if (tSel != -1) {
                        if (tTranslationTable.getItem(tSel).getText(1) == null) {
                            tTranslationTable.getItem(tSel).setText("Add translation for " + tOriginalTable.getItem(tSel).getText(1));
                        }
                        tOriginalTable.showItem(tTranslationTable.getItem(tSel));
                    }
                    pEvent.doit = true;
                    pEvent.height = 20;
                    updateScroll(tTranslationTable, tOriginalTable);
                }
                if (tComp == tSaveTranslation) {
                    saveTranslation(tOriginalTable, tTranslationTable);
                }
            }
        };

        // Listening for MeasureItem is what makes the row height set in the listener take effect.
        tOriginalTable.addListener(SWT.Selection, tListener);
        tOriginalTable.addListener(SWT.MeasureItem, tListener);

        tTranslationTable.addListener(SWT.Selection, tListener);
        tTranslationTable.addListener(SWT.MeasureItem, tListener);

        tSaveTranslation.addListener(SWT.Selection, tListener);

        return super.createContents(pParent);
    }

    /**
     * Shows an error for the first untranslated entry.
     * 
     * @param pTranslationTable
     *        the table holding the translations
     * @return True if every entry is translated, otherwise false.
     */
    private boolean checkFields(Table pTranslationTable) {
        // Empty, null and the EMPTY placeholder all count as untranslated. The loop stops at the
        // first such row, so each failed save shows one error dialog.
        for (TableItem tItem : pTranslationTable.getItems()) {
            if ("".equals(tItem.getText(1)) || tItem.getText(1) == null
                    || "EMPTY".equals(tItem.getText(1))) {
                MessageDialog.openError(getShell(), "Translation Error",
                        "The translation for the ID \"" + tItem.getText(0) + '"' + " is empty.\n" +
                        "Please translate");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Stores the translations in the parser and registers the language.
     * 
     * @param pOriginalTable
     *        the table holding the original texts
     * @param pTranslationTable
     *        the table holding the translations
     * @return The saved translations, or null if an entry is empty.
     */
    public Map<String, String> saveTranslation(Table pOriginalTable,
            Table pTranslationTable) {
        if (checkFields(pTranslationTable)) {
            Map<String, String> tTranslation = new HashMap<String, String>();
            // Rows are counted in the original table but read from the translation table, which
            // holds the same number of rows. Keys are the derived IDs from column 0.
            for (int i = 0; i < pOriginalTable.getItems().length; i++) {
                tTranslation.put(pTranslationTable.getItem(i).getText(0),
                        pTranslationTable.getItem(i).getText(1));
            }
            mParser.getWords().putAll(tTranslation);
            // The ISO code is the first two letters of the title, upper-cased. A title of Deutsch
            // with range 3000 gives the token [DE,Deutsch,3000], the bracket form that
            // FLanguageParser.parseLanguages reads. A title shorter than two characters throws
            // here.
            String tIso = new String(mTitle.substring(0, 2)).toUpperCase();
            String tLanguageToken = new String("[" + tIso + "," + mTitle + ","
                    + mLanguageRange + "]");
            FLanguage tLan = new FLanguage(tLanguageToken);
            if (mNew) {
                mParser.getLangeuages().append(tLanguageToken);
                mNew = false;
            }
            // Entry 0002 holds the whole bracketed languages string. It is removed through the
            // parent's generator parser and then written back into the shared parser with the
            // updated list.
            mParent.getGenerator().getParser().getWords().remove("0002");
            // Putting the range into the active map lets the next getNextRange call count it.
            FLanguageParser.getActiveLanguages().put(tLan, mLanguageRange);
            mParser.getWords().put("0002", mParser.getLangeuages().toString());            
            
            // The parent rebuilds its language list from the updated parser state.
            mParent.loadLanguages();
            
            return tTranslation;
        }
        // Null tells the caller that validation failed and nothing was stored.
        return null;
    }

    /**
     * Scrolls the other table to the top index of the given table.
     * 
     * @param pTable
     *        the table to follow
     * @param pOtheTable
     *        the table to scroll
     */
    private void updateScroll(final Table pTable, final Table pOtheTable) {
        ((FSwtApp) FApp.App).getDisplay()
                .asyncExec(new Runnable() {
                    // Deferred with asyncExec so it runs after the current event handler returns,
                    // once the source table's own scrolling has taken effect. An exception, for
                    // example from a disposed table, is printed and dropped.
                    public void run() {
                        try {
                            pOtheTable.setTopIndex(pTable.getTopIndex());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
