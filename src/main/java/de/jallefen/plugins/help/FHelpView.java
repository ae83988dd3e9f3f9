/*
 * Shows help pages in an embedded SWT browser inside a bordered, closable view window. The window
 * has a toolbar with back, forward, stop and refresh, plus a dropdown listing fixed documentation
 * addresses. createContents builds the toolbar and browser. The constructor then loads either the
 * page saved under last_used in the view's config node or the help plugin's home page. Top-level
 * navigations and dropdown choices write the address back to last_used, so the config node holds
 * the page to reopen.
 */
package de.jallefen.plugins.help;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.util.FImageRegistry;
import de.jallefen.view.widgets.FBorderView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FHelpView
	extends FBorderView
{

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * Shared by all instances and guarded by the class lock in loadImages, so the toolbar images
	 * are registered only once however many help views open.
	 */
	private static boolean sImagesInitialized = false;

	/*===============*/
	/* Attributes */
	/*===============*/

	private Browser mBrowser;

	/*===============*/
	/* Constructors */
	/*===============*/

	public FHelpView(FControl pControl, FNode pSaved)
	{
		// The style bits give a title bar with close, maximize and minimize buttons and a
		// resizable border.
		super(pControl,
			  "Help",
			  pSaved,
			  SWT.CLOSE | SWT.TITLE | SWT.MAX | SWT.MIN | SWT.RESIZE);

		// A null saved node means a new view rather than a restored one. The plugin name and the
		// create key are written into the config node, and a 600 by 800 size with a 200 by 200
		// minimum is applied. Restored views skip all of this.
		if (pSaved == null)
		{
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "help_show");
			this.setMinimumSize(200, 200);
			this.setSize(600, 800);
		}
		// mBrowser must already exist here, built by createContents. Any exception while loading
		// is logged and does not stop construction.
		try
		{
			if (getConfigNode().containsPropertyName("last_used"))
			{

				mBrowser.setUrl((String) this.getConfigNode().getProperty("last_used"));
			}
			else
			{
				// Without a stored page, the plugin's home is loaded and stored as last_used at
				// once. The plugin must be an FHelpPlugin, otherwise the cast fails and the
				// exception is logged.
				String tHome = ((FHelpPlugin) pControl.getPlugin()).getHome();
				mBrowser.setUrl(tHome);
				getConfigNode().putProperty("last_used", tHome);
			}
		}
		catch (Exception e)
		{
			mLogger.error("Exception while init ", e);
		}
		((FSwtApp) FApp.App).getShell().forceFocus();
		((FSwtApp) FApp.App).getShell().forceActive();
	}

	/**
	 * Registers six normal and six hot toolbar images under fixed keys from the images folder of
	 * the data path. The flag is set under the class lock before any image is added, so every
	 * later caller returns at once.
	 */
	private static void loadImages()
	{
		synchronized (FHelpView.class)
		{
			if (sImagesInitialized)
				return;
			sImagesInitialized = true;

			FImageRegistry tRegistry = FImageRegistry.getInstance();
			String tPath = FApp.App.getPath("data") + "images/";
			tRegistry.addImage("browser_back",
							   tPath + "browser_back_no.png");
			tRegistry.addImage("browser_forward",
							   tPath + "browser_forward_no.png");
			tRegistry.addImage("browser_stop",
							   tPath + "browser_stop_no.png");
			tRegistry.addImage("browser_refresh",
							   tPath + "browser_reload_no.png");
			tRegistry.addImage("browser_local",
							   tPath + "browser_home_no.png");
			tRegistry.addImage("browser_online",
							   tPath + "browser_online_no.png");

			tRegistry.addImage("browser_back_hot",
							   tPath + "browser_back_act.png");
			tRegistry.addImage("browser_forward_hot",
							   tPath + "browser_forward_act.png");
			tRegistry.addImage("browser_stop_hot",
							   tPath + "browser_stop_act.png");
			tRegistry.addImage("browser_refresh_hot",
							   tPath + "browser_reload_act.png");
			tRegistry.addImage("browser_local_hot",
							   tPath + "browser_home_act.png");
			tRegistry.addImage("browser_online_hot",
							   tPath + "browser_online_act.png");

		}
	}

	/**
	 * Returns a new table on each call: column 0 is the label shown in the dropdown, column 1 the
	 * address it opens. Labels serve as lookup keys in the menu handler. With duplicate labels
	 * every match is loaded in turn and the last one stays.
	 */
	public static String[][] getDOC()
	{
		return new String[][]
		{
		{"Workbench Doc",
		 "https://updates.vendor.example/workbench/.help/Workbench.latest.pdf"},
		{"PFAL Doc",
		 "https://updates.vendor.example/workbench/.help/PFAL.latest.pdf"},
		{"LUA AppNote",
		 "https://updates.vendor.example/workbench/.help/LUA.latest.pdf"},
		{"LUA 5.2 Manual",
		 "https://www.lua.org/manual/5.2/"},
		{"LUA Wiki",
		 "https://git.vendor.example/pub/demo_lua/-/wikis/home"},
		{"FOX3 HW Doc",
		 "https://updates.vendor.example/workbench/.help/FOX3.latest.pdf"},
		{"FOX3 Promotion Kit",
		 "https://updates.vendor.example/workbench/.help/FOX3-promotion_kit-UG.pdf"},
		{"BOLERO40 HW Doc",
		 "https://updates.vendor.example/workbench/.help/BOLERO40.latest.pdf"},
		{"BOLERO40 Promotion Kit",
		 "https://updates.vendor.example/workbench/.help/BOLERO40-PromoKit-UG.pdf"},
		{"FOX3 Resources",
		 "https://www.vendor.example/products/fox3-series/#product-resources"},
		{"BOLERO40 Resources",
		 "https://www.vendor.example/products/bolero40-series/#product-resources"},
		{"WORKBENCH DEMO VIDEO",
		 "https://updates.vendor.example/workbench/.help/Workbench-DEMO.webm"}};
	}

	/**
	 * Lays out the composite as a one-column grid without margins, with the toolbar on top and the
	 * browser below taking all spare space.
	 */
	@Override
	protected void createContents()
	{
		super.createContents();

		final Composite tComposite = getComposite();
		GridLayout tLayout = new GridLayout();
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		tComposite.setLayout(tLayout);

		// Images must be registered before the getImage lookups below.
		loadImages();
		FImageRegistry tRegistry = FImageRegistry.getInstance();
		// Layout toolbar
		ToolBar tToolBar = new ToolBar(tComposite, SWT.FLAT);
		final ToolItem itemBack = new ToolItem(tToolBar, SWT.PUSH);
		itemBack.setText("Back");
		itemBack.setImage(tRegistry.getImage("browser_back"));
		itemBack.setHotImage(tRegistry.getImage("browser_back_hot"));
		final ToolItem itemForward = new ToolItem(tToolBar, SWT.PUSH);
		itemForward.setText("Forward");
		itemForward.setImage(tRegistry.getImage("browser_forward"));
		itemForward.setHotImage(tRegistry.getImage("browser_forward_hot"));
		final ToolItem itemStop = new ToolItem(tToolBar, SWT.PUSH);
		itemStop.setText("Stop");
		itemStop.setImage(tRegistry.getImage("browser_stop"));
		itemStop.setHotImage(tRegistry.getImage("browser_stop_hot"));
		final ToolItem itemRefresh = new ToolItem(tToolBar, SWT.PUSH);
		itemRefresh.setText("Refresh");
		itemRefresh.setImage(tRegistry.getImage("browser_refresh"));
		itemRefresh.setHotImage(tRegistry.getImage("browser_refresh_hot"));

		ToolItem item = new ToolItem(tToolBar, SWT.DROP_DOWN);
		item.setText("more Documentations");
		// The listener owns the popup menu; one menu item is added per table row, in table order.
		DropdownSelectionListener tDocListner = new DropdownSelectionListener(item);

		for (int i = 0; i < getDOC().length; i++)
		{
			tDocListner.add(getDOC()[i][0]);
		}
		item.addSelectionListener(tDocListner);

		// Layout Browser
		mBrowser = new Browser(tComposite, SWT.NONE);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		mBrowser.setLayoutData(data);
		// the last page shown opens again with the profile
		mBrowser.addLocationListener(new LocationAdapter()
		{
			@Override
			public void changed(LocationEvent event)
			{
				// Only top-level navigations are stored, so pages loading inside frames do not
				// overwrite the saved address.
				if (event.top)
					getConfigNode().putProperty("last_used", event.location);
			}
		});

		// Page history
		Listener listener = new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				// One handler serves all four buttons and tells them apart by their label text. A
				// renamed label must be renamed here too, or its clicks fall through to the print
				// branch.
				ToolItem item = (ToolItem) event.widget;
				String string = item.getText();
				if (string.equals("Back"))
					getBrowser().back();
				else if (string.equals("Forward"))
					getBrowser().forward();
				else if (string.equals("Stop"))
					getBrowser().stop();
				else if (string.equals("Refresh"))
					getBrowser().refresh();
				else
					System.out.println(string);
			}
		};
		itemBack.addListener(SWT.Selection, listener);
		itemForward.addListener(SWT.Selection, listener);
		itemStop.addListener(SWT.Selection, listener);
		itemRefresh.addListener(SWT.Selection, listener);

		// Relayout so the grid picks up the toolbar and browser created after the layout was set.
		tComposite.layout();
	}

	/**
	 * Unlike the dropdown, this does not write last_used itself and leaves that to the location
	 * listener.
	 */
	void setUrl(String pURL)
	{
		mBrowser.setUrl(pURL);
	}

	public final synchronized Browser getBrowser()
	{
		return mBrowser;
	}

	@Override
	public void clear()
	{
		// Clearing navigates to a fixed site rather than a blank page. The location listener
		// records this like any other top-level navigation.
		mBrowser.setUrl("https://www.vendor.example");
	}

	/**
	 * Opens a popup menu of documentation entries under the dropdown tool item when clicked.
	 * Choosing an entry shows its label on the tool item and loads every address whose label
	 * matches.
	 */
	class DropdownSelectionListener
		extends SelectionAdapter
	{
		private ToolItem dropdown;

		private Menu menu;

		public DropdownSelectionListener(ToolItem dropdown)
		{
			this.dropdown = dropdown;
			// The popup menu is parented to the toolbar's shell.
			menu = new Menu(dropdown.getParent().getShell());
		}

		public void add(String item)
		{
			MenuItem menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText(item);
			menuItem.addSelectionListener(new SelectionAdapter()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public void widgetSelected(SelectionEvent event)
				{
					MenuItem selected = (MenuItem) event.widget;
					// The tool item now shows the chosen label. The page-history listener is not
					// attached to this item, so the new text has no effect there.
					dropdown.setText(selected.getText());
					for (int i = 0; i < getDOC().length; i++)
					{
						if (selected.getText().equals(getDOC()[i][0]))
						{

							mBrowser.setUrl(getDOC()[i][1]);
							getConfigNode().putProperty("last_used", getDOC()[i][1]);
						}
					}

				}
			});
		}

		@Override
		public void widgetSelected(SelectionEvent event)
		{
			// Bounds are relative to the toolbar, so the item's corner is converted to display
			// coordinates first. Example: an item at (120, 0) with height 22, in a toolbar whose
			// origin is at (300, 200) on screen, opens the menu at (420, 222).
			ToolItem item = (ToolItem) event.widget;
			Rectangle rect = item.getBounds();
			Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
			menu.setLocation(pt.x, pt.y + rect.height);
			menu.setVisible(true);
		}
	}

}
