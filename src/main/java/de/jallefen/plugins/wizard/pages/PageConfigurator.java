/*
 * Builds a wizard page with a navigation tree on the left and a settings form on the right. The
 * right-hand form is rebuilt each time a tree node is selected, chosen by the node's label. Each
 * form reads its starting values from StorageObject maps, where the string "false" means unset,
 * and writes changes back through StorageObject calls as widgets change. On next, all maps are
 * merged and substituted into a text template, and the result is stored in wizardData under
 * "EditedTemplate" before a FileProcessor is started. canFinish runs that step again and, if a
 * file name was recorded, shows a bar through SendCommands.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.wizard.tree.WizardTreeNode;
import de.jallefen.plugins.wizard.tree.WizardTreeRegistry;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.HtmlStyledText;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Widget state lives in the SWT controls and in StorageObject, not in this page's fields; the
 * static form builders depend only on the parent composite they are given.
 */
public class PageConfigurator extends BaseWizardPage {

    /**
     * Source of the tree shown on the left; getStructure is called once in the constructor and
     * again when the viewer input is set.
     */
    private final WizardTreeRegistry mRegistry;
    /**
     * Written to only in preProcessingLogic, after the template has been resolved.
     */
    FLogger mLogger = FLoggerFactory.getLogger(getClass());
    static int[] position = { 0, -2 };
    /**
     * Node most recently selected in the tree; both tree selection listeners assign it before
     * doing their own work.
     */
    WizardTreeNode mNode;
    /**
     * System color index used to paint placeholder text in the APN and TCP fields, so a field
     * showing its example text can be told apart from real input.
     */
    static int sExampleColor = SWT.COLOR_DARK_GRAY;
    FileReader mFileReader = null;
    String mHolder = "";

    /**
     * Page and wizard JSON go to the base page; wizardData is later cast to ObjectNode and written
     * to in preProcessingLogic and canFinish.
     */
    public PageConfigurator(JsonNode pPageData, JsonNode pWizardData) {
        super(pPageData, pWizardData);

        
        mRegistry = new WizardTreeRegistry();

        // The returned structure is not kept here; createSampleData asks the registry for it again
        // when the tree input is set.
        mRegistry.getStructure();
    }

