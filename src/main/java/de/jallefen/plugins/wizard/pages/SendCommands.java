/*
 * Shows a centered progress window while a background thread reads the command file named in the
 * wizard data and sends each line that starts with '$' and is longer than two characters through
 * one PFALCommandsSender, one line at a time. countLines counts the same lines first, and that
 * count is the denominator for the progress bar and the "n/total" label. Every widget change from
 * the worker is posted to the UI thread with asyncExec. The two finish buttons stay disabled until
 * the last counted command has been sent, and both call onConclusion before they close or reload.
 * An "ERROR" or "UNDEFINED" result, a file with no commands, or a run of twenty lines without a
 * command stops the loop with an error dialog.
 */
package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class SendCommands extends BaseWizardPage{
	/**
	 * The command sender wizard page
	 * for command sender , the wizard data is passed to the page 
	 */
	 static String sPathCommands = de.jallefen.app.FApp.App.getPath("data") + "wizard/PFAL_Commands/";
	    /**
	     * The wizard data is kept in wizardData because the worker thread in showBar reads the
	     * "fileNamebyUser" entry from it.
	     */
	    public SendCommands(JsonNode pPageData,JsonNode pWizardData) {
			super(pPageData,pWizardData);
			wizardData=pWizardData;
		}
	    FLogger mLogger = FLoggerFactory.getLogger(getClass());
	static ProgressBar progressBar;
    static Label progressLabel;
    /**
     * Filled in showBar from the primary monitor's bounds and used to size the progress shell.
     */
    int sPrimaryWidth,sPrimaryHeight;
	/**
	 * Creates SWT widgets, so it must run on the UI thread. It returns as soon as the worker
	 * thread has started, and the sending itself continues in the background.
	 */
	public void showBar(Display pDisplay){
		 // Create a new modal shell showing the sending progress
		Shell tShellBar = new Shell(pDisplay, 1114144);
		tShellBar.setText("Sending Commands...");
        GridLayout tGridLayout = new GridLayout(1, false);
        tGridLayout.verticalSpacing = 0;
        tShellBar.setLayout(tGridLayout);
        tShellBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        //Label for percentage
        Label tLabelProgress = new Label(tShellBar, 4);
        tLabelProgress.setText("Wait");
        tLabelProgress.setAlignment(SWT.CENTER);  // Center just above the progress bar
        GridData tLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        tLabelGridData.verticalIndent = 0;
        tLabelProgress.setLayoutData(tLabelGridData);
        //progress bar above the button
        ProgressBar tProgressBar = new ProgressBar(tShellBar, SWT.NONE);
        tProgressBar.setSelection(0);
        GridData tProgressBarGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        tProgressBar.setLayoutData(tProgressBarGridData);

        // Close Button
        Composite tContainer = new Composite(tShellBar, SWT.NONE);
        GridLayout tGridLayout2 = new GridLayout(2, false);
        tGridLayout2.verticalSpacing = 0;
        tContainer.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
        tContainer.setLayout(tGridLayout2);
        Button tCloseButton = new Button(tContainer, SWT.PUSH);
        tCloseButton.setText("Finish and Close");
        GridData tCloseButtonGridData = new GridData(SWT.FILL, SWT.RIGHT, false, false);
        tCloseButtonGridData.verticalIndent = 10;  // Add space above the button
        tCloseButtonGridData.horizontalAlignment = SWT.RIGHT;
        tCloseButton.setLayoutData(tCloseButtonGridData);
        //Finish and open
        Button tCloseButton2 = new Button(tContainer, SWT.PUSH);
        tCloseButton2.setText("Finish and Open");
        GridData tCloseButtonGridData2 = new GridData(SWT.FILL, SWT.RIGHT, false, false);
        tCloseButtonGridData2.verticalIndent = 10;  // Add space above the button
        tCloseButtonGridData2.horizontalAlignment = SWT.RIGHT;
        tCloseButton2.setLayoutData(tCloseButtonGridData2);
        
        
        // The shell gets a third of the monitor width and a sixth of its height; a 1920x1080
        // monitor at origin 0,0 gives 640x180.
        sPrimaryWidth = pDisplay.getPrimaryMonitor().getBounds().width;
        sPrimaryHeight = pDisplay.getPrimaryMonitor().getBounds().height;
        //(width, height)
        tShellBar.setSize(sPrimaryWidth/3,sPrimaryHeight/6);
        // Calculate the center position of the primary monitor
        int tCenterX = pDisplay.getPrimaryMonitor().getBounds().x 
                      + pDisplay.getPrimaryMonitor().getBounds().width / 2 
                      - tShellBar.getSize().x / 2;
        // The centre adds the monitor origin, so the 640x180 example lands at x = 0 + 960 - 320 =
        // 640 and y = 0 + 540 - 90 = 450.
        int tCenterY = pDisplay.getPrimaryMonitor().getBounds().y 
                      + pDisplay.getPrimaryMonitor().getBounds().height / 2 
                      - tShellBar.getSize().y / 2;
        // Set the custom location
        tShellBar.setLocation(tCenterX, tCenterY);
		tShellBar.open();
		//Calling PFALCommandsSender method onConclusion
		PFALCommandsSender tIntialVariable = new PFALCommandsSender(pageData,wizardData);
		// "Finish and Close" ends the sender session and then closes the application's main shell.
		tCloseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tShellBar.close();
				tIntialVariable.onConclusion();
				de.jallefen.app.swt.FSwtApp.SwtApp.getShell().close();
			}
		});
		// "Finish and Open" ends the session too, but reloads the telematics profile instead of
		// closing the application.
		tCloseButton2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				tShellBar.close();
				tIntialVariable.onConclusion();
				Reloader tReloadWorkbench = new Reloader();
				tReloadWorkbench.loadTelematicsProfile();
			}
		});
		// Both buttons become enabled only after the worker has sent the final counted command.
		tCloseButton.setEnabled(false);
		tCloseButton2.setEnabled(false);
		 // Run the task in a separate thread
        new Thread(() -> {
        	String tFileNamebyUser = wizardData.get("fileNamebyUser").asText();
        	mLogger.debug("Using " + tFileNamebyUser + " to update device");
            try (BufferedReader tReader = new BufferedReader(new FileReader(sPathCommands + tFileNamebyUser))) {
            	// The file is opened a second time to count qualifying lines with the same filter
            	// the loop uses, so the bar reaches 100 exactly on the last command.
            	int tTotalLines = countLines(sPathCommands + tFileNamebyUser);
            	// When no line qualifies, the shell closes after the error dialog and the thread
            	// ends with the buttons still disabled.
            	if (tTotalLines == 0) {
            		pDisplay.asyncExec(() -> {
            			MessageDialog.openError(null, "Error ", "No configuration found\n \n");
            			tShellBar.close();
            		});
            		return;
            	}
                int tCurrentLine = 0;
                int tProcessLine = 0;
                int tLineChecker = 0;
                String tLine;
                // A one-element array lets the flag be changed inside the UI lambda further down,
                // where a plain local would have to be effectively final.
                final boolean[] tDisableOrEnableUpdateButton = {true};//true keeps the buttons disabled - false enables them
                while ((tLine = tReader.readLine()) != null ) {
                	//length <= 2, line does not contain a PFAL command
                	if(tLine.length()>2) {
                		// start first character with $ because to check if $ is found in first place.
                		if(tLine.charAt(0) == '$') {
		                	tProcessLine++;
		                	mLogger.debug(tProcessLine+ " : " +tLine);
		                	String tCmd = tLine;
		                	// The result is compared with two literal markers, and any other value
		                	// counts as success.
		                	String tResult = tIntialVariable.start(tCmd);
		                	tLineChecker=0;
		                	 // On "ERROR" the failing command is shown and the shell closes
		                	 // without calling onConclusion. The "UNDEFINED" branch below calls it
		                	 // and also closes the main shell.
		                	 if (tResult.equals("ERROR")) {
		                	     pDisplay.asyncExec(() -> {
		                	         MessageDialog.openError(null, "Error ", "Selected device does not support PFAL Command below\n \n" + tCmd);
		                	         tShellBar.close();
		                	     });
		                	     break;
		                	 } else if (tResult.equals("UNDEFINED")) {
		                	     // Use pDisplay.asyncExec here as well to ensure it runs on the UI thread
		                	     pDisplay.asyncExec(() -> {
		                	         MessageDialog.openError(null, "Error ", "Selected device does not support update");
		                	         tShellBar.close();
		                	         tIntialVariable.onConclusion();
		                	         de.jallefen.app.swt.FSwtApp.SwtApp.getShell().close();
		                	     });
		                	     break;
		                	 }
		                	//Calculate the percentage completed
		                	final int[] tProgressValue = {(int) (tProcessLine * 100) / tTotalLines};	                	
		                	final int finalTProcessLine = tProcessLine; // Create a final variable to use in the lambda expression
		                	// The flag turns false only when the processed count equals the total,
		                	// that is on the last command.
		                	tDisableOrEnableUpdateButton[0] = tProcessLine != tTotalLines;
		                	pDisplay.asyncExec(() -> {
		                		   // A queued update can run after an error has already closed the
		                		   // shell, so it touches the widgets only while none of them is
		                		   // disposed.
		                		   if (!tProgressBar.isDisposed() && !tLabelProgress.isDisposed() && !tShellBar.isDisposed()) {
		                		       tProgressBar.setSelection(tProgressValue[0]);
		                		       tLabelProgress.setText(finalTProcessLine + "/" + tTotalLines);
		                		       
		                		       if(finalTProcessLine==tTotalLines) {		                		    	   
		                		    	   tDisableOrEnableUpdateButton[0] = false;
		                		       }
		                		   }
		                	});
                		}
                	}                	
                	// The counter is reset to 0 on a sent command and incremented here, so it
                	// counts lines since the last command, that command included. A file whose
                	// first 20 lines hold no command stops with "No configuration found".
                	if(++tLineChecker==20) {
						pDisplay.asyncExec(() -> {
							MessageDialog.openError(null, "Error ", "No configuration found\n \n");
							tShellBar.close();
					    });	    		
						break;
					}
                	mLogger.debug("Searching for valid PFAL commands retries " + tLineChecker);
                	// The button state is posted again on every line from the current flag value.
                	if (tDisableOrEnableUpdateButton[0]) {
                	    pDisplay.asyncExec(() -> {
                	        tCloseButton.setEnabled(false);
                	        tCloseButton2.setEnabled(false);
                	    });
                	} else {
                	    pDisplay.asyncExec(() -> {
                	        tCloseButton.setEnabled(true);
                	        tCloseButton2.setEnabled(true);
                	    });
                	}
                	// Sleep for a while to allow the UI to update
                	try {
        				// The 200 ms pause after each line spaces out the commands and gives the
        				// UI thread time to apply the queued updates.
        				Thread.sleep(200);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
                }
            } catch (IOException e) {
                // A read failure is only printed, so the progress shell stays open with its
                // buttons disabled.
                e.printStackTrace();
            }
        }).start();
		
	}
	//Counts number of lines on the command file
	private static int countLines(String filePath) throws IOException {
	    try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
	        int count = 0;
	        String line;
	        while ((line = reader.readLine()) != null) {
	        	//only lines longer than two characters that start with $ are counted
	            if(line.length()>2) {
	            	if(line.charAt(0)  == '$') {
	            		count++;
	            	}
	            }
	        }
	        return count;
	    }
	}

}
