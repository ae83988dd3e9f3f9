/*
 * Checks a download server for newer workbench or defaults builds and reports the outcome in a
 * message box. Construction ensures a "sync" settings node with entries for the sync flag, the
 * last workbench build, the last defaults build and the server URL, then loads the URL and the
 * workbench build into fields. setToolItem wires a toolbar button whose selection runs sync, which
 * runs only the defaults check. syncDefaults and syncFW each fetch a directory listing over HTTP
 * inside a ProgressMonitorDialog worker and pick the highest build number among .zip entries that
 * mention the current OS and architecture. They then hand the result to checkUpdate on the UI
 * thread.
 */
package de.jallefen.project.workbench.app;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.util.FSystem;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;

public class FSync {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	
	private final Shell mShell;
	
	private ToolItem mSyncItem;
	
	private Image mImage;
	private Image mImage_error;
	private Image mImage_success;
	
	/**
	 * Default base address, used only when the settings have no "url" entry; init replaces it with
	 * the stored value.
	 */
	private String mBaseSyncURL="https://downloads.vendor.example/";
	/**
	 * Channel path segment placed after the base address in both listing requests.
	 */
	private String mBaseSyncChannel="released";
	
	private FAppDb AppDb;
	
	/**
	 * Baseline for the workbench check, loaded from "last_wb_build"; syncFW and checkFWUpdate
	 * compare against it.
	 */
	int mCurrentBuildNo=0;
	
	public FSync(Shell pShell,FAppDb pAppDb) {
		mShell=pShell;
		this.AppDb=pAppDb;
		init();
	}

	/**
	 * Missing entries are created with "0" or the default URL so the later Integer.valueOf calls
	 * find a value, and existing values are left as they are. Any exception is logged and the
	 * fields keep their defaults.
	 */
	private void init() {
		mLogger.debug("init()");
		try {
			if (!AppDb.getSettings().containsNodeName("sync")) {
				AppDb.getSettings().putNode(new FNode("sync"));
			
			}
			if (!AppDb.getSettings().node("sync").containsPropertyName("sync")) 
				AppDb.getSettings().node("sync").putProperty("sync", "0");
			
			if (!AppDb.getSettings().node("sync").containsPropertyName("last_wb_build"))
				AppDb.getSettings().node("sync").putProperty("last_wb_build", "0");
			
			if (!AppDb.getSettings().node("sync").containsPropertyName("last_defaults_build"))
				AppDb.getSettings().node("sync").putProperty("last_defaults_build", "0");

			if (!AppDb.getSettings().node("sync").containsPropertyName("url"))
				AppDb.getSettings().node("sync").putProperty("url", mBaseSyncURL);
			mBaseSyncURL=AppDb.getSettings().node("sync").property("url");
			
			mCurrentBuildNo=Integer.valueOf(AppDb.getSettings().node("sync").property("last_wb_build")).intValue();
			
			
			
		}catch(Exception e) {
			mLogger.error("Exception while checkToken() ",e);
		}
		
	}
	
