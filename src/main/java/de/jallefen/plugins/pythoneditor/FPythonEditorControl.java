/*
 * Backs one python editor view and links it to the data stream. A filter's down-link and up-link
 * each get a separator consumer built from "\r\n". Strings from the down-link are parsed by the
 * command handler module and kept as the last incoming data. Strings from the up-link are kept as
 * the last outgoing data. Both hand their work to the display thread with syncExec. The
 * constructor creates the view, numbers its caption from the plugin's counter and registers it
 * with the view manager. Accessors are synchronized on the control.
 */
package de.jallefen.plugins.pythoneditor;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FFilter;
import de.jallefen.com.FParserSeparator;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.plugins.editor.FCommandHandlerModule;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.util.Hashtable;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;

public class FPythonEditorControl extends FSingleViewControl
{
	private String mSeparator;
	private FParserSeparator mDownSeparator;
	private FParserSeparator mUpSeparator;
	private FFilter mLinkFilter;
	private String mIncommingData;
	private String mOutgoingData;
	private FCommandHandlerModule mConfigModule;
	private FCmdObject mResponse;
	private Hashtable<Integer, String> mShowList;
	private Hashtable<CTabItem, File> mFileList;
	private FPythonEditorPlugin mPlugin;
	
	public FPythonEditorControl(FPlugin pPlugin, FNode pNode)
	{
		super(pPlugin, pNode);
		// initialize does not use mPlugin, so it is safe to call before mPlugin is assigned.
		initialize();
		mPlugin = (FPythonEditorPlugin)pPlugin;
		mShowList = new Hashtable<Integer, String>();
		mFileList = new Hashtable<CTabItem, File>();
		setView(new FPythonEditorView(this, pNode));
		FView tView = getView();
		// The caption gets the plugin's current counter, and the counter is then advanced.
		// Example: with the counter at 1 the caption ends in " 1" and the counter becomes 2.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		Rectangle tBounds = getView().getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);
		// Without a saved node the view is added at the manager's default place. A restored view
		// is placed at the position read from its own bounds.
		if (pNode == null)
			FViewManager.getManager().addView(tView);
		else
			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
	}
	
	private void initialize()
	{
		mLinkFilter = new FFilter();
		mConfigModule = new FCommandHandlerModule();
		// The separators receive this string when constructed, so a later setSeparator does not
		// change the ones already built.
		mSeparator = "\r\n";
		
		
		mDownSeparator = new FParserSeparator(mSeparator)
		{
			@Override
			public void useString(final String pString)
			{
				((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						// The data is parsed before it is recorded, so getIncommingData shows it
						// only after parsing returns.
						getConfigModule().parseAsciiData(pString);
						setIncommingData(pString);
					}
				});
			}
		};
		
		mUpSeparator = new FParserSeparator(mSeparator)
		{
			@Override
			public void useString(final String pString)
			{
				((FSwtApp)FApp.App).getDisplay().syncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							setOutgoingData(pString);
						}
						catch (Exception tEx)
						{
							// Exceptions are printed here and are not passed back to the
							// delivering thread.
							tEx.printStackTrace();
						}
					}
				});
			}
		};
		
		// The consumers are attached before the links are registered with the base control, so no
		// data arrives at a link without a consumer.
		getLinkFilter().getDownLink().addConsumer(mDownSeparator);
		getLinkFilter().getUpLink().addConsumer(mUpSeparator);
		addDownlink(getLinkFilter().getDownLink());
		addUplink(getLinkFilter().getUpLink());
	}

	public synchronized String getSeparator()
	{
		return mSeparator;
	}

	public synchronized void setSeparator(String pSeparator)
	{
		mSeparator = pSeparator;
	}

	public synchronized FParserSeparator getDownSeparator()
	{
		return mDownSeparator;
	}

	public synchronized void setDownSeparator(FParserSeparator pDownSeparator)
	{
		mDownSeparator = pDownSeparator;
	}

	public synchronized FParserSeparator getUpSeparator()
	{
		return mUpSeparator;
	}

	public synchronized void setUpSeparator(FParserSeparator pUpSeparator)
	{
		mUpSeparator = pUpSeparator;
	}

	public synchronized FFilter getLinkFilter()
	{
		return mLinkFilter;
	}

	public synchronized void setLinkFilter(FFilter pLinkFilter)
	{
		mLinkFilter = pLinkFilter;
	}

	public synchronized String getIncommingData()
	{
		return mIncommingData;
	}

	public synchronized void setIncommingData(String pIncommingData)
	{
		mIncommingData = pIncommingData;
	}

	public synchronized String getOutgoingData()
	{
		return mOutgoingData;
	}

	public synchronized void setOutgoingData(String pOutgoingData)
	{
		mOutgoingData = pOutgoingData;
	}

	public synchronized FCommandHandlerModule getConfigModule()
	{
		return mConfigModule;
	}

	public synchronized void setConfigModule(FCommandHandlerModule pConfigModule)
	{
		mConfigModule = pConfigModule;
	}

	public synchronized FCmdObject getResponse()
	{
		return mResponse;
	}

	public synchronized void setResponse(FCmdObject pResponse)
	{
		mResponse = pResponse;
	}

	/**
	 * Returns the live table, not a copy; Hashtable synchronizes its own operations.
	 */
	public synchronized Hashtable<Integer, String> getShowList()
	{
		return mShowList;
	}

	public synchronized void setShowList(Hashtable<Integer, String> pShowList)
	{
		mShowList = pShowList;
	}

	public synchronized Hashtable<CTabItem, File> getFileList()
	{
		return mFileList;
	}

	public synchronized void setFileList(Hashtable<CTabItem, File> pFileList)
	{
		mFileList = pFileList;
	}
	
	
}
