package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import de.jallefen.app.FApp;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.util.FImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A page of the wizard. It is made with its entry of the wizard definition
 * (title, image) and the data the pages share; the wizard calls
 * {@link #createControls(Composite)} when the page is shown and asks
 * {@link #onNext()}, {@link #onPrevious()} and {@link #canFinish()} before it leaves.
 */
public class BaseWizardPage {

	protected JsonNode pageData;
	protected JsonNode wizardData;

	private Composite mContentPane;

	public BaseWizardPage(JsonNode pPageData, JsonNode pWizardData) {
		pageData = pPageData;
		wizardData = pWizardData;
	}

	/** Builds the title bar with the page's title and image, and below it the content pane. */
	public void createControls(Composite pParent) {
		// The page sets the layout of the composite the wizard gives it.
		GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginWidth = 10;
		pParent.setLayout(tLayout);

		Composite tTitleBar = new Composite(pParent, SWT.NONE);
		tTitleBar.setLayout(new GridLayout(2, false));
		tTitleBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		tTitleBar.setBackground(FColors.WHITE);

		Label tTitle = new Label(tTitleBar, SWT.NONE);
		tTitle.setText(pageData.path("title").asText());
		tTitle.setBackground(FColors.WHITE);
		tTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		FontData tFontData = tTitle.getFont().getFontData()[0];
		// The title is two points larger than the label's font and bold. A Font created here must
		// be disposed, so it goes with the label.
		Font tFont = new Font(tTitle.getDisplay(), tFontData.getName(), tFontData.getHeight() + 2, SWT.BOLD);
		tTitle.setFont(tFont);
		tTitle.addDisposeListener(pEvent -> tFont.dispose());

		String tImagePath = pageData.path("image").asText();
		// The image path is relative to the data directory.
		FImageRegistry.getInstance().addImage("wizard_" + tImagePath, FApp.App.getPath("data") + tImagePath);
		Image tImage = FImageRegistry.getInstance().getImage("wizard_" + tImagePath);
		// Without a loadable image the title bar shows the title only.
		if (tImage != null) {
			Label tImageLabel = new Label(tTitleBar, SWT.NONE);
			tImageLabel.setImage(tImage);
			tImageLabel.setBackground(FColors.WHITE);
		}

		new Label(pParent, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// It has no layout. Subclasses set one after super.createControls and fill it.
		mContentPane = new Composite(pParent, SWT.NONE);
		mContentPane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/** @return the composite below the title bar that holds the page's own controls */
	public Composite getmContentPane() {
		return mContentPane;
	}

	/** @return false to stay on the page when Next is pressed */
	public boolean onNext() {
		return true;
	}

	/** @return false to stay on the page when Back is pressed */
	public boolean onPrevious() {
		return true;
	}

	/** @return false to keep the wizard open when Finish is pressed */
	public boolean canFinish() {
		return true;
	}
}
