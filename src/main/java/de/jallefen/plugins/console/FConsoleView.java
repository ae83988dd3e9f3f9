/*
 * A console window with a column of panes above a one-line command input. `createContents`
 * restores each pane saved under the config node "panes", or adds one new pane. Before each pane
 * is made, the present terminal settings are copied into its node. Lines from the device go to
 * every pane whose in-filter passes; a sent command is echoed to every pane whose out-filter
 * passes. Panes can be maximized or closed, and closing the last one closes the console.
 */
package de.jallefen.plugins.console;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.view.widgets.FBorderView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A console: panes showing what the device sends, each with its own filters,
 * and an input line whose commands go to the device.
 */
public class FConsoleView extends FBorderView {
	/** keys of the settings "plugins/terminal" copied into each pane's node */
	private static final String[] SETTINGS_KEYS = { "maxLines", "maxChars", "consolefontname", "consolefontheigt", "consolefontstyle" };

	// no initialisers: the fields are set in createContents, which runs inside the super constructor
	private List<FSimpleConsolePane> mPanes;
	private FSimpleConsolePane mMaximized;
	private Composite mPaneArea;
	private Text mInput;

	public FConsoleView(FConsoleControl pControl, FNode pSaved) {
		// The caption comes from the plugin settings.
		super(pControl, getSettingsCaption(pControl), pSaved, SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.TITLE);

		// A new console records its plugin and creating action in its config node, and only it
		// gets the default size of 640 x 480.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "terminal_show");
			setSize(640, 480);
		}
	}

	/** The console name of the settings, or "Console". */
	private static String getSettingsCaption(FControl pControl) {
		// An empty caption setting falls back to "Console".
		String tCaption = pControl.getPlugin().getNode().property("caption");
		return (tCaption.length() > 0 ? tCaption : "Console");
	}

	@Override
	protected void createContents() {
		// The super call must come first, since it provides `getComposite`.
		super.createContents();
		Composite tContent = getComposite();
		// One column, with the pane area taking all free space above the input line.
		GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tContent.setLayout(tLayout);

		mPanes = new ArrayList<FSimpleConsolePane>();
		mPaneArea = new Composite(tContent, SWT.NONE);
		mPaneArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout tPaneLayout = new GridLayout(1, false);
		tPaneLayout.marginWidth = 0;
		tPaneLayout.marginHeight = 0;
		mPaneArea.setLayout(tPaneLayout);

		mInput = new Text(tContent, SWT.SINGLE | SWT.BORDER);
		mInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		mInput.setToolTipText("Command, Enter sends it");
		// On a single-line Text, DefaultSelection fires when Enter is pressed.
		mInput.addListener(SWT.DefaultSelection, new Listener() {
			@Override
			public void handleEvent(Event pEvent) {
				sendInput();
			}
		});

		// Created if missing, so a new console gets an empty "panes" node.
		FNode tPanes = getConfigNode().node("panes");
		// The saved pane node is passed as both node and saved state, so the pane restores itself.
		for (FNode tNode : tPanes.getAllNodes())
			addPane(tNode, tNode);
		// With no saved panes, the first free name among pane0, pane1, and so on is found; here
		// that is pane0.
		if (mPanes.isEmpty()) {
			int i = 0;
			while (tPanes.containsNodeName("pane" + i)) i++;
			addPane(tPanes.node("pane" + i), null);
		}
	}

	private void addPane(FNode pNode, FNode pSaved) {
		FNode tSettings = getControl().getPlugin().getNode();
		// Only keys present in the settings are copied. They overwrite the pane's own values on
		// every opening.
		for (String tKey : SETTINGS_KEYS)
			if (tSettings.containsPropertyName(tKey)) pNode.putProperty(tKey, tSettings.property(tKey));

		FSimpleConsolePane tPane = new FSimpleConsolePane(new FSimpleConsolePaneParameter(mPaneArea, SWT.NONE, this, pNode, pSaved));
		tPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// With no font name the pane uses the FFonts font at height 8, which this pane does not
		// dispose.
		if (pNode.property("consolefontname").length() == 0) {
			tPane.setFont(FFonts.getMonospacedFont(8, SWT.NORMAL));
		} else {
			// A named font needs integer strings in "consolefontheigt" and "consolefontstyle", or
			// `parseInt` throws.
			final Font tFont = new Font(getDisplay(), pNode.property("consolefontname"),
					Integer.parseInt(pNode.property("consolefontheigt")), Integer.parseInt(pNode.property("consolefontstyle")));
			tPane.setFont(tFont);
			// This pane owns the font it created, and it is disposed with the pane.
			tPane.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent pEvent) {
					tFont.dispose();
				}
			});
		}
		mPanes.add(tPane);
		layoutPanes();
	}

	/** Closes a pane; closing the last one closes the console. */
	void removePane(FSimpleConsolePane pPane) {
		// A pane not in the list, for example one already removed, is ignored.
		if (!mPanes.remove(pPane)) return;
		// Clearing the maximized pane lets the remaining panes show again.
		if (mMaximized == pPane) mMaximized = null;
		if (mPanes.isEmpty()) {
			// The last pane is not disposed here; closing the console takes it down with the
			// window.
			close();
			return;
		}
		pPane.dispose();
		layoutPanes();
	}

	/** Shows only the given pane, or all panes for null. */
	void maximizePane(FSimpleConsolePane pPane) {
		mMaximized = pPane;
		layoutPanes();
	}

	private void layoutPanes() {
		for (FSimpleConsolePane tPane : mPanes) {
			// With no maximized pane all panes show. Excluded panes take no room in the grid, and
			// `layout(true)` drops cached sizes.
			boolean tShown = (mMaximized == null || mMaximized == tPane);
			((GridData) tPane.getLayoutData()).exclude = !tShown;
			tPane.setVisible(tShown);
		}
		mPaneArea.layout(true);
	}

	/** The content of a side bar line: the time the line arrived. */
	String getSideBarContent(int pId) {
		// `pId` is not used: the content is the current time, e.g. "14:03:07.215".
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
	}

	/** Shows a line received from the device. */
	void addIncoming(String pText) {
		// Each pane filters on its own, so a line can show in several panes or in none.
		for (FSimpleConsolePane tPane : mPanes)
			if (passes(tPane, pText, true)) tPane.addText(pText, true);
	}

	private void sendInput() {
		// CRLF is appended, so typing "help" sends "help\r\n".
		String tText = mInput.getText() + "\r\n";
		try {
			((FConsoleControl) getControl()).send(tText);
		} catch (IOException tException) {
			getControl().getLogger().error("cannot send the command", tException);
			// On failure the input is kept for another try, and nothing is echoed.
			return;
		}
		mInput.setText("");
		// The echo includes the appended CRLF.
		for (FSimpleConsolePane tPane : mPanes)
			if (passes(tPane, tText, false)) tPane.addText(tText, false);
	}

	/** Whether the pane's in- or out-filter lets the text through: any of its terms must match. */
	private static boolean passes(FSimpleConsolePane pPane, String pText, boolean pIncoming) {
		Button tEnable = (pIncoming ? pPane.mFilterEnable : pPane.mOutFilterEnable);
		// A filter that is unchecked or whose checkbox is disabled lets everything through, and so
		// does an empty term list.
		if (!tEnable.getSelection() || !tEnable.getEnabled()) return true;
		String[] tTerms = (pIncoming ? pPane.getFilter() : pPane.getOutFilter());
		if (tTerms.length == 0) return true;
		for (String tTerm : tTerms) {
			// Each term is compiled anew for every line, and `find` matches anywhere in it. The
			// other filter type matches case-insensitively, e.g. term "err" passes "ERROR 5".
			if (pPane.getFilterType() == IConsole.FILTER_REGEXP) {
				try {
					if (Pattern.compile(tTerm).matcher(pText).find()) return true;
				} catch (PatternSyntaxException tException) {
					// an unfinished expression matches nothing
				}
			} else if (pText.toLowerCase().contains(tTerm.toLowerCase())) {
				return true;
			}
		}
		// Reached only when no term matched.
		return false;
	}

	@Override
	public void clear() {
		// Clears the content of each pane.
		for (FSimpleConsolePane tPane : mPanes)
			tPane.clear();
	}
}
