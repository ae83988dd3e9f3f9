/*
 * Window that shows the application's configuration as a tree. createContents splits the content
 * with a sash, fills the left tree from the profile, settings and runtime nodes of FApp.AppDb, and
 * gives the right pane no widgets. Two parseCategories overloads walk the nodes: the Tree overload
 * adds root items, and the TreeItem overload adds properties and child nodes recursively. The
 * constructor tags a fresh config node with the plugin name and the debug_show action, and loads
 * the profile list.
 */
package de.jallefen.plugins.debug;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.app.FAppRuntime;
import de.jallefen.app.FAppSettings;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.app.profile.FProfileManager;
import de.jallefen.view.widgets.FBorderView;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FDebugView extends FBorderView {
	FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private List<FAppProfile> mProfiles;

	private FAppProfile mSelectedProfile;
	private StyledText mTxtDescription;
	private Button mBtnReadonly;
	private Button mBtnDefaultProfile;
	private Button mBtnAutostart;

	private Color mTxtBackgroundParent;
	private Color mTxtBackgroundDefault;

	private FAppProfile mProfile = new FAppProfile();
	private FAppSettings mSettings = new FAppSettings();
	private FAppRuntime mRuntime = new FAppRuntime();
	
	//
	// CONSTRUCTOR
	//

	public FDebugView(FControl pControl, FNode pSaved) {
		super(pControl, "Debug", pSaved, SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.TITLE);

		// Only a fresh view, with no saved node, gets these properties and the 480x640 default
		// size; a restored view skips this block.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "debug_show");
			setSize(480, 640);
		}

		((FSwtApp) FApp.App).getShell().forceFocus();
		((FSwtApp) FApp.App).getShell().forceActive();
		// mSelectedProfile starts as an empty profile; getProfile returns it, and the update
		// methods write into it and save it.
		mProfiles = FProfileManager.getInstance().getProfiles();
		mSelectedProfile = new FAppProfile();
	}

	//
	// FORM CREATION
	//
	protected void createContents() {
		super.createContents();
		Composite tContent = getComposite();
		GridLayout tGridLayout = new GridLayout(2, false);
		tGridLayout.marginTop = 2;
		tGridLayout.marginWidth = 0;
		tGridLayout.marginHeight = 0;
		tGridLayout.horizontalSpacing = 10;
		tGridLayout.verticalSpacing = 8;
		GridData tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tContent.setLayout(tGridLayout);
		tContent.setLayoutData(tGridData);
		
		SashForm tSash = new SashForm(tContent, SWT.HORIZONTAL);
		Composite tComposite = new Composite(tSash, SWT.FLAT);
		tGridData = new GridData(SWT.LEFT, SWT.TOP, true, true);
		tComposite.setLayoutData(tGridData);
		tComposite.setLayout(new GridLayout());
		
		Tree tTree = new Tree(tComposite, 8391168);
		// tree width is based on about 30 average characters
		GC gc = new GC(tTree);
		FontMetrics fm = gc.getFontMetrics();
		int width = 30 * fm.getAverageCharWidth();
		gc.dispose();	

		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The height hint is 20 pixels less than the view's height, so the 640-pixel default gives
		// 620.
		tGridData.heightHint = getBounds().height - 20;
		tGridData.widthHint = width;
		tTree.setLayoutData(tGridData);

		tComposite = new Composite(tSash, SWT.FLAT);
		tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tComposite.setLayoutData(tGridData);
		tComposite.setLayout(new GridLayout());			
		
		// Each top-level node of the three sources is passed to parseCategories, which lists only
		// that node's children, so the top-level nodes themselves get no item of their own.
		FApp.AppDb.dump();
		for (FNode tNode : FApp.AppDb.getProfile().getAllNodes())
			parseCategories(tTree, tNode);
		for (FNode tNode : FApp.AppDb.getSettings().getAllNodes())
			parseCategories(tTree, tNode);		
		for (FNode tNode : FApp.AppDb.getRuntime().getAllNodes())
			parseCategories(tTree, tNode);	
		

	}
	
	/**
	 * Adds a root item for each non-null child of pNode, captioned by its caption property or by
	 * the node name when that caption is empty, then fills the item through the TreeItem overload.
	 */
	private void parseCategories(Tree pTree, FNode pNode) {
		if (pNode == null)
			return;
		
		for (FNode tNode : pNode.getAllNodes()) {
			if (tNode != null) {
				String tCaption = tNode.property("caption");
				TreeItem tItem = new TreeItem(pTree, SWT.NONE);
				tItem.setText(tCaption.length() > 0 ? tCaption : tNode.getName());
				parseCategories(tItem, tNode);
			}
		}   
		
		
	}
	
	/**
	 * Under pItem, adds one item per property of pNode, using its string form, then one item per
	 * child node named by the node name, recursing to any depth; below the root level, the caption
	 * property is not used for naming.
	 */
	private void parseCategories(TreeItem pItem, FNode pNode) {
		if (pNode == null)
			return;
		
		for (Object tCaption: pNode.getAllProperties()) {		
			TreeItem tItem = new TreeItem(pItem, SWT.NONE);
			tItem.setText(tCaption.toString());
		}   
		for (FNode tChildNode : pNode.getAllNodes()) {
			TreeItem tItem = new TreeItem(pItem, SWT.NONE);
			tItem.setText(tChildNode.getName());
			parseCategories(tItem, tChildNode);
		}
	}
	

	protected void updateProfileFromCombo() {

	}

	protected void deleteProfile() {

	}

	/**
	 * Copies the description text into the selected profile and saves it immediately, so each call
	 * persists.
	 */
	protected void updateProfileDescription() {
		mSelectedProfile.setLongDescription(mTxtDescription.getText());
		mSelectedProfile.save();
	}

	protected void updateReadonly() {
		// The checkbox state is stored as 1 when selected and 0 otherwise.
		mSelectedProfile.setReadonly(mBtnReadonly.getSelection() ? 1 : 0);
		mSelectedProfile.save();

	}

	protected void updateDefaultProfile() {
	}

	protected void updateAutostartDefault() {

	   	// Logs the whole settings tree as XML at debug level.
	   	mLogger.debug(FApp.AppDb.getSettings().toXML());
	}
	
	public synchronized FAppProfile getProfile() {
		return mSelectedProfile;
	}

}
