/*
 * Shows a setup wizard built from a JSON definition. main runs the FSwtApp steps in order and
 * disposes the display once runApp returns. initConfig must fill mDefinition before createWindows,
 * because createWindows makes the first page from it. mPages and mComposites are parallel stacks:
 * entry i is the page made from definition entry pages[i] and the composite it drew into, and the
 * StackLayout shows the top one. Every page gets the same mWizardData object, so values one page
 * puts there are seen by the pages after it.
 */
package de.jallefen.plugins.wizard;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.app.FAppDb;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.wizard.pages.BaseWizardPage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The setup wizard. It reads its definition (data/wizard/wizard.json: a title and
 * the pages, each with class, title and image), makes each page with its entry and
 * the data the pages share, and shows them one after another with Back, Next and
 * Finish. A page is made when it is reached; the pages before it stay alive,
 * Back drops the current one.
 */
public class FWizard extends FSwtApp {

	/** The wizard definition in the data directory */
	public static final String DEFINITION = "wizard/wizard.json";

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());
	/**
	 * One object shared by every page; pages read and write it to pass values forward.
	 */
	private final ObjectNode mWizardData = new ObjectMapper().createObjectNode();
	private JsonNode mDefinition;

	/** The pages reached so far and their composites; the last is shown */
	private final List<BaseWizardPage> mPages = new ArrayList<BaseWizardPage>();
	/**
	 * Always the same length as mPages, because both are added to and removed from together.
	 */
	private final List<Composite> mComposites = new ArrayList<Composite>();

	private Composite mPageArea;
	private final StackLayout mStack = new StackLayout();
	private Button mBtnBack;
	private Button mBtnNext;
	private Button mBtnFinish;

	public static void main(String[] pArgs) {
		FWizard tWizard = new FWizard();
		tWizard.init(pArgs);
		tWizard.buildApp();
		tWizard.startApp();
		tWizard.runApp();
		tWizard.getDisplay().dispose();
	}

	@Override
	protected void createUserDirectories() throws Exception {
		initDir(getPath("user_home"), ".workbench", "user_app");
	}

	/** Loads the user's settings, as the workbench does, and the wizard definition. */
	@Override
	protected boolean initConfig() {
		AppDb.load(FAppDb.SETTINGS, getPath("user_app"), getPath("etc"));
		AppDb.getSettings().setFile("settings.cfg");
		AppDb.getSettings().setPath(getPath("user_app"));

		// The data path is joined without a separator, so it is expected to end with one.
		File tFile = new File(getPath("data") + DEFINITION);
		try {
			mDefinition = new ObjectMapper().readTree(tFile);
		} catch (IOException tEx) {
			// initConfig cannot throw checked exceptions, so a missing or malformed definition
			// stops start-up unchecked.
			throw new UncheckedIOException("cannot read the wizard definition " + tFile, tEx);
		}
		// A missing title gives "" from asText. The name is reused as the title of page error
		// dialogs.
		getVersion().setName(mDefinition.path("title").asText());
		return true;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initActions() {
	}

	@Override
	protected void loadPlugins() {
	}

	@Override
	protected void createWindows() {
		Shell tShell = getShell();
		mPageArea = new Composite(tShell, SWT.NONE);
		mPageArea.setLayout(mStack);
		mPageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(tShell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Composite tButtons = new Composite(tShell, SWT.NONE);
		tButtons.setLayout(new GridLayout(3, true));
		tButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		mBtnBack = createButton(tButtons, "Back");
		mBtnBack.addListener(SWT.Selection, pEvent -> back());
		mBtnNext = createButton(tButtons, "Next");
		mBtnNext.addListener(SWT.Selection, pEvent -> next());
		mBtnFinish = createButton(tButtons, "Finish");
		mBtnFinish.addListener(SWT.Selection, pEvent -> finish());

		// Centres a window of at most 900 by 650. On a 1920 by 1080 area at (0,0) this gives
		// bounds (510, 215, 900, 650).
		Rectangle tArea = getMonitor().getClientArea();
		int tWidth = Math.min(900, tArea.width);
		int tHeight = Math.min(650, tArea.height);
		tShell.setBounds(tArea.x + (tArea.width - tWidth) / 2, tArea.y + (tArea.height - tHeight) / 2, tWidth, tHeight);

		// The first page of the definition is made here.
		showNextPage();
	}

	private static Button createButton(Composite pParent, String pText) {
		Button tButton = new Button(pParent, SWT.PUSH);
		tButton.setText(pText);
		tButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return tButton;
	}

	@Override
	protected void startApp() {
		// Lays out the shell before opening so the first page appears at its full size.
		getShell().layout(true, true);
		getShell().open();
	}

	/** Closes the wizard. */
	@Override
	public void quit() {
		// Guards against disposing twice if quit is reached after the shell is already gone.
		if (getShell().isDisposed() == false) {
			getShell().dispose();
		}
	}

	private BaseWizardPage getCurrentPage() {
		// Needs at least one page in mPages.
		return mPages.get(mPages.size() - 1);
	}

	/** Makes the page after the current one and shows it. */
	private void showNextPage() {
		// The next entry sits at index mPages.size(): with two pages made, pages[2] is read. next
		// only calls this while that index exists.
		JsonNode tPageData = mDefinition.path("pages").get(mPages.size());
		Composite tComposite = new Composite(mPageArea, SWT.NONE);
		try {
			// The class named in the entry must have a public constructor taking (JsonNode
			// pageData, JsonNode wizardData).
			BaseWizardPage tPage = (BaseWizardPage) Class.forName(tPageData.path("class").asText())
					.getConstructor(JsonNode.class, JsonNode.class).newInstance(tPageData, mWizardData);
			tPage.createControls(tComposite);
			mPages.add(tPage);
			mComposites.add(tComposite);
		} catch (Exception tEx) {
			mLogger.error("cannot show the page " + tPageData, tEx);
			tComposite.dispose();
			MessageDialog.openError(getShell(), getVersion().getName(),
					"Cannot show the page " + tPageData.path("title").asText() + ": " + tEx);
			return;
		}
		showCurrentPage();
	}

	private void showCurrentPage() {
		// Shows the top composite.
		mStack.topControl = mComposites.get(mComposites.size() - 1);
		mPageArea.layout(true, true);
		mBtnBack.setEnabled(mPages.size() > 1);
		// Finish is enabled only on the last defined page: with three pages, only when mPages
		// holds three.
		mBtnFinish.setEnabled(mPages.size() == mDefinition.path("pages").size());
	}

	private void next() {
		// The page is asked first and may veto. On the last page nothing happens even when it
		// agrees.
		if (getCurrentPage().onNext() && mPages.size() < mDefinition.path("pages").size()) {
			showNextPage();
		}
	}

	private void back() {
		// The first page can never be left backwards, and onPrevious may veto leaving the others.
		if (mPages.size() > 1 && getCurrentPage().onPrevious()) {
			mPages.remove(mPages.size() - 1);
			// The dropped page is forgotten, so pressing Next again builds a new instance of it.
			mComposites.remove(mComposites.size() - 1).dispose();
			showCurrentPage();
		}
	}

	private void finish() {
		// The current page may keep the wizard open.
		if (getCurrentPage().canFinish()) {
			quit();
		}
	}
}