	/**
	 * Loads three icons from the application's data folder and shows the plain one. The listener
	 * starts sync only while the item's text is "Sync".
	 */
	public void setToolItem(ToolItem pSyncItem) {
		mSyncItem=pSyncItem;
		mImage=new Image(mShell.getDisplay(),FApp.App.getPath("data") + "images/icons/plugins/sync.png");
		mImage_error=new Image(mShell.getDisplay(),FApp.App.getPath("data") + "images/icons/plugins/sync_error.png");
		mImage_success=new Image(mShell.getDisplay(),FApp.App.getPath("data") + "images/icons/plugins/sync_success.png");
		mSyncItem.setImage(mImage);
		mSyncItem.setText("Sync");
		mSyncItem.setToolTipText("press to Sync");
		
		mSyncItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ToolItem item = (ToolItem) event.widget;
				String string = item.getText();
				
				if (string.equals("Sync")) {
					sync();
				}
			}
		});
	}
	
	public void checkUpdatesAvailable() {
	
		
	}
	
	/**
	 * Runs only the defaults check; syncFW is not reached from here.
	 */
	public void sync() {
		mLogger.debug("sync()");
		mLogger.debug("current channel : {}",mBaseSyncChannel);
		mLogger.debug("current FW version : {}",mCurrentBuildNo);
		syncDefaults();
	}
	
	public void syncDefaults() {
		// The dialog is run with fork set to true, so this body executes off the UI thread.
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("check for updates", IProgressMonitor.UNKNOWN);
				
				mLogger.debug("init()");
				
				mLogger.debug("init()");
				
				try {
					String tNewBuildName="";
					// The stored defaults build is the baseline: a listing entry counts only if
					// its number is strictly greater.
					int tDefaultsBuild=Integer.valueOf(AppDb.getSettings().node("sync").property("last_defaults_build")).intValue();
					int tNewBuild=tDefaultsBuild;
					HttpClient client = HttpClient.newHttpClient();
					HttpRequest request = HttpRequest.newBuilder()
							.uri(URI.create(mBaseSyncURL + "workbench/.defaults/"+mBaseSyncChannel+"/"))
							.build();
					
					HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());				
					
					mLogger.debug("available versions :\r\n {}",response.body());
					
					
					int tBuildNo=0;
					int i=0;
					// The response body is split into lines, and each line that mentions ".zip",
					// the OS and the architecture is treated as a listing entry.
					StringTokenizer tTokenizer=new StringTokenizer(response.body(),"\n");
					while (tTokenizer.hasMoreTokens()) {
						String tLine=tTokenizer.nextToken();
						tLine=tLine.trim();
						if (tLine.contains(".zip") && tLine.contains(FSystem.getOS()) && tLine.contains(FSystem.getArch())) {
							// take the link text of the listing entry
							tLine=tLine.substring(tLine.indexOf(">")+1, tLine.indexOf("<",5));
							mLogger.debug("lines : {}",tLine);
							StringTokenizer tLineTokenizer = new StringTokenizer(tLine,".");						
							tLineTokenizer.nextToken().trim();
							tLineTokenizer.nextToken().trim();
							tBuildNo=Integer.valueOf(tLineTokenizer.nextToken().trim()); //Version
							// Keeps the highest build seen so far, so equal or lower entries are
							// ignored. Each new maximum is shown as a subtask and followed by a
							// two-second pause.
							if (tNewBuild<tBuildNo) {		
								tNewBuildName=tLine;
								tNewBuild=tBuildNo;								
								monitor.subTask("Found new Version : "+tNewBuildName);
								monitor.worked(i++);
								try { Thread.sleep(2000);} catch (Throwable e) {}		
							}
						}
						
					}				
					// Keeps the progress dialog open for another ten seconds before it closes.
					try { Thread.sleep(10000);}catch (Throwable e2) {}		
					monitor.done();
					int ttNewBuild=tNewBuild;
					String ttNewBuildName=tNewBuildName;
					// MessageBox needs the UI thread, so the comparison is posted there with the
					// baseline, the best build and its name.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							checkUpdate(tDefaultsBuild, ttNewBuild, ttNewBuildName);
						}
					});
					
				}catch(Exception e) {
					mLogger.error("Exception while check versions ",e);
				}			
			}
		};

		try {
			// fork=true runs the runnable in a separate thread, and cancelable=true shows a cancel
			// button.
			new ProgressMonitorDialog(mShell).run(true, true, runnable);
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("Exception while check versions ",e);
		}
		
		
	}
	
	/**
	 * Same listing scan as syncDefaults, but on the workbench path with mCurrentBuildNo as the
	 * baseline, and the result goes to checkFWUpdate.
	 */
	public void syncFW() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("check for updates", IProgressMonitor.UNKNOWN);
				
				mLogger.debug("init()");
				
				try {
					String tNewBuildName="";
					int tNewBuild=mCurrentBuildNo;
					HttpClient client = HttpClient.newHttpClient();
					HttpRequest request = HttpRequest.newBuilder()
							.uri(URI.create(mBaseSyncURL + "workbench/"+mBaseSyncChannel+"/"))
							.build();
					
					HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());				
					
					mLogger.debug("available versions :\r\n {}",response.body());
					
					
					int tBuildNo=0;
					int i=0;
					StringTokenizer tTokenizer=new StringTokenizer(response.body(),"\n");
					while (tTokenizer.hasMoreTokens()) {
						String tLine=tTokenizer.nextToken();
						tLine=tLine.trim();
						if (tLine.contains(".zip") && tLine.contains(FSystem.getOS()) && tLine.contains(FSystem.getArch())) {
							tLine=tLine.substring(tLine.indexOf(">")+1, tLine.indexOf("<",5));
							mLogger.debug("lines : {}",tLine);
							StringTokenizer tLineTokenizer = new StringTokenizer(tLine,".");						
							tLineTokenizer.nextToken();
							tLineTokenizer.nextToken();
							tBuildNo=Integer.valueOf(tLineTokenizer.nextToken().trim());
							if (tNewBuild<tBuildNo) {		
								tNewBuildName=tLine;
								tNewBuild=tBuildNo;								
								monitor.subTask("Found new Version : "+tNewBuildName);
								monitor.worked(i++);
								try { Thread.sleep(2000);} catch (Throwable e) {}		
							}
						}
						
					}				
					try { Thread.sleep(10000);}catch (Throwable e2) {}		
					monitor.done();
					int ttNewBuild=tNewBuild;
					String ttNewBuildName=tNewBuildName;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							checkFWUpdate(ttNewBuild, ttNewBuildName);
						}
					});
					
				}catch(Exception e) {
					mLogger.error("Exception while check versions ",e);
				}			
			}
		};

		try {
			new ProgressMonitorDialog(mShell).run(true, true, runnable);
		} catch (Exception e) {
			e.printStackTrace();
			mLogger.error("Exception while check versions ",e);
		}
		
		
	}


	public void checkFWUpdate(int pNewBuild,String pNewBuildName) {
		checkUpdate(mCurrentBuildNo, pNewBuild, pNewBuildName);
	}

	/**
	 * A newer build is reported only when pNewBuild is strictly greater than pCurrentBuild. With
	 * 12 stored and 15 found the name is shown; with 15 and 15, "No Updated found!" appears.
	 */
	public void checkUpdate(int pCurrentBuild,int pNewBuild,String pNewBuildName) {
		try {
		if (pCurrentBuild<pNewBuild) {
			MessageBox box = new MessageBox(mShell, SWT.OK | SWT.CANCEL);
			box.setText("Updates");
			box.setMessage("new Version Found! : \r\n "+pNewBuildName+"\r\n Press OK for update!");
			box.open();
		} else {
			
			MessageBox box = new MessageBox(mShell, SWT.OK | SWT.CANCEL);
			box.setText("Updates");
			box.setMessage("No Updated found!");
			box.open();
			
		}
		}catch(Exception tE) {
			mLogger.error("Exception while check versions ",tE);
		}
	}
	
	

}