    @Override
    public void createControls(Composite pParent) {
        // The base class sets up the page first; the content pane filled below is fetched from it
        // afterwards.
        super.createControls(pParent);

        // This layout is for the entire page after the title bar and image
        GridLayout tMainGridLayout = new GridLayout(1, false);
        // Zero margins let the sash form run to the edges of the content pane, with 15 pixels
        // between rows.
        tMainGridLayout.marginHeight = 0;
        tMainGridLayout.marginWidth = 0;
        tMainGridLayout.verticalSpacing = 15;

        GridData tMainGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        // Moves the content down
        tMainGridData.verticalIndent = 20;

        // Retrieves the content pane
        Composite tMainContainer = getmContentPane();
        tMainContainer.setLayout(tMainGridLayout);
        tMainContainer.setLayoutData(tMainGridData);
        // Horizontal sash with exactly two children, the tree container and the detail container,
        // sized 25 to 75 by setWeights further down.
        SashForm tSashForm = new SashForm(tMainContainer, SWT.HORIZONTAL);
        tSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite tContainer1 = new Composite(tSashForm, SWT.NONE);
        tContainer1.setLayout(new GridLayout());
        tContainer1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tContainer1.setBackground(FColors.WHITE);

        // Inner class for CONTENT
        class MyContentProvider implements ITreeContentProvider {
            @Override
            public Object[] getElements(Object inputElement) {
                if (inputElement instanceof WizardTreeNode) {
                    return ((WizardTreeNode) inputElement).getChildren().toArray();
                }
                return new Object[0];
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (parentElement instanceof WizardTreeNode) {
                    return ((WizardTreeNode) parentElement).getChildren().toArray();
                }
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                if (element instanceof WizardTreeNode) {
                    return ((WizardTreeNode) element).getParent();
                }
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                if (element instanceof WizardTreeNode) {
                    // An expand arrow is shown only for nodes with at least one child; leaves
                    // return false here.
                    return !((WizardTreeNode) element).getChildren().isEmpty();
                }
                return false;
            }

        }

        // SWT.NULL is style 0, so the tree gets only default styling.
        TreeViewer tTreeViewer = new TreeViewer(tContainer1, SWT.NULL);
        Tree tTreeViewerGetter = tTreeViewer.getTree();
        tTreeViewerGetter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // These two lines are the meat
        tTreeViewer.setContentProvider(new MyContentProvider());
        // A plain LabelProvider shows each node by its toString result.
        tTreeViewer.setLabelProvider(new LabelProvider());

        // This provides the input for the tree
        tTreeViewer.setInput(createSampleData());
        // This uses the nodes
        tTreeViewerGetter.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                // Events without an item or whose item data is not a WizardTreeNode are ignored,
                // which keeps the cast below from failing.
                if (pSelectionEvent == null || pSelectionEvent.item == null
                        || !(pSelectionEvent.item.getData() instanceof WizardTreeNode)) {
                    return;
                }
                mNode = (WizardTreeNode) pSelectionEvent.item.getData();
                // The pane returned by the node is not used here; the right-hand panel is built by
                // the second listener instead.
                mNode.getPane();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent pSelectionEvent) {

            }
        });
       
        /** Second Container (right side panel) */
        Composite tContainer2;

        // Right-hand panel; every child it has is disposed and replaced each time a node is
        // selected.
        tContainer2 = new Composite(tSashForm, SWT.NONE);

        GridLayout tGridLayout = new GridLayout();
        tGridLayout.numColumns = 1; 
        tContainer2.setLayout(tGridLayout);

        tContainer2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tContainer2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // One-element arrays let the anonymous selection listener assign composites, since local
        // variables it captures must be effectively final.
        final Composite[] containerCon = { null };
        final Composite[] containerAPN = { null };
        final Composite[] containerTCP = { null };
        final Composite[] containerPerception = { null };
        final Composite[] containerPM = { null };
        final Composite[] containerPS = { null };
        final Composite[] containerEP = { null };

        // Initial content of the right panel, shown until the first node is selected, when it is
        // disposed along with the other starting children.
        HtmlStyledText tTreeViewerDetails = new HtmlStyledText(tContainer2, SWT.NONE);
        tTreeViewerDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        tTreeViewerDetails.setHtmlText("Welcome to Configurator");

        
        HtmlStyledText tTreeViewerDetailsLoad = new HtmlStyledText(tContainer2, SWT.NONE);
        tTreeViewerDetailsLoad.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        tTreeViewerDetailsLoad.setHtmlText("");



        // Adds a hidden, empty HtmlStyledText to the panel; the returned widget is not kept.
        getHtmlStyledText(tContainer2);

        // Adds a hidden, empty Text to the panel; as with the line above, the returned widget is
        // not kept.
        getText(tContainer2);


        
        // Same Tree object as tTreeViewerGetter, since both come from getTree on the same viewer.
        Tree tTreeMain = tTreeViewer.getTree();

        tTreeMain.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent pSelectionEvent) {
                if (pSelectionEvent == null || pSelectionEvent.item == null
                        || !(pSelectionEvent.item.getData() instanceof WizardTreeNode)) {
                    return;
                }

                // Updated again here because this listener relies on mNode for the label checks
                // below.
                mNode = (WizardTreeNode) pSelectionEvent.item.getData();

                // Clears the panel so only the newly chosen form is shown; without this each
                // selection would add another form below the old ones. getChildren returns an
                // array, so disposing while looping does not disturb the iteration.
                for (Control child : tContainer2.getChildren()) {
                    child.dispose();
                }


                // Labels must match exactly and each check is separate; a label that matches none
                // of them, such as "Node2 2.1", leaves the panel empty after the disposal above.
                // For example, selecting a node labelled "Node2 1.2" builds only the TCP server
                // form.
                if("Node2 1".equals(mNode.getLabel2())){
                    containerCon[0] = connectivity(tContainer2);
                }
                if("Node2 1.1".equals(mNode.getLabel2())){
                    containerAPN[0] = APNsetup(tContainer2);
                }
                if("Node2 1.2".equals(mNode.getLabel2())){
                    containerTCP[0] = tcpServerSetup(tContainer2);
                }
                if("Node2 1.3".equals(mNode.getLabel2())){
                    containerPerception[0] = perceptionsetup(tContainer2);
                }
                if ("Node2 2".equals(mNode.getLabel2())) {
                    containerPM[0] = powerMode(tContainer2);
                }
                if ("Node2 2.2".equals(mNode.getLabel2())) {
                    containerPS[0] = powerSetup(tContainer2);
                }
                if ("Node2 2.3".equals(mNode.getLabel2())) {
                    containerEP[0] = extraPower(tContainer2);
                }
                

                // Lays out the panel and all its descendants again so the newly created widgets
                // get sizes and positions.
                tContainer2.layout(true, true);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent tSelectionEvent) {
            }
        });

        // The tree gets 25 parts and the detail panel 75 parts of the sash width, so the tree
        // takes a quarter.
        tSashForm.setWeights(25, 75);

        tSashForm.addListener(SWT.Selection, event -> {
        });
    }


    /**
     * Builds an empty Text that starts hidden, filling the panel width.
     */
    private static Text getText(Composite pContainer2) {
        // Create a Text widget
        Text tUserInput = new Text(pContainer2, SWT.BORDER);
        tUserInput.setVisible(false);
        // Set layout data for the Text widget
        tUserInput.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        tUserInput.setText("");
        return tUserInput;
    }

    /**
     * Builds an empty HtmlStyledText that starts hidden, filling the panel width.
     */
    private static HtmlStyledText getHtmlStyledText(Composite pContainer2) {
        HtmlStyledText tNetworks = new HtmlStyledText(pContainer2, SWT.NONE);
        tNetworks.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        tNetworks.setHtmlText("");
        tNetworks.setVisible(false);

        return tNetworks;
    }

    /** Container for Connectivity Node */
    public static Composite connectivity(Composite pContainer2) {
        Composite tContainerCon = new Composite(pContainer2, SWT.NONE);

        GridLayout tGridLayoutCon = new GridLayout(2, false);
        tGridLayoutCon.verticalSpacing = 20;

        tContainerCon.setLayout(tGridLayoutCon);
        tContainerCon.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Label tConLabel = new Label(tContainerCon, SWT.WRAP);
        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        tGridData.widthHint = 200;
        tConLabel.setLayoutData(tGridData);
        tConLabel.setText(
                "Welcome to Connectivity \n \nThis allows you to setup different connections available based on the device under setup. The APN allows you to manually configure the access point name (APN) according to your service provider. TCP Server as well as Percepxion can also be personalized.");

        return tContainerCon;
    }

    /**
     * Returns true when the input has any character other than ASCII letters, digits, dot or
     * underscore. For example "data.641_003" gives false, while "data-1" or "data 1" gives true.
     * An empty string matches the pattern and gives false.
     */
    private static boolean containsSpecialCharacter(String pInput) {
        String tAllowedCharactersRegex = "^[a-zA-Z0-9._]*$";
        return !pInput.matches(tAllowedCharactersRegex);
    }

    private static boolean isValidInput(String pInput) {
        // Split the input string by comma to separate IP/DNS and port
        String[] tParts = pInput.split(",");

        // Ensure both IP/DNS and port are present
        if (tParts.length != 2) {
            return false;
        }

        // Extract IP/DNS and port from the parts
        String tIPorDns = tParts[0].trim();
        String tPort = tParts[1].trim();

        // Validate IP/DNS
        if (!isValidIpOrDns(tIPorDns)) {
            return false;
        }

        // Validate port
        if (!isValidPort(tPort)) {
            return false;
        }

        return true;
    }

    private static boolean isValidIpOrDns(String pIPorDns) {
        if (pIPorDns.isEmpty()) {
            return false; // IP/DNS cannot be empty
        }

        // Check if IP/DNS matches DNS format or IP address format
        if (pIPorDns.matches("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$")) {
            // IP address format
            String[] tParts = pIPorDns.split("\\.");
            for (String tPart : tParts) {
                int tValue = Integer.parseInt(tPart);
                if (tValue < 0 || tValue > 255) {
                    return false;
                }
            }
            return true;
        } else if (pIPorDns.matches("^[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?)+$")) {
            // DNS host name format
            return true;
        }

        // If it's neither IP address nor DNS format, return false
        return false;
    }

    /**
     * Port must parse as an int between 10 and 65535 inclusive. For example "8080" passes, while
     * "9", "70000" and "abc" fail, the last through the NumberFormatException.
     */
    private static boolean isValidPort(String pPort) {
        // Validate port number
        try {
            int tPportNumber = Integer.parseInt(pPort);
            return tPportNumber >= 10 && tPportNumber <= 65535;
        } catch (NumberFormatException e) {
            // Port is not a valid integer
            return false;
        }
    }

    /** Container for APN setup Label, Text and Spinner */
    public static Composite APNsetup(Composite pContainer2) {
        Composite tContainerAPN = new Composite(pContainer2, SWT.NONE);

        GridLayout tGgridLayoutAPN = new GridLayout(2, true);
        tGgridLayoutAPN.verticalSpacing = 20;
        // The 150-pixel right margin keeps the two equal columns from stretching across the whole
        // panel.
        tGgridLayoutAPN.marginRight = 150;
        tGgridLayoutAPN.marginLeft = 0;
        tContainerAPN.setLayout(tGgridLayoutAPN);
        tContainerAPN.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        PageConfigurator.gprsauto(tContainerAPN);
        PageConfigurator.networks(tContainerAPN);
        PageConfigurator.mno(tContainerAPN);
        PageConfigurator.apn(tContainerAPN);

       
        return tContainerAPN;
    }


    /**
     * Row for GPRS autostart: a read-only combo whose starting text is the stored "GPRSAutostart"
     * value, or empty when the stored value is "false".
     */
    private static void gprsauto(Composite pContainerAPN) {
        Label tLabel2 = new Label(pContainerAPN, SWT.NONE); 
        
        tLabel2.setText("GPRS Autostart"); 
        tLabel2.setToolTipText("Modifies the behaviour of the GPRS connection on startup of the device"); 
        GridData tLabelGrid2 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGrid2.horizontalSpan = 1; 
        tLabel2.setLayoutData(tLabelGrid2);

        // Create the combo box after the label
        Combo tCombo = new Combo(pContainerAPN, SWT.READ_ONLY);
        tCombo.setItems("0 disabled", "1 enabled");

        String tGetTextComb = (String) StorageObject.dictAPNsetupMap().get("GPRSAutostart");
        tCombo.setText(!Objects.equals(tGetTextComb, "false") ? tGetTextComb : "");

        // Calculate position and set combo box bounds
        Rectangle tClientArea = pContainerAPN.getClientArea();
        // The grid layout sets its own bounds when the container is laid out, so these bounds hold
        // only until then.
        tCombo.setBounds(tClientArea.x, tClientArea.y, 200, 200); // Adjust bounds as needed

        // Configure grid data for the combo box
        GridData tLabelGridc2 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridc2.horizontalSpan = 1;
        tCombo.setLayoutData(tLabelGridc2);

        // Add selection listener to handle combo box selection
        tCombo.addSelectionListener(new SelectionAdapter() {
            // Each selection passes the combo's current text under the "GPRSAutostart" key;
            // nothing is written until the user picks an item.
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Retrieve the selected value from the combo box
                StorageObject.getAPNsetupNode("GPRSAutostart", tCombo.getText());
            }
        });
    }

    /**
     * Row for the network type: same pattern as gprsauto, stored under "Network".
     */
    private static void networks(Composite pContainerAPN) {
        // Create a label
        Label tNetworks = new Label(pContainerAPN, SWT.NONE);
        tNetworks.setText("Network");
        tNetworks.setToolTipText("Determines which generation of mobile network to be used");
        GridData tLabelGridnetworks = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridnetworks.horizontalSpan = 1; 
        tNetworks.setLayoutData(tLabelGridnetworks);

        // Create the combo box after the label
        Combo tNetworksCombo = new Combo(pContainerAPN, SWT.READ_ONLY);
        tNetworksCombo.setItems("AUTO", "UMTS", "LTE", "DUAL_GSM", "DUAL_UMTS", "DUAL_LTE", "TRI_LTE");

        String tGetTextComb = (String) StorageObject.dictAPNsetupMap().get("Network");
        tNetworksCombo.setText(!Objects.equals(tGetTextComb, "false") ? tGetTextComb : "");

        // Calculate position and set combo box bounds
        Rectangle tClientAreanetworks = pContainerAPN.getClientArea();
        tNetworksCombo.setBounds(tClientAreanetworks.x, tClientAreanetworks.y, 200, 200); // Adjust bounds as needed

        // Configure grid data for the combo box
        GridData tLabelGridnc = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridnc.horizontalSpan = 1;
        tNetworksCombo.setLayoutData(tLabelGridnc);

        // Add selection listener to handle combo box selection
        tNetworksCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Retrieve the selected value from the combo box
                StorageObject.getAPNsetupNode("Network", tNetworksCombo.getText());
            }
        });
    }

    /**
     * Row for the mobile network operator: same pattern as gprsauto, with a fixed item list,
     * stored under "MNO".
     */
    private static void mno(Composite pContainerAPN) {

        Label tMobileNetworkOperator = new Label(pContainerAPN, SWT.NONE);
        
        tMobileNetworkOperator.setText("Mobile-Network-Operator"); 
        tMobileNetworkOperator.setToolTipText("Provides a list of network operators"); 
        GridData tLabelGridmno = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridmno.horizontalSpan = 1; 
        tMobileNetworkOperator.setLayoutData(tLabelGridmno);

        // Create the combo box after the label
        Combo tMNOCombo = new Combo(pContainerAPN, SWT.READ_ONLY);
        tMNOCombo.setItems("AT&T", "Verizon", "Telstra", "T-Mobile US", "China Telecom", "Sprint", "Vodafone", "NTT DoCoM", "Telus", "SoftBank", "Deutsche Telekom", "US Cellular", "SKT", "Europe");

        String tGetTextComb = (String) StorageObject.dictAPNsetupMap().get("MNO");
        tMNOCombo.setText(!Objects.equals(tGetTextComb, "false") ? tGetTextComb : "");

        // Calculate position and set combo box bounds
        Rectangle tClientAreamno = pContainerAPN.getClientArea();
        tMNOCombo.setBounds(tClientAreamno.x, tClientAreamno.y, 200, 200); // Adjust bounds as needed

        // Configure grid data for the combo box
        GridData tLabelGridc3 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridc3.horizontalSpan = 1;
        tMNOCombo.setLayoutData(tLabelGridc3);

        // Add selection listener to handle combo box selection
        tMNOCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Retrieve the selected value from the combo box
                StorageObject.getAPNsetupNode("MNO", tMNOCombo.getText());
            }
        });
    }

    /**
     * APN text row with placeholder handling. The stored "APN" value is shown, or the example text
     * in the placeholder color when the stored value is "false".
     */
    private static void apn(Composite pContainerAPN) {
        Label tLabel1 = new Label(pContainerAPN, SWT.NONE); 
        
        tLabel1.setText("APN"); 
        tLabel1.setToolTipText("APN allows you to manually configure the access point name (APN) according \nto your service provider"); 
        GridData tLabelGrid = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGrid.horizontalSpan = 1; 
        tLabel1.setLayoutData(tLabelGrid);
        Text tTextAPN = new Text(pContainerAPN, SWT.BORDER);

        GridData tLabelGridt2 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridt2.horizontalSpan = 1;
        tTextAPN.setLayoutData(tLabelGridt2);
        String tGetTextAPN = (String) StorageObject.dictAPNsetupMap().get("APN");
        tTextAPN.setText(!Objects.equals(tGetTextAPN, "false") ? tGetTextAPN : "Example: data641003");

        // Color is chosen by comparing the text with the example string, so a stored value equal
        // to that string is also painted as a placeholder.
        tTextAPN.setForeground(Objects.equals(tTextAPN.getText(), "Example: data641003") ? Display.getCurrent().getSystemColor(sExampleColor) : Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        // focusGained removes the placeholder only when it is still showing, so real input is
        // never cleared. focusLost restores the placeholder for empty input; otherwise it
        // validates the text.
        tTextAPN.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Clear the text and revert the text color to its original state
                if (tTextAPN.getText().equals("Example: data641003")) {
                    tTextAPN.setText("");
                    tTextAPN.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Restore the default text and color when focus is lost
                if (tTextAPN.getText().isEmpty()) {
                    tTextAPN.setText("Example: data641003");
                    tTextAPN.setForeground(Display.getCurrent().getSystemColor(sExampleColor));
                } else {
                    // Unlike the TCP fields, the APN text is not trimmed, so leading or trailing
                    // spaces make containsSpecialCharacter return true and trigger the error box.
                    String tInput = tTextAPN.getText();

                    // On invalid input only the error box is shown: nothing is written, and the
                    // typed text stays in the field.
                    if (containsSpecialCharacter(tInput)) {
                        MessageBox tMessageBox = new MessageBox(pContainerAPN.getShell(), SWT.ICON_ERROR);
                        tMessageBox.setText("Error");
                        tMessageBox.setMessage("Error: Special characters are not allowed in the APN.");
                        tMessageBox.open();
                    } else {
                        StorageObject.getAPNsetupNode("APN", tInput);
                    }
                }
            }
        });
    }

    /** Container for TCP Server Setup */
	public static Composite tcpServerSetup(Composite pContainer2) {
		Composite tContainerTCP = new Composite(pContainer2, SWT.NONE);

		GridLayout tGridLayoutTCP = new GridLayout(2, false);
        tGridLayoutTCP.verticalSpacing = 20;
        tGridLayoutTCP.marginRight = 150;
		tContainerTCP.setLayout(tGridLayoutTCP);
		tContainerTCP.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label tFirstTCP = new Label(tContainerTCP, SWT.NONE);
        
        tFirstTCP.setText("TCP Client 1"); 
        tFirstTCP.setToolTipText("Uses the TCP Server IP or DNS inputted to establish a connection. \nEnsure to type in the IP and Port as show in the \nexample: 192.0.0.1,8080"); 
        Text tTextFirstTCP = new Text(tContainerTCP, SWT.BORDER);
       
        GridData tLabelGridt2 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridt2.horizontalSpan = 1;
        tTextFirstTCP.setLayoutData(tLabelGridt2);
        String tGetTextFirstTCP = (String) StorageObject.dictgetTCPNode().get("firstTCPserverIP_DNS,PORT");
        // A stored "false" shows the format placeholder instead of a value; the next line paints
        // it in the placeholder color.
        tTextFirstTCP.setText(!Objects.equals(tGetTextFirstTCP,"false") ? tGetTextFirstTCP : "<first TCP server IP or DNS>,<PORT>");

        tTextFirstTCP.setForeground(Objects.equals(tTextFirstTCP.getText(), "<first TCP server IP or DNS>,<PORT>") ? Display.getCurrent().getSystemColor(sExampleColor) : Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        GridData tGridT1 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tGridT1.horizontalSpan = 1;
        tFirstTCP.setLayoutData(tGridT1);

        tTextFirstTCP.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Clear the text and revert the text color to its original state
                if (tTextFirstTCP.getText().equals("<first TCP server IP or DNS>,<PORT>")) {
                    tTextFirstTCP.setText("");
                    tTextFirstTCP.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Restore the default text and color when focus is lost
                if (tTextFirstTCP.getText().isEmpty()) {
                    tTextFirstTCP.setText("<first TCP server IP or DNS>,<PORT>");
                    tTextFirstTCP.setForeground(Display.getCurrent().getSystemColor(sExampleColor));
                } else {
                    // Trimmed here, and isValidInput also trims each part, so " example.com , 8080
                    // " passes validation.
                    String tInput = tTextFirstTCP.getText().trim(); // Trim input

                    if (isValidInput(tInput)) {
                        StorageObject.getTCPNode("firstTCPserverIP_DNS,PORT", "1," + tInput);
                    } else {
                        // Invalid input only opens an error box; nothing is written for that key.
                        MessageBox tMessageBox = new MessageBox(tContainerTCP.getShell(), SWT.ICON_ERROR);
                        tMessageBox.setText("Error");
                        tMessageBox.setMessage("Invalid TCP Client 1 input. Please use the format IP/DNS,PORT");
                        tMessageBox.open();
                    }
                }
            }
        });

    
        // Second server field; it follows the same placeholder, validation and "1," prefix rules
        // as the first, under the key "mainTCPserverIP_DNS,PORT".
        Label tLabelMainTCP = new Label(tContainerTCP, SWT.NONE);
        tLabelMainTCP.setText("TCP Client 2"); 
        tLabelMainTCP.setToolTipText("Uses the TCP Server IP or DNS inputted to establish a connection. \nEnsure to type in the IP and Port as show in the \nexample: 192.0.0.1,8080"); 
        Text tTextMainTCP = new Text(tContainerTCP, SWT.BORDER);

        GridData tLabelGridt22 = new GridData(SWT.FILL, SWT.FILL, false, false);
        tLabelGridt2.horizontalSpan = 1;
        tTextMainTCP.setLayoutData(tLabelGridt22);
        String tGetTextMainTCP = (String) StorageObject.dictgetTCPNode().get("mainTCPserverIP_DNS,PORT");
        tTextMainTCP.setText(!Objects.equals(tGetTextMainTCP,"false") ? tGetTextMainTCP : "<main TCP server IP or DNS>,<PORT>");

        tTextMainTCP.setForeground(Objects.equals(tTextMainTCP.getText(), "<main TCP server IP or DNS>,<PORT>") ? Display.getCurrent().getSystemColor(sExampleColor) : Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        tTextMainTCP.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Clear the text and revert the text color to its original state
                if (tTextMainTCP.getText().equals("<main TCP server IP or DNS>,<PORT>")) {
                    tTextMainTCP.setText("");
                    tTextMainTCP.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Restore the default text and color when focus is lost
                if (tTextMainTCP.getText().isEmpty()) {
                    tTextMainTCP.setText("<main TCP server IP or DNS>,<PORT>");
                    tTextMainTCP.setForeground(Display.getCurrent().getSystemColor(sExampleColor));
                } else {
                    String tInput2 = tTextMainTCP.getText().trim(); // Trim input

                    if (isValidInput(tInput2)) {
                        StorageObject.getTCPNode("mainTCPserverIP_DNS,PORT", "1," + tInput2);
                    } else {
                        MessageBox tMessageBox = new MessageBox(tContainerTCP.getShell(), SWT.ICON_ERROR);
                        tMessageBox.setText("Error");
                        tMessageBox.setMessage("Invalid TCP Client 2 input. Please use the format IP/DNS,PORT");
                        tMessageBox.open();
                    }
                }
            }
        });

		// Checkbox that starts checked whenever the stored "Send_Mode_1" value is anything other
		// than "false", including a missing entry.
		Button tSendmode1 = new Button(tContainerTCP, SWT.CHECK);
		tSendmode1.setText("Send Mode 1");
        String tGetMode1Select = (String) StorageObject.dictgetTCPNode().get("Send_Mode_1");
        tSendmode1.setSelection(!Objects.equals(tGetMode1Select,"false"));
		tSendmode1.setBackground(pContainer2.getBackground());
        tSendmode1.setToolTipText("Sends TCP message of Client Server 1. After a system restart the TCP messages in the\n non-volatile buffer will only be lost if the device configuration is set to TCP.CLIENT.SENDMODE=0.\nTo retain these messages in the non-volatile buffer you have to set the device configuration to\nTCP.CLIENT.SENDMODE=2. Note both modes can't be set to 2");

		// Spinner bounded to the values 0, 1 and 2, moving one step per arrow press.
		Spinner tSpinnersendmode1 = new Spinner(tContainerTCP, SWT.BORDER);
		tSpinnersendmode1.setMinimum(0);
		tSpinnersendmode1.setMaximum(2);
		tSpinnersendmode1.setIncrement(1);

		Rectangle tClientAreasm = tContainerTCP.getClientArea();

        // As with the combo bounds, the grid layout sets the position again when the container is
        // laid out.
        tSpinnersendmode1.setLocation(tClientAreasm.x, tClientAreasm.y);

        String tGetMode1Value = (String) StorageObject.dictgetTCPNode().get("Send_Mode_1_Value"); 
        // The spinner starts at the stored "Send_Mode_1_Value", parsed as an int, whenever the
        // "Send_Mode_1" entry is not "false"; otherwise it starts at 0.
        tSpinnersendmode1.setSelection(!Objects.equals(tGetMode1Select,"false") ? Integer.parseInt(tGetMode1Value) : 0);

        // The value is written only while the checkbox is checked; otherwise "false" is written,
        // so an unchecked mode never carries a number.
        tSpinnersendmode1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                if (tSendmode1.getSelection()) {
                    StorageObject.getTCPNode("Send_Mode_1_Value", String.valueOf(tSpinnersendmode1.getSelection()));

                } else {
                    StorageObject.getTCPNode("Send_Mode_1_Value", String.valueOf(false));
                }
			}
		});

        // Writes the checkbox state as "true" or "false" and then writes the value key to match.
        // For example, checking the box while the spinner shows 2 writes "true" and then "2";
        // unchecking it writes "false" to both keys.
        tSendmode1.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getTCPNode("Send_Mode_1", String.valueOf(tSendmode1.getSelection()));
                if (tSendmode1.getSelection()) {
                    StorageObject.getTCPNode("Send_Mode_1_Value", String.valueOf(tSpinnersendmode1.getSelection()));
                } else {
                    StorageObject.getTCPNode("Send_Mode_1_Value", String.valueOf(false));
                }
            }
        });
    
		// Second send mode, built with the same pattern as the first.
		Button tSendmode2 = new Button(tContainerTCP, SWT.CHECK);
		tSendmode2.setText("Send Mode 2");
		tSendmode2.setBackground(pContainer2.getBackground());
        String tGetMode2Select = (String) StorageObject.dictgetTCPNode().get("Send_Mode_2");
        tSendmode2.setSelection(!Objects.equals(tGetMode2Select,"false"));
        tSendmode2.setToolTipText("Sends TCP message of Client Server 2. After a system restart the TCP messages in the \nnon-volatile buffer will only be lost if the device configuration is set to TCP.CLIENT.SENDMODE=0.\nTo retain these"
                + "messages in the non-volatile buffer you have to set the device configuration to\nTCP.CLIENT.SENDMODE=2. Note both modes can't be set to 2");

		Spinner tSpinnersendmode2 = new Spinner(tContainerTCP, SWT.BORDER);
		tSpinnersendmode2.setMinimum(0);
		tSpinnersendmode2.setMaximum(2);
		// Bounds 0 to 2 with a step of 2, so the arrows move straight between 0 and 2.
		tSpinnersendmode2.setIncrement(2);

        String tGetMode2Value = (String) StorageObject.dictgetTCPNode().get("Send_Mode_2_Value"); 
        // Unlike send mode 1, the starting value depends on the value key itself: "false" gives 0,
        // and anything else is parsed as an int.
        tSpinnersendmode2.setSelection(!Objects.equals(tGetMode2Value,"false") ? Integer.parseInt(tGetMode2Value) : 0);

		Rectangle tClientAreasm2 = tContainerTCP.getClientArea();
        tSpinnersendmode2.setLocation(tClientAreasm2.x, tClientAreasm2.y);

        tSpinnersendmode2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
                if (tSendmode2.getSelection()) {
                    StorageObject.getTCPNode("Send_Mode_2_Value", String.valueOf(tSpinnersendmode2.getSelection()));

                } else {
                    StorageObject.getTCPNode("Send_Mode_2_Value", String.valueOf(false));
                }
			}
		});

		tSendmode2.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getTCPNode("Send_Mode_2", String.valueOf(tSendmode2.getSelection()));
                if (tSendmode2.getSelection()) {
                    StorageObject.getTCPNode("Send_Mode_2_Value", String.valueOf(tSpinnersendmode2.getSelection()));
                } else {
                    StorageObject.getTCPNode("Send_Mode_2_Value", String.valueOf(false));
                }
            }
		});

		// Spans both columns, so it takes a full row.
		Button tLogin1 = new Button(tContainerTCP, SWT.CHECK);
		tLogin1.setText("Login to First Server");
        String tGetlogin1Select = (String) StorageObject.dictgetTCPNode().get("LoginFirstServer");
        tLogin1.setSelection(!Objects.equals(tGetlogin1Select,"false"));
		tLogin1.setBackground(pContainer2.getBackground());
		GridData tNextGridlogin1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		tNextGridlogin1.horizontalSpan = 2;
		tLogin1.setLayoutData(tNextGridlogin1);
        tLogin1.setToolTipText("It allows you to activate sending of login data automatically to the used remote server\nafter the TCP connection is established. For TCP Client 1");


        // Checking writes three fixed strings for the first server under the login, ping and
        // timeout keys; unchecking writes "false" under all three, so the keys always change
        // together.
        tLogin1.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                if  (tLogin1.getSelection())  {
                    StorageObject.getTCPNode("LoginFirstServer", "1");
                    StorageObject.getTCPNode("PingFirstServer", "1,240000");
                    StorageObject.getTCPNode("TimeoutFirstServer", "300000,60000");
                } else {
                    StorageObject.getTCPNode("LoginFirstServer", String.valueOf(false));
                    StorageObject.getTCPNode("PingFirstServer", String.valueOf(false));
                    StorageObject.getTCPNode("TimeoutFirstServer", String.valueOf(false));
                }
            }
        });

		// Without layout data of its own, this checkbox takes a single grid cell.
		Button tLogin2 = new Button(tContainerTCP, SWT.CHECK);
        tLogin2.setText("Login to Second Server");
		String tGetlogin2Select = (String) StorageObject.dictgetTCPNode().get("LoginSecondServer");
        tLogin2.setSelection(!Objects.equals(tGetlogin2Select,"false"));
		tLogin2.setBackground(pContainer2.getBackground());
        tLogin2.setToolTipText("It allows you to activate sending of login data automatically to the used remote server\nafter the TCP connection is established. For TCP Client 2");

        // Same three-key pattern as the first login checkbox, using the second-server keys.
        tLogin2.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                if  (tLogin2.getSelection())  {
                    StorageObject.getTCPNode("LoginSecondServer", "1");
                    StorageObject.getTCPNode("PingSecondServer", "1,240000");
                    StorageObject.getTCPNode("TimeoutSecondServer", "300000,60000");
                } else {
                    StorageObject.getTCPNode("LoginSecondServer", String.valueOf(false));
                    StorageObject.getTCPNode("PingSecondServer", String.valueOf(false));
                    StorageObject.getTCPNode("TimeoutSecondServer", String.valueOf(false));
                }
            }
        });

		return tContainerTCP;
	}

    /** Container for Perception Setup */
	public static Composite perceptionsetup(Composite pContainer2) {
		Composite tContainerPerception = new Composite(pContainer2, SWT.NONE);

		GridLayout tGridLayoutPerception = new GridLayout(2, false);
        tGridLayoutPerception.verticalSpacing = 20;
		tContainerPerception.setLayout(tGridLayoutPerception);
		tContainerPerception.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Button tLogin1 = new Button(tContainerPerception, SWT.CHECK);
		tLogin1.setText("Connect to Percepxion");
		// The map value is compared as an Object, so no cast is needed; only the exact string
		// "false" leaves the box unchecked.
		tLogin1.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("ConnectToPerception"),"false"));
		tLogin1.setBackground(pContainer2.getBackground());
		GridData tNextGridlogin1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		tNextGridlogin1.horizontalSpan = 2;
		tLogin1.setLayoutData(tNextGridlogin1);
        tLogin1.setToolTipText("Allows connection to the Percepxion api");	

        // Checking writes a fixed value that joins "1" with a host name; unchecking writes
        // "false".
        tLogin1.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                if  (tLogin1.getSelection())  {
                    StorageObject.getPerceptionSetupNode("ConnectToPerception", "1,api.percepxion.ai");
                } else {
                    StorageObject.getPerceptionSetupNode("ConnectToPerception", String.valueOf(false));
                }
            }
        });

		Button tLogin2 = new Button(tContainerPerception, SWT.CHECK);
		tLogin2.setText("Connect to Percepxion-for-internal-testing");
		tLogin2.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("PerceptionForEmployees"),"false"));
		tLogin2.setBackground(pContainer2.getBackground());
		GridData tNextGridlogin2 = new GridData(SWT.FILL, SWT.FILL, false, false);
		tNextGridlogin2.horizontalSpan = 2;
		tLogin2.setLayoutData(tNextGridlogin2);
        tLogin2.setToolTipText("Access only to employees. ");	

        // The selection state is written first under the same key, and the second write that
        // follows carries either the fixed "1,"-prefixed host value or "false".
        tLogin2.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                StorageObject.getPerceptionSetupNode("PerceptionForEmployees", String.valueOf(tLogin2.getSelection()));
                if  (tLogin2.getSelection())  {
                    StorageObject.getPerceptionSetupNode("PerceptionForEmployees", "1,api.internal-test.example");
                } else {
                    StorageObject.getPerceptionSetupNode("PerceptionForEmployees", String.valueOf(false));
                }
            }
        });

		Button tContentCheckInterval = new Button(tContainerPerception, SWT.CHECK);
		tContentCheckInterval.setText("CONTENT_CHECK_INTERVAL");
		tContentCheckInterval.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("CONTENT_CHECK_INTERVAL"),"false"));		
		tContentCheckInterval.setBackground(pContainer2.getBackground());
		tContentCheckInterval.setToolTipText("Specifies the interval between content checks.");


		// Interval spinner from 0 to 99999, moving 1 per arrow press and 100 per page step.
		Spinner tSpinnerCCI = new Spinner(tContainerPerception, SWT.BORDER);
		tSpinnerCCI.setMinimum(0);
		tSpinnerCCI.setMaximum(99999);
		tSpinnerCCI.setIncrement(1);
		tSpinnerCCI.setPageIncrement(100);

		Rectangle tClientAreaCCI = tContainerPerception.getClientArea();
		tSpinnerCCI.setLocation(tClientAreaCCI.x, tClientAreaCCI.y);
 
        String tGetCCIValue = (String) StorageObject.dictgetPerceptionSetupNode().get("CONTENT_CHECK_INTERVAL_Value");
        // A stored "false" falls back to 1800; any other stored value must parse as an int.
        tSpinnerCCI.setSelection(!Objects.equals(tGetCCIValue,"false") ? Integer.parseInt(tGetCCIValue) : 1800);

        // Same gated-write pattern as the send modes: the spinner value is written only while its
        // checkbox is checked, and "false" otherwise.
        tSpinnerCCI.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                if  (tContentCheckInterval.getSelection())  {
                    StorageObject.getPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(tSpinnerCCI.getSelection()));
                } else {
                    StorageObject.getPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(false));
                }
            }
        });

        // Writes the checkbox state, then the spinner value or "false", keeping the value key in
        // step with the box.
        tContentCheckInterval.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getPerceptionSetupNode("CONTENT_CHECK_INTERVAL", String.valueOf(tContentCheckInterval.getSelection()));
				
                if (tContentCheckInterval.getSelection()) {
                    StorageObject.getPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(tSpinnerCCI.getSelection()));
                } else {
                    StorageObject.getPerceptionSetupNode("CONTENT_CHECK_INTERVAL_Value", String.valueOf(false));
                }
            }
        });

		Button tStatusUpdateInterval = new Button(tContainerPerception, SWT.CHECK);
		tStatusUpdateInterval.setText("STATUS_UPDATE_INTERVAL");
		tStatusUpdateInterval.setSelection(!Objects.equals(StorageObject.dictgetPerceptionSetupNode().get("STATUS_UPDATE_INTERVAL"),"false"));
		tStatusUpdateInterval.setBackground(pContainer2.getBackground());
		tStatusUpdateInterval.setToolTipText(" Determines the intervals at which the status of the device should be sent ");
		
		// Status interval spinner from 0 to 1000, starting at the stored value or at 60 when that
		// value is "false"; arrows move it by 30 and page steps by 100.
		Spinner tSpinnerSUI = new Spinner(tContainerPerception, SWT.BORDER);
		tSpinnerSUI.setMinimum(0);
		tSpinnerSUI.setMaximum(1000);
		
        String tGetSUIValue = (String) StorageObject.dictgetPerceptionSetupNode().get("STATUS_UPDATE_INTERVAL_Value"); 
        tSpinnerSUI.setSelection(!Objects.equals(tGetSUIValue,"false") ? Integer.parseInt(tGetSUIValue) : 60);

        tSpinnerSUI.setIncrement(30);
		tSpinnerSUI.setPageIncrement(100);

		Rectangle tClientAreaSUI = tContainerPerception.getClientArea();
		tSpinnerSUI.setLocation(tClientAreaSUI.x, tClientAreaSUI.y);
        
        // The value is written unconditionally first, then written again as the spinner value or
        // "false" depending on the checkbox, and that second write comes last.
        tSpinnerSUI.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                StorageObject.getPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(tSpinnerSUI.getSelection()));
                if  (tStatusUpdateInterval.getSelection())  {
                    StorageObject.getPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(tSpinnerSUI.getSelection()));

                } else {
                    StorageObject.getPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(false));
                }
            }
        });

        // Writes the checkbox state and then the matching value key, as for the content-check
        // interval.
        tStatusUpdateInterval.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getPerceptionSetupNode("STATUS_UPDATE_INTERVAL", String.valueOf(tStatusUpdateInterval.getSelection()));

                if (tStatusUpdateInterval.getSelection()) {
                    StorageObject.getPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(tSpinnerSUI.getSelection()));
                } else {
                    StorageObject.getPerceptionSetupNode("STATUS_UPDATE_INTERVAL_Value", String.valueOf(false));
                }
            }
        });

		return tContainerPerception;
	}

    /** Container for Power Mode Node */
    public static Composite powerMode(Composite pContainer2) {
        Composite tContainerPM = new Composite(pContainer2, SWT.NONE);
        
        GridLayout tGridLayoutPM = new GridLayout(2, false);
        tGridLayoutPM.verticalSpacing = 20;
        
        tContainerPM.setLayout(tGridLayoutPM);
        tContainerPM.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label tPowerModeLabel = new Label(tContainerPM, SWT.WRAP);
        GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        tGridData.widthHint = 200; // Adjust the width as needed
        tPowerModeLabel.setLayoutData(tGridData);
        tPowerModeLabel.setText(
                "Welcome to Power Mode \n \nThe options presented in this node sends the device into sleep mode"
                        + "and wakes device up according to selection. Some the options in Power Setup can be combined,"
                        + "while the options in Extra Power can not be combined. Hover around the options provided for details on how they behave. ");

        return tContainerPM;
    }

    /** Container for Power Setup Node */
    public static Composite powerSetup(Composite pContainer2) {
        Composite tContainerPS = new Composite(pContainer2, SWT.NONE);
        
        GridLayout tGridLayoutPS = new GridLayout(2, false);
        tGridLayoutPS.verticalSpacing = 20;
        
        tContainerPS.setLayout(tGridLayoutPS);
        tContainerPS.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Button tButtonIGN = new Button(tContainerPS, SWT.CHECK);
        tButtonIGN.setText("IGN");
        tButtonIGN.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("IGN"), "false"));
        tButtonIGN.setBackground(pContainer2.getBackground());
        GridData tNextGrid = new GridData(SWT.FILL, SWT.FILL, false, false);
        tNextGrid.horizontalSpan = 2;
        tButtonIGN.setLayoutData(tNextGrid);
        tButtonIGN.setToolTipText("IGN - This command sends the AVL device into sleep mode and activates charging of\nthe internal battery (if available) while the device is sleeping.");

        // Checking writes the string "IGN" under the IGN key; unchecking writes "false".
        tButtonIGN.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if  (tButtonIGN.getSelection())  {
                    StorageObject.getPowerSetupNode("IGN", "IGN");

                } else {
                    StorageObject.getPowerSetupNode("IGN", String.valueOf(false));
                }
                
            }
        });

        Button tButtonRING = new Button(tContainerPS, SWT.CHECK);
        tButtonRING.setText("RING");
        tButtonRING.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("RING"), "false"));
        // Reuses the IGN checkbox's GridData object, which spans two columns.
        tButtonRING.setLayoutData(tNextGrid);
        tButtonRING.setBackground(pContainer2.getBackground());
        tButtonRING.setToolTipText("RING - activates with a call or SMS, rejecting it to wake up not used alone,\ncombine Ring and IGN. To be used when device is externally powered.");	
        
        tButtonRING.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if  (tButtonRING.getSelection())  {
                    StorageObject.getPowerSetupNode("RING", "RING");

                } else {
                    StorageObject.getPowerSetupNode("RING", String.valueOf(false));
                }
                
            }
        });

        Button tButtonMotion = new Button(tContainerPS, SWT.CHECK);
        tButtonMotion.setText("Motion(ms)");
        tButtonMotion.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("Motion"), "false"));
        tButtonMotion.setBackground(pContainer2.getBackground());
        tButtonMotion.setToolTipText("Motion(ms) - only for devices with motion sensor not used alone,combine with IGN.\nThis mode allows an average power consumption ");
        
        // Motion spinner from 0 to 1000, starting at 200 when the stored value is "false", with an
        // arrow step of 10 and a page step of 100.
        Spinner tSpinnerMotion = new Spinner(tContainerPS, SWT.BORDER);
        tSpinnerMotion.setMinimum(0);
        tSpinnerMotion.setMaximum(1000);

        String tGetMotionValue = (String) StorageObject.dictgetPowerSetupNode().get("Motion_Value");
        tSpinnerMotion.setSelection(!Objects.equals(tGetMotionValue, "false") ? Integer.parseInt(tGetMotionValue) : 200);

        tSpinnerMotion.setIncrement(10);
        tSpinnerMotion.setPageIncrement(100);

        Rectangle clientArea = tContainerPS.getClientArea();
        tSpinnerMotion.setLocation(clientArea.x, clientArea.y);

        // Writes the spinner's displayed text, not its int selection, and only while Motion is
        // checked; otherwise it writes "false".
        tSpinnerMotion.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if(tButtonMotion.getSelection()){
                    StorageObject.getPowerSetupNode("Motion_Value", 
                    String.valueOf(tSpinnerMotion.getText()));
                }else{
                    StorageObject.getPowerSetupNode("Motion_Value", String.valueOf(false));
                }
                
            }
        });
        
        // Writes the Motion state, then the spinner text or "false", so both keys change together.
        tButtonMotion.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getPowerSetupNode("Motion", String.valueOf(tButtonMotion.getSelection()));

                if(tButtonMotion.getSelection()){
                    StorageObject.getPowerSetupNode("Motion_Value", 
                    String.valueOf(tSpinnerMotion.getText()));
                }else{
                    StorageObject.getPowerSetupNode("Motion_Value", String.valueOf(false));
                }
            }
        });

        Button tButtonTimer = new Button(tContainerPS, SWT.CHECK);
        tButtonTimer.setText("Timer");
        tButtonTimer.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("Timer"), "false"));
        
        // Time-only picker; it is filled from the stored "Timer_Date" value, or from the current
        // local time when that value is "false".
        DateTime tDateTimer = new DateTime(tContainerPS, SWT.TIME | SWT.BORDER);
        String tGetdateTimer = (String) StorageObject.dictgetPowerSetupNode().get("Timer_Date");

        if (Objects.equals(tGetdateTimer, "false")) {
            Date tDate = new Date();
            tDateTimer.setTime(tDate.getHours(), tDate.getMinutes(), tDate.getSeconds());

        } else {
            
            // Parses an "H:M:S" string whose parts have no zero padding, as written by the
            // listeners below. The second colon is searched from index 3 because the first colon
            // sits at index 1 or 2. For "7:5:30" the colons are at 1 and 3, giving 7, 5 and 30.
            // For "12:34:56" they are at 2 and 5, giving 12, 34 and 56.
            int dateTimerH = Integer.parseInt(tGetdateTimer.substring(0, tGetdateTimer.indexOf(":")));
            int dateTimerM = Integer.parseInt(tGetdateTimer.substring(tGetdateTimer.indexOf(":") + 1, tGetdateTimer.indexOf(":", 3)));
            int dateTimerS = Integer.parseInt(tGetdateTimer.substring(tGetdateTimer.indexOf(":", 3) + 1));

            tDateTimer.setTime(dateTimerH, dateTimerM, dateTimerS);
            
        }

        tButtonTimer.setBackground(pContainer2.getBackground());
        tButtonTimer.setToolTipText("Device wakes up after the specified time. The sleep time can be specified with an\n accuracy of 10 minutes. Combine it with the IGN parameter.");

        // Writes the picked time as unpadded "H:M:S", for example 7:05:30 becomes "7:5:30", and
        // only while Timer is checked; otherwise it writes "false".
        tDateTimer.addSelectionListener(new SelectionAdapter()  {
            public void widgetSelected(SelectionEvent e)  {
                if  (tButtonTimer.getSelection())  {
                    StorageObject.getPowerSetupNode("Timer_Date",String.valueOf(tDateTimer.getHours()+":"+tDateTimer.getMinutes()+":"+tDateTimer.getSeconds()));

                } else {
                    StorageObject.getPowerSetupNode("Timer_Date", String.valueOf(false));
                }
            }
        });
        
        // Writes the Timer state, then the time string or "false", so the date key follows the
        // checkbox.
        tButtonTimer.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getPowerSetupNode("Timer", String.valueOf(tButtonTimer.getSelection()));
                
                if(tButtonTimer.getSelection()){
                    StorageObject.getPowerSetupNode("Timer_Date", String.valueOf(tDateTimer.getHours()+":"+tDateTimer.getMinutes()+":"+tDateTimer.getSeconds()));
                }else{
                    StorageObject.getPowerSetupNode("Timer_Date", String.valueOf(false));

                }
            }
        });

        // Wakeup uses the same time-picker pattern as Timer, stored under "Wakeup" and
        // "Wakeup_Date".
        Button tWakeUP = new Button(tContainerPS, SWT.CHECK);
        tWakeUP.setText("Wakeup");

        DateTime tDateWakeUP = new DateTime(tContainerPS, SWT.TIME | SWT.BORDER);
        tWakeUP.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("Wakeup"), "false"));
        
        String tGetTimeWakeUP = (String) StorageObject.dictgetPowerSetupNode().get("Wakeup_Date");

        if (Objects.equals(tGetTimeWakeUP, "false")) {
            
            Date tDate = new Date();
            tDateWakeUP.setTime(tDate.getHours(), tDate.getMinutes(), tDate.getSeconds());

        } else {

            // Same "H:M:S" parsing as for the timer, searching for the second colon from index 3.
            int tDateWakeupH = Integer.parseInt(tGetTimeWakeUP.substring(0, tGetTimeWakeUP.indexOf(":")));
            int tDateWakeupM = Integer.parseInt(tGetTimeWakeUP.substring(tGetTimeWakeUP.indexOf(":") + 1, tGetTimeWakeUP.indexOf(":", 3)));
            int tDateWakeupS = Integer.parseInt(tGetTimeWakeUP.substring(tGetTimeWakeUP.indexOf(":", 3) + 1));

            tDateWakeUP.setTime(tDateWakeupH, tDateWakeupM, tDateWakeupS);

        }

        tWakeUP.setBackground(pContainer2.getBackground());
        tWakeUP.setToolTipText("System will be started at the pre-specified time.The wake up time is system time \n dependant. Should not be combined with Timer. Combine with IGN");

        tDateWakeUP.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (tWakeUP.getSelection()) {
                    StorageObject.getPowerSetupNode("Wakeup_Date", String.valueOf(tDateWakeUP.getHours() + ":" + tDateWakeUP.getMinutes() + ":" + tDateWakeUP.getSeconds()));
                   
                } else {
                    StorageObject.getPowerSetupNode("Wakeup_Date", String.valueOf(false));
                }
            }
        });

        tWakeUP.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getPowerSetupNode("Wakeup", String.valueOf(tWakeUP.getSelection()));
                if (tWakeUP.getSelection()) {
                    StorageObject.getPowerSetupNode("Wakeup_Date", String.valueOf(tDateWakeUP.getHours() + ":" + tDateWakeUP.getMinutes() + ":" + tDateWakeUP.getSeconds()));
                } else {
                    StorageObject.getPowerSetupNode("Wakeup_Date", String.valueOf(false));
                }
            }
        });

        Button tButtonLowBat = new Button(tContainerPS, SWT.CHECK);
        tButtonLowBat.setText("LowBat(Vol)");
        tButtonLowBat.setSelection(!Objects.equals(StorageObject.dictgetPowerSetupNode().get("LowBat"), "false"));
        tButtonLowBat.setBackground(pContainer2.getBackground());
        tButtonLowBat.setToolTipText("System wakes up when battery voltage drops below the specified threshold. \nAllows an average power consumption (more than Timer, less than Ring).\nNote: Invalid thresholds can cause device to sleep forever or wakeup immediately");

        // Battery threshold spinner from 0 to 100, starting at 3 when the stored value is "false".
        Spinner tSpinnerLowBat = new Spinner(tContainerPS, SWT.BORDER);
        tSpinnerLowBat.setMinimum(0);
        tSpinnerLowBat.setMaximum(100);

        String tGetLowBatValue = (String) StorageObject.dictgetPowerSetupNode().get("LowBat_Value");
        tSpinnerLowBat.setSelection(!Objects.equals(tGetLowBatValue,"false") ? Integer.parseInt(tGetLowBatValue) : 3);

        tSpinnerLowBat.setIncrement(0);
        Rectangle tClientArea2 = tContainerPS.getClientArea();
        tSpinnerLowBat.setLocation(tClientArea2.x, tClientArea2.y);

        // Writes the spinner text only while LowBat is checked, and "false" otherwise.
        tSpinnerLowBat.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                if (tButtonLowBat.getSelection()) {
                    StorageObject.getPowerSetupNode("LowBat_Value", String.valueOf(tSpinnerLowBat.getText()));

                } else {
                    StorageObject.getPowerSetupNode("LowBat_Value", String.valueOf(false));
                }
            }
        });

        // Writes the LowBat state, then the spinner text or "false".
        tButtonLowBat.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                StorageObject.getPowerSetupNode("LowBat", String.valueOf(tButtonLowBat.getSelection()));

                if (tButtonLowBat.getSelection()) {
                    StorageObject.getPowerSetupNode("LowBat_Value", String.valueOf(tSpinnerLowBat.getText()));
                } else {
                    StorageObject.getPowerSetupNode("LowBat_Value", String.valueOf(false));
                }
            }
        });
        
        return tContainerPS;
    }

    /** Container for Extra Power Node */
    public static Composite extraPower(Composite container2) {
        Composite tContainerEP = new Composite(container2, SWT.NONE);

        
        GridLayout tGridLayoutEP = new GridLayout(2, false);
        
        tGridLayoutEP.verticalSpacing = 20;
        
        tContainerEP.setLayout(tGridLayoutEP);
        tContainerEP.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Button tRadioPower = new Button(tContainerEP, SWT.CHECK);
        tRadioPower.setText("ExternalPwrDetect");
        tRadioPower.setSelection(!Objects.equals(StorageObject.dictgetPowerExtraSetupNode().get("ExtPwrDetect"), "false"));
        tRadioPower.setBackground(container2.getBackground());
        tRadioPower.setToolTipText("Enables system to start when external power is connected to the device");	
        

        GridData tNextGrid = new GridData(SWT.FILL, SWT.FILL, true, false);
        tNextGrid.horizontalSpan = 2;
        tRadioPower.setLayoutData(tNextGrid);

        Button tRadioPower2 = new Button(tContainerEP, SWT.CHECK);
        tRadioPower2.setText("ExternalPwrDrop");
        tRadioPower2.setSelection(!Objects.equals(StorageObject.dictgetPowerExtraSetupNode().get("ExtPwrDrop"), "false"));
        tRadioPower2.setToolTipText("Enables system to starts when external power is disconnected from the\ndevice");

        tRadioPower2.setLayoutData(tNextGrid);
        tRadioPower2.setBackground(container2.getBackground());

        // Create a new selection listener
        SelectionListener exclusiveSelectionListener = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button tSelectedButton = (Button) e.widget;

                // Iterate over all the buttons in the tContainerEP
                for (Control control : tContainerEP.getChildren()) {
                    if (control instanceof Button && control != tSelectedButton) {
                        // If the control is a button and it's not the one that was clicked,
                        // set its selection to false and add a selection listener
                        ((Button) control).setSelection(false);
                        tSelectedButton.addSelectionListener(new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent e) {
                                // Do nothing
                            }
                        });
                    }
                }
                
                // Both keys are written on every click, from the checkbox states left by the loop
                // above. For example, with Detect checked, checking Drop unchecks Detect and
                // writes "false" under "ExtPwrDetect" and "ExtPwrDrop" under "ExtPwrDrop".
                if  (tRadioPower.getSelection())  {
                    StorageObject.getPowerExtraSetupNode("ExtPwrDetect", "ExtPwrDetect");
                    
                } else {
                    StorageObject.getPowerExtraSetupNode("ExtPwrDetect", String.valueOf(false));
                }
                
                if  (tRadioPower2.getSelection())  {
                    StorageObject.getPowerExtraSetupNode("ExtPwrDrop", "ExtPwrDrop");
                    
                } else {
                    StorageObject.getPowerExtraSetupNode("ExtPwrDrop", String.valueOf(false));
                }

            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        };

        // Add the selection listener to each button
        tRadioPower.addSelectionListener(exclusiveSelectionListener);
        tRadioPower2.addSelectionListener(exclusiveSelectionListener);
        



        return tContainerEP;
    }

    // This method return the final nodes as objects.
    private Object createSampleData() {
        return mRegistry.getStructure();

    }

    /**
     * Merges the five stored maps into one. Later maps overwrite earlier ones on duplicate keys,
     * so the power-extra values take precedence over everything else.
     */
    private void preProcessingLogic() {
        Map<String, String> tCombinedMap = new HashMap<>();
        tCombinedMap.putAll(StorageObject.dictAPNsetupMap());
        tCombinedMap.putAll(StorageObject.dictgetTCPNode());
        tCombinedMap.putAll(StorageObject.dictgetPerceptionSetupNode());
        tCombinedMap.putAll(StorageObject.dictgetPowerSetupNode());
        tCombinedMap.putAll(StorageObject.dictgetPowerExtraSetupNode());

        String tBufferedWriter = "";
        // The template is read from the app's "data" path followed by "wizard/templates/".
        String tStringPath = FSwtApp.SwtApp.getPath("data") + "wizard/templates/";
        try {
            BufferedReader tReader = new BufferedReader(new FileReader(tStringPath + "WizardPfalTemplate.txt"));

            // Reads the template line by line, and StrSubstitutor replaces each ${key} with the
            // merged map value. For example, the line "APN=${APN}" with APN set to data1 becomes
            // "APN=data1". Variables not in the map are left as written, and a stored "false" is
            // inserted literally.
            String tLine = tReader.readLine();
            while (tLine != null) {
                StrSubstitutor tStringSub = new StrSubstitutor(tCombinedMap);
                String tTemplateString = tLine;
                String tResolvedString = tStringSub.replace(tTemplateString);
                // Each resolved line is followed by "\n", so the result ends with a newline when
                // the template has at least one line.
                tBufferedWriter = tBufferedWriter + tResolvedString + "\n";

                tLine = tReader.readLine();
            }
            tReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mLogger.debug("Updated template successfully written");
        ((ObjectNode) wizardData).put("EditedTemplate", tBufferedWriter);
    }

	/**
	 * Field initializers run after the base constructor returns and before the constructor body,
	 * so this is created before mRegistry is assigned.
	 */
	SendCommands sendCommandscaller = new SendCommands(pageData, wizardData);

    @Override
    public boolean onNext() {
        preProcessingLogic();
        FileProcessor tFileSaveAs = new FileProcessor(pageData, wizardData);
        tFileSaveAs.starter(FSwtApp.SwtApp.getShell());
        return false;
    }

    @Override
    public boolean canFinish() {
        ((ObjectNode) wizardData).remove("fileNamebyUser");
        onNext();
        if (wizardData.get("fileNamebyUser") == null) {
            return false;
        }
                
        Display tDisplay = FSwtApp.SwtApp.getDisplay();
        sendCommandscaller.showBar(tDisplay);
        return false;
    }
}
