/*
 * Lets a user open a packaged firmware file, shows its bitmap and phonebook images in check-box
 * tables, and writes the ticked replacement images back out. The Browse button calls openFile,
 * which records the chosen path as both source and output. initializeGui then parses the file
 * through FXMLContentParser, keeps the firmware size and the original bytes, and fills the tables
 * through loadImages and loadPhoneBookImages. Each check box adds or removes an id-to-file pair in
 * mUpdateImageList, and showFileDialog records replacement images there too. The two save buttons
 * set the mInFirmware and mResource flags and call genarateResorceFile. That call hands the map
 * either to FFirmwareWriter or to addToSystemArray, which fills mBuffer, and then to
 * writeResource, which wraps mBuffer into a file.
 */
package de.jallefen.plugins.resourcegenerator;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.module.deviceserver.resources.resource.FInvalidResourceException;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.util.FBMPGenerator;
import de.jallefen.util.FBytes;
import de.jallefen.util.FCRC16;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FUtil;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.xml.FXmlException;

import java.awt.Color;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * The instance field initializers further down, such as mFontData, run after the super constructor
 * returns and before the constructor body, so getShell() must already return a shell at that
 * point.
 */
public class FResourceGeneratorView extends FSimpleView {

	// Magic strings of the user and the default resource section
	private static final byte[] mUserMagic 					= "XSR_".getBytes();
	/**
	 * mUserMagic opens every standalone resource file written by writeResource; mDefaultMagic
	 * opens the rebuilt section built by saveTextToFirmware, whose original copy is found in the
	 * firmware by comparing bytes against mSequence.
	 */
	private static final byte[] mDefaultMagic 				= "DSR_".getBytes();

	/** Byte sequence of the default resource magic "DSR_" */
	private static final int[] mSequence					= new int[] {68, 83, 82, 95};
	private static final int[] mIdSequence					= new int[] {1,0, 0, 64};
	
	/**Scalling Params**/
	private int mScaleWidth;
	/**
	 * writeBitmap sets these to 128 and 95 before each addToSystemArray call, which reads them
	 * back through getScaleWidth and getScaleHeight to size the scaled bitmap.
	 */
	private int mScaleHeight;
	
	/** Path for the Variants*/
	private static final String sStandardDefaulLocation 		= FApp.App.getPath("data")  + "resource/standard/";
	/**
	 * Both folders are built once, when the class loads, so FApp.App must be set up before this
	 * class is first used. loadImages and loadPhoneBookImages use the standard folder only for
	 * variant "std" and this one for every other variant.
	 */
	private static final String sSimpledDefaulLocation 			= FApp.App.getPath("data")  + "resource/elderly/";

	//Image shown when no default image exists
	private File mNoImage										= new File(FApp.App.getPath("data")  + "resource/no-image.jpg");
	
	
	/** Resource file to modify with the program*/
	private File mResourceFile;
	
	/** The System Array Id of the image currently written into the Resource Array*/
	private byte[] mIdSum;
	
	/** List to hold the path to teh file to update the resource */
	private Map<String, File> mUpdateImageList  				= new Hashtable<String, File>();
	
	/**
	 * The constructor sets up the view title and initial size; widgets are created later in
	 * createContents.
	 */
	public FResourceGeneratorView(FControl pControl, FNode pSaved) {
		super(pControl, pSaved, 68);
		// This sets a JVM-wide system property, so every component that reads "file.encoding"
		// afterwards sees the new value, not just this view.
		System.setProperty("file.encoding", "UTF-8");
		setText("Resources");
		// Only a new view, one with no saved node, writes the plugin name and the "create" key
		// into its config node; a restored view keeps the properties it was saved with.
		if (pSaved == null) {
			getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
			getConfigNode().putProperty("create", "resourcegenerator_show");
		}
		setSize(600, 450);
	}	
	
	/** Color Preview Composite*/
	private Composite mColorPreviewComp;
	
	private Text mHexColor;
	
	/**
	 * These are evaluated at construction time, so the shell's first font decides the face name;
	 * mFont is that face at 20 points, bold and italic, and is used only to outline "Preview" in
	 * the colour preview.
	 */
	FontData mFontData = getShell().getFont().getFontData()[0];
	final Font mFont = new Font(Display.getDefault(), mFontData.getName(), 20, SWT.BOLD | SWT.ITALIC);

	/**
	 * This table must exist before clearHashMaps runs, because clearHashMaps checks whether it has
	 * items to decide whether the parser maps need clearing.
	 */
	private Table mIconList;
	/**
	 * updateColorCombo fills this with the colour values, not the colour ids, of the current
	 * parser.
	 */
	private Combo mElementsCombo;

	/** Flag to check if the resource should be saved to firmware of not*/
	private boolean mInFirmware;

	/** Flag to check the used extention */
	private boolean mResource;
		
	/** Offset to start with the inserating of the resource section*/
	private int mFirmwareSize =-1;

	/** Image file currently written to the resource*/
	private File mUpdateImage;

	/**Table for the languages*/
	private Table mTable;

	/**
	 * init and initializeGui each replace this generator, so its replaced-image map, default-image
	 * map and RGB values start fresh every time a firmware file is opened.
	 */
	private FResourceGenerator mGenerator;
	/**
	 * This holds the whole original firmware as returned by FXMLContentParser.parseFirmare.
	 * saveTextToFirmware copies its first getFirmwareSize() bytes unchanged and scans the rest for
	 * the default resource section.
	 */
	private byte[] mFirmwareBuffer;
	private byte[] mNewBuffer;
		
	private FBufferByteArrayOutputStream mCoppyBuffer = new FBufferByteArrayOutputStream();
	/**
	 * mBuffer collects the encoded resource entries appended by addToSystemArray, writeFonts and
	 * writeColors. genarateResorceFile resets it before each save, and writeResource writes it
	 * after a 12-byte header.
	 */
	private FBufferByteArrayOutputStream mBuffer = new FBufferByteArrayOutputStream();

	/**
	 * The output path is set by openFile (to the opened file itself), openFileToSave and saveFrp;
	 * both save paths write their final result to it.
	 */
	private String mFileToSave;

	private Button mNewLanguageButton;
	/**
	 * showFileDialog looks up this image as a map value to decide which BMPS or phonebook entry to
	 * remove; callers store it only after showFileDialog returns true.
	 */
	private Image mImageToReplace;

	private Button mSaveToButton;

	/**
	 * initializeGui enables this button only when the firmware variant is "sim".
	 */
	private Button mNewPhonebookIten;

	private Table mPhonebookList;

	private boolean mIsResource;


	/**
	 * This must run before any listener can reach mGenerator; createContents calls it first for
	 * that reason.
	 */
	private void init() {
		mGenerator = new FResourceGenerator(new Hashtable<java.awt.Image, String>(), new Hashtable<String, File>());
	}

	/**
	 * The layout is one column, so the parts stack in the order they are created: path row, tab
	 * folder, button bar.
	 */
	@Override
	protected void createContents() {
		init();
		GridLayout tLayout = new GridLayout();
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		tLayout.marginLeft = 5;
		tLayout.marginRight = 5;
		tLayout.marginTop = 5;
		tLayout.numColumns = 1;
		tLayout.horizontalSpacing = 0;
		tLayout.verticalSpacing = 5;
		tLayout.marginBottom = 3;
		setLayout(tLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite tSelectionComp = new Composite(this, SWT.BORDER);
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tSelectionComp.setLayoutData(tData);
		tLayout = new GridLayout();
		tLayout.numColumns = 3;
		tSelectionComp.setLayout(tLayout);
		tSelectionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Label tFirmwareLabel = new Label(tSelectionComp, SWT.NONE);
		tFirmwareLabel.setText("Firmware : ");
		tFirmwareLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		
		
		final StyledText tFirmwareText = new StyledText(tSelectionComp, SWT.SINGLE | SWT.BORDER);
		tFirmwareText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		
		final Button tBrowseButton = new Button(tSelectionComp, SWT.PUSH);
		tBrowseButton.setText("Browse...");
		tBrowseButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

		GridLayout tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;

		final Composite tComp = new Composite(this, SWT.BORDER);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tComp.setLayout(tGridLayout);
		tComp.setLayoutData(tData);

		final CTabFolder tTabFolder = new CTabFolder(tComp, SWT.NONE);
		tTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tTabFolder.setSimple(false);
		tTabFolder.setUnselectedImageVisible(false);
		tTabFolder.setUnselectedCloseVisible(false);
	    
	    // openFile returns false when the dialog is cancelled, so tables and maps are only reset
	    // after a file has actually been chosen.
	    Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
				final Widget tComp = pEvent.widget;
				if( (tComp == tBrowseButton) && openFile("*.frp")) {
						clearHashMaps();
						initializeGui(tFirmwareText);
				}
			}
		};
		// initializeGui also puts the chosen path into tFirmwareText, so the text field reflects
		// the last successful open, not typed input.
		tBrowseButton.addListener(SWT.Selection, tListener);
		
		// Both tab builders must run here, before any Browse click, because clearHashMaps and
		// initializeGui use mIconList, mPhonebookList and mNewPhonebookIten, which these builders
		// create.
		createLogoItem(tTabFolder);
		createPhonebookItem(tTabFolder);
		

	    tTabFolder.setMinimizeVisible(true);
	    tTabFolder.setMaximizeVisible(true);
	    tTabFolder.setSelectionBackground(((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
	    // Maximize and restore swap the folder's layout data between grabbing and not grabbing
	    // vertical space; tComp.layout(true) is needed afterwards so the new layout data take
	    // effect.
	    tTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
	        @Override
			public void minimize(CTabFolderEvent event) {
	        	tTabFolder.setMinimized(true);
	        	tComp.layout(true);
	        }
	        @Override
			public void maximize(CTabFolderEvent event) {
	        	tTabFolder.setMaximized(true);
	        	tTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	        	tComp.layout(true);
	        }
	        @Override
			public void restore(CTabFolderEvent event) {
	        	tTabFolder.setMinimized(false);
	        	tTabFolder.setMaximized(false);
	        	tTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	        	tComp.layout(true);
	        }
	    });
		// Index 0 is the "Logo & Icons" tab, the first one created above.
		tTabFolder.setSelection(0);
		
		createButtons();
		pack();
	}

	/**
	 * An empty icon table is taken to mean nothing was loaded yet, so the parser maps and the
	 * update list are cleared only on a second or later open. The disposed children are the
	 * check-box buttons placed by TableEditor; the rows themselves are removed by removeAll in the
	 * load methods.
	 */
	protected void clearHashMaps() {
		if(mIconList.getItems().length > 0) {
			mGenerator.getParser().getBaseLanguage().clear();
			mGenerator.getParser().getBMPS().clear();
			mGenerator.getParser().getColors().clear();
			mGenerator.getParser().getComments().clear();
			mGenerator.getParser().getFonts().clear();
			// The languages value is emptied in place with delete(0, length()), so callers holding
			// the same object see it empty.
			mGenerator.getParser().getLangeuages().delete(0, mGenerator.getParser().getLangeuages().length());
			mGenerator.getParser().getPhonebook().clear();
			mGenerator.getParser().getWords().clear();
			mGenerator.getParser().getTTFS().clear();
			mGenerator.getParser().getWordsToTranslate().clear();
			getUpdateImageList().clear();
		}
		for(Control tControl : mIconList.getChildren()) {
			tControl.dispose();
		}
		for(Control tControl : mPhonebookList.getChildren()) {
			tControl.dispose();
		}
	}

	/**
	 * The order matters: the resource file must be parsed before the variant and firmware size can
	 * be read. A null firmware buffer leaves the previous buffer in place. The new generator is
	 * bound to the FFileParser singleton, whose BMPS and phonebook maps feed the tables. For
	 * example, variant "std" loads defaults from the standard folder, while "sim" uses the other
	 * folder and enables the phonebook button.
	 */
	private void initializeGui(StyledText pTextField) {
		setInFirmware(true);
		FXMLContentParser.parse(getResourceFile());
		pTextField.setText(getResourceFile().getPath());
		setFirmwareSize(FXMLContentParser.getFirmwareSize());
		byte[] tOriginal = FXMLContentParser.parseFirmare(getResourceFile());
		if(tOriginal != null) {
			setOriginalFirmwareBuffer(tOriginal);
		}
		mGenerator = new FResourceGenerator(new Hashtable<java.awt.Image, String>(), new Hashtable<String, File>());
		mGenerator.setParser(FFileParser.getInstance());
		String tVariant = FXMLContentParser.getResource().getResourceInfo().getVariant().getVariantValue().toLowerCase();
		// On "unknown" the method stops after the dialog, but the resource file, firmware size and
		// buffer set above stay as they are and the tables are not refilled.
		if(tVariant.equals("unknown")) {
			MessageDialog.openError(getShell(),"Error", "Firmware variant can not be retrieved!");
			return;
		}
		loadImages(tVariant);
		loadPhoneBookImages(tVariant);
		if(mGenerator.getParser().getLangeuages() != null) {
		}
		mNewPhonebookIten.setEnabled(tVariant.equals("sim"));
	}


	/**
	 * Builds the bottom bar with the two save buttons; both share one listener, which checks
	 * pEvent.widget to tell them apart.
	 */
	private void createButtons() {
		GridLayout tLayout = new GridLayout();
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		tLayout.marginLeft = 5;
		tLayout.marginRight = 5;
		tLayout.marginTop = 5;
		tLayout.numColumns = 3;
		tLayout.horizontalSpacing = 0;
		tLayout.verticalSpacing = 5;
		tLayout.marginBottom = 3;

		
		GridData tData;
		final Composite tComp = new Composite(this, SWT.BORDER);
		tData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tComp.setLayout(tLayout);
		tComp.setLayoutData(tData);

		tComp.setLayout(tLayout);
		tComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		final Button tSaveButton = new Button(tComp, SWT.PUSH);
		tSaveButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		tSaveButton.setText("Save as resource...");
		
		mSaveToButton = new Button(tComp, SWT.PUSH);
		mSaveToButton.setText("Save to Firmware...");
		mSaveToButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Save-as-resource needs at least one ticked image and sets inFirmware false, so
		// writeBitmap encodes each image itself. Save-to-firmware needs an opened firmware and
		// sets inFirmware true, so writeBitmap hands the work to FFirmwareWriter.
		// genarateResorceFile reads these flags from the fields set just before, not from its
		// arguments.
		Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
				final Widget tComp = pEvent.widget;
				if( (tComp == tSaveButton)) {
					if(getUpdateImageList().size() > 0) {
						if(saveFrp("*.frp")) {
							setInFirmware(false);
							setResource(true);
							genarateResorceFile(isInFirmware(), isResource());
						}
					} else {
						MessageDialog.openInformation(getShell(),"Information","No Image selected !");
					}
				}
				if( (tComp == mSaveToButton)) {
					if(getResourceFile() == null) {
						MessageDialog.openError(getShell(),"Error", "No firmware file selected!");
						return;
					}
					else if(openFileToSave("*.frp")) {
						setInFirmware(true);
						setResource(false);
						genarateResorceFile(isInFirmware(), false);
					}
				}
			}
		};
		mSaveToButton.addListener(SWT.Selection, tListener);
		tSaveButton.addListener(SWT.Selection, tListener);
		
		tComp.pack();
	}


	/**
	 * The dialog is pre-filled with the opened file's full name. A chosen file that does not exist
	 * yet is created empty before its path is stored, and a cancelled dialog leaves mFileToSave
	 * unchanged and returns false.
	 */
	private boolean openFileToSave(String pExtension) {
		FileDialog tFd = new FileDialog(getShell(),SWT.SAVE);
		tFd.setText("Save patch to...");
        String[] tFilterExt = { pExtension, "*.*" };
        tFd.setFilterExtensions(tFilterExt);
		String tFileName = getResourceFile().getName();
		if(tFileName.contains(".frp")) {
			tFileName = FUtil.replace(tFileName, ".frp", "");
		}
		tFd.setFileName(getResourceFile().getName());
        String tSelected = tFd.open();
        if(tSelected == null) {
        	return false;
        }
        File tResourceFile =new File(tSelected);
        if(!tResourceFile.exists()) {
        	FFileUtils.createFile(tResourceFile.getPath());
        }
        setFileToSave(tResourceFile.getPath());
      return true; 
	}

	/**
	 * The size starts at -1; both save-to-firmware methods treat any negative value as a firmware
	 * too old to patch and stop with an error.
	 */
	private void setFirmwareSize(int pSize) {
		mFirmwareSize = pSize;
	}

	public int getFirmwareSize() {
		return mFirmwareSize;
	} 

	/**
	 * Rebuilds the default resource section. It writes a 12-byte header of magic, a 4-byte length
	 * placeholder, 2 version bytes and 2 CRC bytes. It then copies every entry of the old section
	 * except the text entries that will be rewritten, appends the current words, pads, patches the
	 * header, and saves the firmware prefix plus the new section. It returns silently when there
	 * are no words.
	 */
	private synchronized void saveTextToFirmware() {
		if(mGenerator.getParser().getWords().size() == 0) {
			return;
		}
		if(getResourceFile() == null) {
			MessageDialog.openError(getShell(),"Error", "No firmware file selected !");
			return;
		}
		if(getFirmwareSize() <0) {
			MessageDialog.openError(getShell(),"Error", "This Firmware version: "+getResourceFile().getName()+ "\nis too old. Please user a newer one");
			return;
		}
		byte[] tId;
		byte[] tResSizeByte;
		int tStrVal;
		int tSize;
		byte[] tString;
		//Strip all Texts from the firmware
		Map<String, String> tLanguages = mGenerator.getParser().getWords();
		try {
			FBufferByteArrayOutputStream tMainBuffer = new FBufferByteArrayOutputStream();
			tMainBuffer.write(mDefaultMagic);
			tMainBuffer.write(FBytes.intTo4Byte(0));// Length
			tMainBuffer.write(FBytes.intTo4Byte(0));// Version and CRC
			// Every offset from the firmware size onward is tested for the four mSequence bytes;
			// on a match the 12-byte header is skipped and the entries after it are walked.
			for (int i = getFirmwareSize(); i < getOriginFirmwareBuffer().length; i++) {
				byte[] tLengthByte = new byte[4];
				if (getOriginFirmwareBuffer()[i] == (byte) mSequence[0]
						&& getOriginFirmwareBuffer()[i + 1] == (byte) mSequence[1]
						&& getOriginFirmwareBuffer()[i + 2] == (byte) mSequence[2]
						&& getOriginFirmwareBuffer()[i + 3] == (byte) mSequence[3]) {
					tLengthByte[0] = getOriginFirmwareBuffer()[i + 4];
					tLengthByte[1] = getOriginFirmwareBuffer()[i + 5];
					tLengthByte[2] = getOriginFirmwareBuffer()[i + 6];
					tLengthByte[3] = getOriginFirmwareBuffer()[i + 7];
					byte[] tVerByte = new byte[2];
					tVerByte[0] = getOriginFirmwareBuffer()[i + 8];
					tVerByte[1] = getOriginFirmwareBuffer()[i + 9];
					byte[] tCrcByte = new byte[2];
					tCrcByte[0] = getOriginFirmwareBuffer()[i + 10];
					tCrcByte[1] = getOriginFirmwareBuffer()[i + 11];
					int j = i + 12;
					// Each entry starts with a 4-byte size that counts its own 8-byte header plus
					// payload, then a 4-byte id; adding tSize moves to the next entry, and a size
					// of 0 ends the section.
					for (int tIndex = j; tIndex < getOriginFirmwareBuffer().length; tIndex += tSize) {
						byte[] tResSizeByte0 = new byte[4];
						tResSizeByte0[0] = getOriginFirmwareBuffer()[tIndex];
						tResSizeByte0[1] = getOriginFirmwareBuffer()[tIndex + 1];
						tResSizeByte0[2] = getOriginFirmwareBuffer()[tIndex + 2];
						tResSizeByte0[3] = getOriginFirmwareBuffer()[tIndex + 3];
						tSize = FBytes.byteArrayToInt(tResSizeByte0);
						byte[] tResValByte = new byte[4];
						tResValByte[0] = getOriginFirmwareBuffer()[tIndex + 4];
						tResValByte[1] = getOriginFirmwareBuffer()[tIndex + 5];
						tResValByte[2] = getOriginFirmwareBuffer()[tIndex + 6];
						tResValByte[3] = getOriginFirmwareBuffer()[tIndex + 7];
						tStrVal = FBytes.byteArrayToInt(tResValByte);
						if (tSize == 0) {
							break;
						} else {
							// Only entries whose top four id bits equal those used for the
							// rewritten words are candidates for dropping; every other entry is
							// copied byte for byte.
							if ((tStrVal & 0xf0000000) == 0x10000000) {
								boolean tDoCopy = true;
								for (String tWord : tLanguages.values()) {
									String tResId = FMapUtil.getKeyFromValue(mGenerator.getParser().getWords(), tWord);
									// An entry is dropped when its id equals the tag ORed with a
									// word's numeric key, because that word is appended again
									// below with its current text.
									if (tStrVal == (0x10000000 | Integer.valueOf(tResId)) ){
										byte[] tTheString = new byte[tSize - 8];
										for (int x = 0; x < tTheString.length; x++) {
											tTheString[x] = getOriginFirmwareBuffer()[tIndex + 8 + x];
										}
										tDoCopy = false;
										break;
									}
								}
								// A tagged entry whose id matches no word is kept, except the one
								// with id 0x10000002, which is never copied from the old section.
								if (tDoCopy && tStrVal != 0x10000002) {
										tMainBuffer.write(getOriginFirmwareBuffer(), tIndex, tSize);
								}
							} else {
								tMainBuffer.write(getOriginFirmwareBuffer(), tIndex, tSize);
							}
						}
					}
				}
			}
			for (String tWord : tLanguages.values()) {
				String tResId = FMapUtil.getKeyFromValue(mGenerator.getParser().getWords(), tWord);
				tString = FBytes.stringToBytes(tWord);
				int tStrLen = tString.length;
				// The padding is 2 zero bytes for an even length and 1 for an odd one, so the text
				// always ends with a zero and the payload length is even. For "Hallo" (5 bytes):
				// (5+1)%2+1 = 1 pad byte, and size = 5+1+8 = 14.
				int tAlignment = (tStrLen + 1) % 2 + 1;
				tResSizeByte = FBytes.intTo4Byte(tStrLen + tAlignment + 8);
				tId = FBytes.intTo4Byte(Integer
						.valueOf(tResId) | 0x10000000);
				tMainBuffer.write(tResSizeByte);
				tMainBuffer.write(tId);
				tMainBuffer.write(tString);
				for (int n = 0; n < tAlignment; n++) {
					tMainBuffer.write(0);
				}
			}
			// This pads the section to a multiple of 65536 bytes. A section of 70000 bytes gets
			// 65536 - 4464 = 61072 zeros and becomes 131072 bytes. One already on a boundary gets
			// a full extra 65536.
			int tFill = 65536 - (tMainBuffer.size() % 65536);
			for (int n = 0; n < tFill; n++) {
				tMainBuffer.write(0);
			}
			// The length written at bytes 4 to 7 covers the whole section, header and padding
			// included. The version goes to bytes 8 and 9, and the CRC16 covers only bytes from
			// offset 12, so patching the header does not change it.
			byte[] tLen = FBytes.intTo4Byte(tMainBuffer.size());
			byte[] tVer = FBytes.intTwoByte(2);
			byte[] tNewBuffer = tMainBuffer.toByteArray();
			tNewBuffer[4] = tLen[0];
			tNewBuffer[5] = tLen[1];
			tNewBuffer[6] = tLen[2];
			tNewBuffer[7] = tLen[3];
			tNewBuffer[8] = tVer[0];
			tNewBuffer[9] = tVer[1];
			byte[] tCrc = FBytes.intTwoByte(FCRC16.doCRC16(tNewBuffer, 12,
					tNewBuffer.length - 12));
			tNewBuffer[10] = tCrc[0];
			tNewBuffer[11] = tCrc[1];
			int tFirmwareSize = getFirmwareSize();
			// Only the bytes before the firmware size are kept from the original; everything from
			// there on is replaced by the new section.
			FBufferByteArrayOutputStream tNewFirmwareBuffer = new FBufferByteArrayOutputStream(100, true); 
			tNewFirmwareBuffer.write(getOriginFirmwareBuffer(),0,tFirmwareSize);
			tNewFirmwareBuffer.write(tNewBuffer);
			File tFile = new File(getFileToSave());
			String tFilename = tFile.getName();
			if(tFilename.endsWith(".frp")) {
				tFilename =	FUtil.replace(tFilename,".frp",".bin");
			}
			// The temporary .bin is created by bare file name, so it lands in the working
			// directory, not next to the chosen output; the .frp made from it is looked up there
			// by the same base name and copied to the output path.
			File tTemp = new File(tFilename);
			if(!tTemp.exists()) {
				FFileUtils.createFile(tTemp);
			}
			mGenerator.setRaf(new RandomAccessFile(tTemp, "rw"));
			mGenerator.getRaf().seek(0);
			mGenerator.getRaf().write(tNewFirmwareBuffer.toByteArray());
			mGenerator.getRaf().close();
			FFrpUtil.generateSingleFrp(tTemp, FXMLContentParser.getResource(), isInFirmware(), isResource());
			String tFrp = tTemp.getName();
			if(tFilename.endsWith(".bin")) {
				tFrp =	FUtil.replace(tFilename,".bin",".frp");
			}
			FFileUtils.copyFile(tFrp, getFileToSave());
			// When images are also pending, the saved file becomes the new resource file and its
			// firmware bytes are reloaded, so a later save starts from this result.
			if(getUpdateImageList().values().size() > 0) {
				setResourceFile(new File(getFileToSave()));
				byte[] tOriginal = FXMLContentParser.parseFirmare(getResourceFile());
				if(tOriginal != null) {
					setOriginalFirmwareBuffer(tOriginal);
				}
			}
			tTemp.delete();
			tNewFirmwareBuffer.close();
			tMainBuffer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All byte-level work is delegated to FFirmwareWriter, which gets the original firmware, the
	 * id-to-file map, the output path, the parsed resource description and both flags. Only
	 * FInvalidResourceException and FXmlException are turned into error dialogs.
	 */
	private synchronized void saveImagesToFirmware() {
		for(File tFile : getUpdateImageList().values()) {
			System.out.println("tFil "+tFile.getName());
		}
		if(getUpdateImageList().size() == 0) {
			return;
		}
		if(getFirmwareSize() <0) {
			MessageDialog.openError(getShell(),"Error", "This Firmware version: "+getResourceFile().getName()+ "\nis too old. Please user a newer one");
			return;
		}
		FFirmwareWriter tWriter = new FFirmwareWriter();
		try {
			tWriter.writeFirmware(getOriginFirmwareBuffer(), getUpdateImageList(), getFileToSave(), FXMLContentParser.getResource(), isInFirmware(),isResource());
		} catch (FInvalidResourceException tEx) {
			MessageDialog.openError(getShell(),"Error",tEx.getMessage());
		} catch (FXmlException tEx) {
			MessageDialog.openError(getShell(),"Error",tEx.getMessage());
		}
	}

	
	private void setScallingHeight(int pScaleHeight) {
		mScaleHeight = pScaleHeight;
	}
	public int getScaleWidth() {
		return mScaleWidth;
	}
	public int getScaleHeight() {
		return mScaleHeight;
	}

	private void setScallingWidth(int scaleWidth) {
		mScaleWidth = scaleWidth;
	}

	/**
	 * mBuffer is reset first so entries from an earlier save are not written again; both
	 * parameters are not read, and writeBitmap decides the path from the mInFirmware field.
	 */
	protected void genarateResorceFile(boolean pInFirmware, boolean pIsResource) {
		mBuffer.reset();
		writeBitmap();
	}

	
	/**
	 * Renders one grey strip of every glyph the font can display in the range 0x0000 to 0x024F, at
	 * 14 points, and appends it to mBuffer with an 8-byte table entry per glyph. It also writes
	 * the strip to fontimage.bmp in the working directory.
	 */
	private void writeFonts() {
		try {
			java.awt.Font tFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File( "./data/resource/standard/arial.ttf"));
			java.awt.Font tDerivedFont = tFont.deriveFont(14f);
			FontMetrics tFM = Toolkit.getDefaultToolkit().getFontMetrics(tDerivedFont);
			int tWidth = 0; 
			// The strip width is the sum of the advance widths FontMetrics reports for its first
			// 256 characters; the height is the font's line height.
			for(int i = 0; i < tFM.getWidths().length; i++) {
				tWidth +=tFM.getWidths()[i];
			}
			int tHeight = tFM.getHeight();

			BufferedImage mImage = new BufferedImage(tWidth, tHeight, BufferedImage.TYPE_BYTE_GRAY);

			Graphics2D tG2 = mImage.createGraphics();
			tG2.setFont(tDerivedFont);   

			String tTheChars = unicodeToString(0x0000, 0x024F, tDerivedFont);
			tG2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			tG2.setBackground(Color.WHITE);

			int tPreviousWidth = 0;
			FBufferByteArrayOutputStream tTableBuffer = new FBufferByteArrayOutputStream();
			for(int index =0 ; index < tTheChars.length(); index++ ){
				Rectangle2D tPos = tG2.getFontMetrics().getStringBounds(tTheChars.substring(index, index+1), tG2);
				
				// The negated top of the glyph's bounds is its ascent, so using it as the baseline
				// puts each glyph's top at row 0; glyphs are placed left to right by their bounds
				// width.
				tG2.drawString(tTheChars.substring(index, index+1), tPreviousWidth, (int)tPos.getY()*-1);
				
				tTableBuffer.write(FBytes.intByte(tG2.getFontMetrics().charWidth(tTheChars.charAt(index))));//Font width
				tTableBuffer.write(FBytes.intByte(tG2.getFontMetrics().getHeight()));//Font height
				tTableBuffer.write(FBytes.intByte(0));// X
				tTableBuffer.write(FBytes.intByte((int)tPos.getY()*-1));// Y
				tTableBuffer.write(FBytes.intTo4Byte(0));// Reserved
				tPreviousWidth += tPos.getWidth();
			}
			//Bitmap
			byte[] tBitMapData = FBMPGenerator.convert(mImage, false);	
			byte[] tBmWidth = FBytes.intTwoByte(mImage.getWidth());
			byte[] tBmHeigt = FBytes.intTwoByte(mImage.getHeight());
			// Integer.valueOf parses "0102" as decimal 102, so the id is 0x30000000 | 102 =
			// 0x30000066.
			byte[] tId =  FBytes.intTo4Byte(0x30000000 | Integer.valueOf("0102"));
			// The 12 counted here are the 4-byte size, the 4-byte id and the 2-byte width and
			// 2-byte height written just after.
			int tLength = tBitMapData.length+tTableBuffer.toByteArray().length+12;
			byte[] tSize = FBytes.intTo4Byte(tLength);
			mBuffer.write(tSize);
			mBuffer.write(tId);
			mBuffer.write(tBmWidth);
			mBuffer.write(tBmHeigt);
			mBuffer.write(FBMPGenerator.convert(mImage, true));
			mBuffer.write(tTableBuffer.toByteArray());
			ImageIO.write(mImage, "bmp", new File("fontimage.bmp"));
			tTableBuffer.close();
		} catch (FontFormatException tEx) {
			tEx.printStackTrace();
		} catch (IOException tEx) {
			tEx.printStackTrace();
		}

	}

	/**
	 * 
	 * @param pUnicodeBlockStar first code point of the block
	 * @param pUnicodeBlockEnd last code point of the block
	 * @param pFont the Font to use
	 * @return all characters of the block the font can display
	 */
	private String unicodeToString(int pUnicodeBlockStar, int pUnicodeBlockEnd, java.awt.Font pFont) {
		// Each code point is turned into hex text by FBytes.numToHex and parsed back in base 16
		// before the cast to char; only characters the font reports it can display are kept, in
		// ascending order.
		StringBuilder tBuilder = new StringBuilder();
		for(int i = pUnicodeBlockStar; i <= pUnicodeBlockEnd; i++){
			char tCurrentChar = (char) Integer.parseInt(FBytes.numToHex(i,16), 16);
			if(pFont.canDisplay(tCurrentChar)) {
				tBuilder.append(tCurrentChar);
			}
		}
		return tBuilder.toString();
	}
	
	
	private void writeColors() {
		synchronized (mBuffer) {
			try {
				if(mGenerator.getParser().getResourceTagString() != null) {
					mBuffer.write(mGenerator.getParser().getResourceTagString().getBytes());
				}
			// Write the Colors values into Array
				for(String tColor : mGenerator.getParser().getColors().values()) {
					String tId = FMapUtil.getKeyFromValue(mGenerator.getParser().getColors(), tColor);
					byte[] tIdSum = FBytes.intTo4Byte(0x10000000 | Integer.valueOf(tId.substring(1)));
					byte[] tLength = FBytes.intTwoByte(tColor.getBytes().length + 6);
					mBuffer.write(tLength);
					mBuffer.write(tIdSum);
					mBuffer.write(tColor.getBytes());
				}
				mBuffer.notifyAll();
			} catch (IOException tEx) {
				tEx.printStackTrace();
			}
		}
		
	}

	/**
	 * On the resource path every ticked file is encoded in map order. The first missing file shows
	 * an error and stops the whole save before writeResource, so no output is written for that
	 * attempt.
	 */
	private void writeBitmap() {
		if(isInFirmware()) {
			System.out.println(" isInFirmware ");
			saveImagesToFirmware();
		}
		else {
			for( File tFile : getUpdateImageList().values()) {
				if(tFile.exists()) {
					// setUpdateImage and paresId store per-file state in fields that
					// addToSystemArray reads next, so these calls must stay in this order within
					// one iteration.
					setUpdateImage(tFile);
					paresId(tFile);
					setScallingWidth(128);
					setScallingHeight(95);
					addToSystemArray(tFile);
				} else {
					MessageDialog.openError(getShell(),"Error","The File "+tFile.getPath()+"does not exist !");
					return;
				}
				
			}
			writeResource();
		}
		
	}

	/**
	 * @return Returns the updateImage.
	 */
	public File getUpdateImage() {
		// Holds the file set by writeBitmap just before its id is parsed and it is encoded.
		return mUpdateImage;
	}

	/**
	 * @param updateImage The updateImage to set.
	 */
	public void setUpdateImage(File updateImage) {
		mUpdateImage = updateImage;
	}

	private void paresId(File pImageFile) {
		// The key is found by reverse lookup of the file in the update map. Its first character is
		// dropped and the rest parsed as decimal: key "@0123" gives 123 and id 0x4000007B. A key
		// whose remainder is not numeric makes Integer.valueOf throw NumberFormatException.
		String tId = FMapUtil.getKeyFromValue(getUpdateImageList(), pImageFile);
		byte[] tIdSum = FBytes.intTo4Byte(0x40000000 | Integer.valueOf(tId.substring(1)));
		setIdSum(tIdSum);
	}

	/**
	 * Scales the image into a temporary file under ./data/resource, reads it back, and appends one
	 * entry to mBuffer: size, id, width, height, pixels. The size counts the 12 header bytes, so
	 * 24320 bytes of pixels give a size of 24332. On IOException it shows a dialog and returns
	 * false, and writeBitmap does not check that result.
	 */
	private synchronized boolean addToSystemArray(File pImageFile) {
		try {
			//Write Files to the Resource Section
			
			File tGenerated = new File("./data/resource/"+pImageFile.getName()+"_16bit");
			BufferedImage tImage = ImageIO.read(pImageFile);
			FBMPGenerator.getScaledBitmap(tImage, tGenerated, getScaleWidth(), getScaleHeight());
			BufferedImage tImageFile = ImageIO.read(tGenerated);
			byte[] tBitMapData = FBMPGenerator.convert(tImageFile, false);	
			byte[] tWidth = FBytes.intTwoByte(tImageFile.getWidth());
			byte[] tHeigt = FBytes.intTwoByte(tImageFile.getHeight());
			int tLength = tBitMapData.length+12;
			byte[] tSize = FBytes.intTo4Byte(tLength);
			mBuffer.write(tSize);
			mBuffer.write(getIdSum());
			mBuffer.write(tWidth);
			mBuffer.write(tHeigt);
			mBuffer.write(tBitMapData);
			if(tGenerated.exists()) {
				tGenerated.delete();
			}
			return true;
		} catch (IOException tEx) {
			tEx.printStackTrace();
			MessageDialog.openError(getShell(),"Error",tEx.getMessage());
		}
		return false;
	}

	private void writeResource() {
		// An existing target is deleted and recreated so its length starts at 0 and each block
		// below is appended at offset 0 onward.
		File tResFile = new File(getFileToSave());
		if(tResFile.exists()) {
			tResFile.delete();
			FFileUtils.createFile(tResFile);
		}
		
		try {
			
			// Set the User magic in the Array
			mGenerator.setRaf(new RandomAccessFile(tResFile,"rw"));
			// Every block is written by reopening the file and seeking to its current length, so
			// the file ends up as magic(4), payload length(4), version(2), CRC16 of the
			// payload(2), then the payload; the length field excludes this 12-byte header.
			mGenerator.getRaf().seek((int) tResFile.length());
			mGenerator.getRaf().write(mUserMagic);

			// Set the User length in the Array
			mGenerator.getRaf().close();
			mGenerator.setRaf(new RandomAccessFile(tResFile,"rw"));
			mGenerator.getRaf().seek((int) tResFile.length());
			mGenerator.getRaf().write(FBytes.intTo4Byte(mBuffer.toByteArray().length));

			// Set the Version in the Array
			mGenerator.getRaf().close();
			mGenerator.setRaf(new RandomAccessFile(tResFile,"rw"));
			mGenerator.getRaf().seek((int) tResFile.length());
			int tTestVersion = 2;
			mGenerator.getRaf().write(FBytes.intTwoByte(tTestVersion));

			// Set the CRC in the Array
			byte[] tCrc = FBytes.intTwoByte(FCRC16.doCRC16(mBuffer.toByteArray(), 0,mBuffer.toByteArray().length));
			mGenerator.getRaf().close();
			mGenerator.setRaf(new RandomAccessFile(tResFile,"rw"));
			mGenerator.getRaf().seek((int) tResFile.length());
			mGenerator.getRaf().write(tCrc);

			// Set the Content of the Buffer into the Array
			mGenerator.getRaf().close();
			mGenerator.setRaf(new RandomAccessFile(tResFile,"rw"));
			mGenerator.getRaf().seek((int) tResFile.length());
			mGenerator.getRaf().write(mBuffer.toByteArray());
			mBuffer.flush();
			mBuffer.close();
			mGenerator.getRaf().close();
			
			// The raw result is copied to a .bin of the same base name in the working directory,
			// wrapped into an .frp there by FFrpUtil, and that .frp is copied back over the chosen
			// file, replacing the raw bytes.
			String tFilename = tResFile.getName();
			if(tFilename.endsWith(".frp")) {
				 tFilename = FUtil.replace(tFilename,".frp",".bin");
			}
			
			File tTemp = new File(tFilename);
			if(!tTemp.exists()) {
				FFileUtils.createFile(tTemp);
			}
			FFileUtils.copyFile(tResFile.getPath(),tTemp.getPath());
			
			try {
				FFrpUtil.generateSingleFrp(tTemp, FXMLContentParser.getResource(), isInFirmware(), isResource());
			} catch (FInvalidResourceException tEx) {
				MessageDialog.openError(getShell(),"Error",tEx.getMessage());
			} catch (FXmlException tEx) {
				MessageDialog.openError(getShell(),"Error",tEx.getMessage());
			}
			
			String tFrp = tTemp.getName();
			if(tFilename.endsWith(".bin")) {
				tFrp =	FUtil.replace(tFilename,".bin",".frp");
			}
			
			FFileUtils.copyFile(tFrp, getFileToSave());
			tTemp.delete();
		} catch (IOException tEx) {
			tEx.printStackTrace();
			MessageDialog.openError(getShell(),"Error",tEx.getMessage());
		} finally {
			// The file is usually closed already; a second close of a RandomAccessFile has no
			// effect, so this only matters when an exception left it open.
			try {
				if(mGenerator.getRaf() != null) {
					mGenerator.getRaf().close();
				}
			} catch (IOException tEx) {
				tEx.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param pExtension
	 * @return true if something was selekted, else false
	 */
	private boolean saveFrp(String pExtension) {
		// Unlike openFile, this changes only the output path, not the resource file, so a later
		// save to firmware still starts from the opened firmware. A missing file is created empty
		// and a cancel returns false.
		FileDialog tFd = new FileDialog(getShell(),SWT.SAVE);
		tFd.setText("Frp");
        String[] tFilterExt = { pExtension };
        tFd.setFilterExtensions(tFilterExt);
        String tSelected = tFd.open();
        if(tSelected == null) {
        	return false;
        }
        File tResourceFile =new File(tSelected);
        if(!tResourceFile.exists()) {
        	FFileUtils.createFile(tResourceFile);
        }
        setFileToSave(tResourceFile.getPath());
        return true; 
	}


	/**
	 * The chosen file becomes both the resource file and the output path, so a save that is not
	 * redirected overwrites the opened file. A name that does not exist is created empty before
	 * parsing.
	 */
	private boolean openFile(String pExtension) {
		FileDialog tFd = new FileDialog(getShell(),SWT.OPEN);
		tFd.setText("Open a Firmware file");
        String[] tFilterExt = { pExtension };
        tFd.setFilterExtensions(tFilterExt);
        String tSelected = tFd.open();
        if(tSelected == null) {
        	return false;
        }
        File tResourceFile =new File(tSelected);
        if(!tResourceFile.exists()) {
        	FFileUtils.createFile(tResourceFile);
        }
        setFileToSave(tResourceFile.getPath());
        setResourceFile(tResourceFile);
        return true; 
	}

	/**
	 * @return Returns the resource file.
	 */
	public File getResourceFile() {
		return mResourceFile;
	}

	/**
	 * @param pResourceFile The resource file to set.
	 */
	public void setResourceFile(File pResourceFile) {
		mResourceFile = pResourceFile;
	}

	/**
	 * The .txt file is parsed by the current generator's parser, and the tables are reloaded with
	 * the variant from the last FXMLContentParser parse. It calls updateColorCombo, which needs
	 * mElementsCombo to exist.
	 */
	protected void updateGui() {
		FileDialog tFd = new FileDialog(getShell(),SWT.OPEN);
		tFd.setText("Open");
        String[] tFilterExt = { "*.txt" };
        tFd.setFilterExtensions(tFilterExt);
        String tSelected = tFd.open();
        if(tSelected == null) {
        	return;
        }
		File tImageFile =new File(tSelected);
		mGenerator.getParser().parse(tImageFile.getPath());
		loadImages(FXMLContentParser.getResource().getResourceInfo().getVariant().getVariantValue().toLowerCase());
		loadPhoneBookImages(FXMLContentParser.getResource().getResourceInfo().getVariant().getVariantValue().toLowerCase());
		if(mGenerator.getParser().getLangeuages() == null) {
		}
		updateColorCombo();
	}

	/**
	 * Builds a "GUI-Colors" tab: a combo of colour values, an RGB tab with a slider, spinner and
	 * hex field, and a preview panel painted from the generator's current RGB. It also makes this
	 * tab the selected one.
	 */
	private void creatColorsItem(final CTabFolder pTabFolder) {
		CTabItem tColorItem = new CTabItem(pTabFolder, SWT.NONE);
		tColorItem.setText("GUI-Colors");
		GridData tData;
		
		Composite tColorComp = new Composite(pTabFolder, SWT.H_SCROLL);
		tColorItem.setControl(tColorComp);
		GridLayout tGridLayout = new GridLayout();

		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 2;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.verticalSpacing = 0;
		tColorComp.setLayout(tGridLayout);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tColorComp.setLayout(tGridLayout);
		tColorComp.setLayoutData(tData);
		
		final Composite tLeftComp = new Composite(tColorComp, SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 1;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tLeftComp.setLayout(tGridLayout);
		tLeftComp.setLayoutData(tData);
		
		CLabel tElementsLabel = new CLabel(tLeftComp, SWT.NONE);
		tElementsLabel.setText("GUI Elements");
		
		mElementsCombo = new Combo(tLeftComp, SWT.READ_ONLY);
		updateColorCombo();
		
		CLabel tIdColorLabel = new CLabel(tLeftComp, SWT.NONE);
		tIdColorLabel.setText("@0101 TXT COLOR BGND   000000");
		
		final CTabFolder tColorsTab = new CTabFolder(tLeftComp, SWT.NONE);
		tColorsTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    tColorsTab.setSimple(false);
		tColorsTab.setSelectionBackground(((FSwtApp) FApp.App).getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
		CTabItem tRGBItem = new CTabItem(tColorsTab, SWT.NONE);
		tRGBItem.setText("RGB");
		tColorsTab.setSelection(tRGBItem);
		Composite ttColorsTabComp = new Composite(tColorsTab, SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 3;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		ttColorsTabComp.setLayout(tGridLayout);
		ttColorsTabComp.setLayoutData(tData);
		tRGBItem.setControl(ttColorsTabComp);
		
		tData = new GridData(SWT.FILL, SWT.FILL, true, false);
		CLabel tRedabel = new CLabel(ttColorsTabComp, SWT.NONE);
		tRedabel.setText("R");
		final Scale tRedSlider = new Scale(ttColorsTabComp, SWT.HORIZONTAL);
		tRedSlider.setMinimum(0);
		tRedSlider.setMaximum(255);
		tRedSlider.setLayoutData(tData);
		tRedSlider.setData("R");
		final Spinner tRedSpinner = new Spinner(ttColorsTabComp, SWT.NONE);
		tRedSpinner.setMinimum(0);
		tRedSpinner.setMaximum(255);
		tRedSpinner.setData("R");
		// The "R", "G" or "B" set as data on both slider and spinner is what the listener in
		// setValues reads to decide which channel it updates.
		setValues(tRedSpinner,tRedSlider, new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, 0, 0));
		
		CLabel tGreenabel = new CLabel(ttColorsTabComp, SWT.NONE);
		tGreenabel.setText("G");
		final Scale tGreenSlider = new Scale(ttColorsTabComp, SWT.HORIZONTAL);
		tGreenSlider.setMinimum(0);
		tGreenSlider.setMaximum(255);
		tGreenSlider.setLayoutData(tData);
		tGreenSlider.setData("G");
		final Spinner tGreenSpinner = new Spinner(ttColorsTabComp, SWT.NONE);
		tGreenSpinner.setMinimum(0);
		tGreenSpinner.setMaximum(255);
		tGreenSpinner.setData("G");
		setValues(tGreenSpinner,tGreenSlider, new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, 0, 0));
		
		CLabel tBlueabel = new CLabel(ttColorsTabComp, SWT.NONE);
		tBlueabel.setText("B");
		final Scale tBlueSlider = new Scale(ttColorsTabComp, SWT.HORIZONTAL);
		tBlueSlider.setMinimum(0);
		tBlueSlider.setMaximum(255);
		tBlueSlider.setLayoutData(tData);
		tBlueSlider.setData("B");
		final Spinner tBlueSpinner = new Spinner(ttColorsTabComp, SWT.NONE);
		tBlueSpinner.setMinimum(0);
		tBlueSpinner.setMaximum(255);
		tBlueSpinner.setData("B");
		setValues(tBlueSpinner,tBlueSlider, new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, 0, 0));
		
		CLabel tColorLabel = new CLabel(ttColorsTabComp, SWT.NONE);
		tColorLabel.setText("#");
		mHexColor = new Text(ttColorsTabComp, SWT.SINGLE | SWT.BORDER |SWT.READ_ONLY);
		tData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		mHexColor.setLayoutData(tData);
		
		mColorPreviewComp = new Composite(tColorComp, SWT.BORDER);
		mColorPreviewComp.setBackgroundImage(new Image(((FSwtApp) FApp.App).getDisplay(),FApp.App.getPath("data")  + "images/mambo2_front.jpg"));
		tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 1;
		tGridLayout.horizontalSpacing = 0;
		tGridLayout.verticalSpacing = 0;
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		mColorPreviewComp.setLayout(tGridLayout);
		mColorPreviewComp.setLayoutData(tData);
		mColorPreviewComp.addListener(SWT.MouseDown, new Listener() {
	        public void handleEvent(Event e) {
			}
	      });
		// A fresh Color is built from the generator's RGB on every paint and disposed at the end,
		// so the preview always shows the last values set through setValues.
		mColorPreviewComp.addListener(SWT.Paint, new Listener() {
	        public void handleEvent(Event e) {
	        	org.eclipse.swt.graphics.Color tRGB = new org.eclipse.swt.graphics.Color(Display.getDefault(), getRed(), getGreen(), getBlue());
	        	GC tGc = e.gc;
	            tGc.setAntialias(SWT.ON);
	    		tGc.setBackground(tRGB);
	    		tGc.fillRoundRectangle(45, 127, 100, 100, 9, 9);
	    		tGc.setForeground(FColors.WHITE);
	    		tGc.setFont(FFonts.Default_7);
	    		String tLF = System.getProperty("line.separator");
	    		tGc.drawString("Hallo! ich bin dein"+tLF+"muster"+tLF+"pass auf"+tLF+"dass du mich"+tLF+"immer lesen"+tLF+"kannst", 50, 132);
	    		tGc.setBackground(FColors.WHITE);
	    		tGc.setForeground(FColors.BLACK);
	    		Path tPath = new Path(Display.getDefault());
	    		tPath.addString("Preview", 0, 0, mFont);
	    		tGc.fillPath(tPath);
	    		tGc.drawPath(tPath);
	    		tPath.dispose();
	    		tRGB.dispose();
	            tGc.setAntialias(SWT.OFF);
			}
	      });
		pTabFolder.setSelection(tColorItem);
		mColorPreviewComp.pack();
	}


	/**
	 * Replaces all entries with the parser's colour values, in the map's value order, and selects
	 * the first one when there is any.
	 */
	private void updateColorCombo() {
		if(mElementsCombo.getItems().length >0) {
			mElementsCombo.removeAll();
		}
		for(String tColors : mGenerator.getParser().getColors().values()) {
			mElementsCombo.add(tColors);
		}
		if(mElementsCombo.getItems().length >0) {
			mElementsCombo.select(0);
		}
		
	}

	/**
	 * Keeps the spinner and slider of one channel in step. It stores the value in the generator
	 * through the setter picked by the widget's data and shows all three channels as six
	 * upper-case hex digits, each padded to two. R=10, G=255, B=0 gives "0a"+"ff"+"00", shown as
	 * "0AFF00".
	 */
	private void setValues(final Spinner pSpinner, final Scale pScale, org.eclipse.swt.graphics.Color pColor) {
		

	    Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
				final Widget tWidget = pEvent.widget;
		        // Whichever widget fired becomes the source, and the other one is set to its
		        // value, so the later reads of pSpinner.getSelection() hold the current value in
		        // both cases.
		        if(tWidget == pSpinner){
		          pScale.setSelection(pSpinner.getSelection());
		          pScale.setBackground(new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, 0, pSpinner.getSelection()));
		        }else if(tWidget == pScale) {
		          pSpinner.setSelection(pScale.getSelection());
		        }
		        org.eclipse.swt.graphics.Color tRed = new org.eclipse.swt.graphics.Color(Display.getDefault(), pSpinner.getSelection(), 0, 0);
		        org.eclipse.swt.graphics.Color tGreen = new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, pSpinner.getSelection(), 0);
		        org.eclipse.swt.graphics.Color tBlue = new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, 0, pSpinner.getSelection());
		        if(tWidget.getData().equals("R")) {
		        	pScale.setBackground(tRed);
		        	setRed( tRed.getRed());
		        }
		        if(tWidget.getData().equals("G")) {
		        	pScale.setBackground(tGreen);
		        	setGreen( tGreen.getGreen());
		        }
		        if(tWidget.getData().equals("B")) {
		        	pScale.setBackground(tBlue);
		        	setBlue(tBlue.getBlue());
		        }	
		        pEvent.doit = true;
		        
		        org.eclipse.swt.graphics.Color tBack = new org.eclipse.swt.graphics.Color(Display.getDefault(), getRed(), getGreen(), getBlue());
				
		        String tRedString = Integer.toString(getRed(), 16);
		        if(tRedString.length() == 1) {
		        	tRedString = "0"+tRedString;
		        }
		        String tGreenString = Integer.toString(getGreen(), 16);
		        if(tGreenString.length() == 1) {
		        	tGreenString = "0"+tGreenString;
		        }
		        String tBlueString = Integer.toString(getBlue(), 16);
		        if(tBlueString.length() == 1) {
		        	tBlueString = "0"+tBlueString;
		        }
				String tRGB =tRedString+tGreenString+tBlueString; 
				mHexColor.setText(tRGB.toUpperCase());
				mColorPreviewComp.setBackground(tBack);

				tRed.dispose();
				tGreen.dispose();
				tBlue.dispose();
				tBack.dispose();
			}
		};
	    pSpinner.addListener(SWT.Selection, tListener);
	    pScale.addListener(SWT.Selection, tListener);
	}

	/**
	 * Builds the phonebook tab. Double-clicking a selected row replaces its image, and the "New
	 * Phonebook Item" button adds a row. Both go through showFileDialog with the phonebook flag
	 * set, so the new image is recorded in the parser's phonebook map.
	 */
	private void createPhonebookItem(CTabFolder pTabFolder) {
		CTabItem tLogoItem = new CTabItem(pTabFolder, SWT.NONE);
		tLogoItem.setText("Phonebook");
		Composite tPhonbookComp = new Composite(pTabFolder, SWT.NONE);
		tLogoItem.setControl(tPhonbookComp);
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.marginTop = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tPhonbookComp.setLayout(tGridLayout);
		tPhonbookComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite tUpperComp = new Composite(tPhonbookComp, SWT.NONE);
		mNewPhonebookIten = new Button(tUpperComp, SWT.PUSH);
		mNewPhonebookIten.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		mNewPhonebookIten.setText("New Phonebook Item");
		tGridLayout = new GridLayout();
		tGridLayout.marginTop = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tUpperComp.setLayout(tGridLayout);
		tUpperComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		Composite tRightComp = new Composite(tPhonbookComp, SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 1;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tRightComp.setLayout(tGridLayout);
		tRightComp.setLayoutData(tData);
		
		mPhonebookList = new Table(tRightComp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		mPhonebookList.setLayoutData(tData);
		mPhonebookList.setLinesVisible(true);

	    Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
				final Widget tComp = pEvent.widget;
				if( (tComp == mPhonebookList) ) {
					if(pEvent.type == SWT.Selection) {
						int tSel = mPhonebookList.getSelectionIndex();
						if(tSel != -1) {
							mPhonebookList.getItem(tSel);
						}
					}
					// Only a successful replacement stores the row's new image as the image to
					// replace; a cancelled or failed dialog leaves the previous value.
					if(pEvent.type == SWT.MouseDoubleClick) {
						int tSel = mPhonebookList.getSelectionIndex();
						if(tSel != -1) {
							final TableItem tItem = mPhonebookList.getItem(tSel);
							if(showFileDialog(mPhonebookList,tItem,new String [] {"*.*","*.bmp"}, true)) {
								setImageToReplace(tItem.getImage());
							}
						}
					}
				}
				if(tComp == mNewPhonebookIten) {
					showFileDialog(mPhonebookList,null,new String [] {"*.*","*.bmp"}, true);
				}
			}
		};
		mNewPhonebookIten.addListener(SWT.Selection, tListener);
		mPhonebookList.addListener(SWT.Selection, tListener);
		mPhonebookList.addListener(SWT.MouseDoubleClick, tListener);
		
	}
	
	/**
	 * Builds the "Logo & Icons" tab, a sash holding one composite with mIconList; rows, check
	 * boxes and double-click handlers are added later by loadImages.
	 */
	private void createLogoItem(CTabFolder pTabFolder) {
		CTabItem tLogoItem = new CTabItem(pTabFolder, SWT.NONE);
		tLogoItem.setText("Logo & Icons");
		GridData tData;

		SashForm tLogoComp = new SashForm(pTabFolder, SWT.HORIZONTAL);
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 2;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.verticalSpacing = 0;
		tLogoItem.setControl(tLogoComp);
		tLogoComp.setLayout(tGridLayout);
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tLogoComp.setLayout(tGridLayout);
		tLogoComp.setLayoutData(tData);

		Composite tRightComp = new Composite(tLogoComp, SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 1;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tRightComp.setLayout(tGridLayout);
		tRightComp.setLayoutData(tData);

		mIconList = new Table(tRightComp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		mIconList.setLayoutData(tData);
		mIconList.setLinesVisible(true);
	}
	/**
	 * 
	 * @param pTable
	 * @param pItem is a exsisting item or null for a new item in the table
	 * @param pFilter 
	 * @param pIsPhonebook Flag to check if the item saned should go into the phonebook or the bmps
	 * @return true if an image was loaded, else false
	 */
	protected boolean showFileDialog (final Table pTable, TableItem pItem, String[] pFilter, final boolean pIsPhonebook) {
		// Returns false, changing nothing, when the dialog is cancelled or SWT cannot load the
		// file as an image.
		FileDialog tFd = new FileDialog(getShell(),SWT.OPEN);
		tFd.setText("Open");
        tFd.setFilterExtensions(pFilter);
        String tSelected = tFd.open();
        if(tSelected == null) {
        	return false;
        }
		final File tImageFile =new File(tSelected);
		Image tNewImage = null;
		try {
			tNewImage = new Image(((FSwtApp) FApp.App).getDisplay(), tImageFile.getPath());
		} catch (SWTException tEx) {
			MessageDialog.openError(getShell(), "load Failed", tEx.getMessage());
			return false;
		}
		// A null item means a new phonebook row. Its id is "@0" plus the parser's next free
		// phonebook number, so 123 gives "@0123", stored in the phonebook map as "0123". When the
		// next number is -1 the table is full and the new row is disposed again.
		if(pItem == null) {
			pItem =new TableItem(pTable, SWT.NONE);
			final TableItem tItem = pItem;
			if(mGenerator.getParser().getPhonebookNextRange() == -1) {
				MessageDialog.openWarning(getShell(), "Warning", "Maxim number of phone book entries reached!\nImage can't be added.");
				pItem.dispose();
				return false;
			}
			TableEditor tEditor = new TableEditor(pTable);
			final Button tButton = new Button(pTable, SWT.CHECK);
		    tButton.pack();
		    tButton.setSelection(true);
		    tEditor.minimumWidth = tButton.getSize().x;
		    tEditor.horizontalAlignment = SWT.LEFT;
		    tEditor.setEditor(tButton, pItem, 0);
		    String tItemData = "@0"+String.valueOf(mGenerator.getParser().getPhonebookNextRange());
			pItem.setData(tItemData);
			if(pIsPhonebook) {
				mGenerator.getParser().getPhonebook().put(tItemData.substring(1),tImageFile.getPath());	
			}
			tButton.setSelection(true);
			
			// Scenario to check if fiel ajst selected for replacemetn should be updated or done directly here
			 Listener tListener = new Listener() {
					public void handleEvent(Event pEvent) {
						if(tButton.getSelection()) {
							if(!getUpdateImageList().containsKey(tItem.getData())) {
								//We merge teh selected images from the local versions
								if(mGenerator.getReplacedImages().containsKey(tItem.getData())) {
									getUpdateImageList().put((String) tItem.getData(), mGenerator.getReplacedImages().get(tItem.getData()));
								}else {	
									getUpdateImageList().put((String) tItem.getData(), tImageFile);
								}
							} else {	
								getUpdateImageList().put((String) tItem.getData(), tImageFile);
							}
						} else {
							if(getUpdateImageList().containsKey(tItem.getData())) {
								getUpdateImageList().remove(tItem.getData());
							}
						}
					}
				};
			tButton.addListener(SWT.Selection, tListener);	
		}
		System.out.println(" tImageFile "+ tImageFile.getAbsolutePath());
		// Every successful choice is added to the update list at once, ticked or not, and also to
		// the generator's replaced images, which lets a later tick restore this file.
		getUpdateImageList().put((String) pItem.getData(), tImageFile);
		pItem.setImage(tNewImage);
		pTable.update();
		pItem.setText("        " +tImageFile.getName() + "   ID:" + pItem.getData());
		mGenerator.getReplacedImages().put((String) pItem.getData(), tImageFile);
		
		// The entry removed is the one whose value equals getImageToReplace(); callers set that
		// only after this method returns true, so during this call it still holds what the
		// previous replacement stored.
		if(!pIsPhonebook) {
			mGenerator.getParser().getBMPS().remove(FMapUtil.getKeyFromValue(mGenerator.getParser().getBMPS(), getImageToReplace()));	
		}else {
			mGenerator.getParser().getPhonebook().remove(FMapUtil.getKeyFromValue(mGenerator.getParser().getPhonebook(), getImageToReplace()));	
		}
		return true;
	}

	/**
	 * Rows are built in sorted key order of the parser's BMPS map. Each row shows the default
	 * image from the variant folder, or the no-image picture when that file is missing. Check
	 * boxes start unticked, so nothing is queued for saving until the user ticks a row or replaces
	 * its image.
	 */
	private void loadImages(String pVarinat) {
		BufferedImage tImageFile;
		List<?> tList = FMapUtil.sortKey(mGenerator.getParser().getBMPS());
		mIconList.removeAll();
		for(Object tImagePath : tList) {
			tImageFile = null;
			TableItem tItem = new TableItem(mIconList, SWT.NONE);
			// A freshly created TableItem has no image, so this branch runs for every key.
			if(tItem.getImage() == null) {
				File tImage = null;
				if(pVarinat.equals("std")) {
					 tImage = new File(sStandardDefaulLocation+mGenerator.getParser().getBMPS().get(tImagePath));	
				} else {
					tImage = new File(sSimpledDefaulLocation+mGenerator.getParser().getBMPS().get(tImagePath));
				}
				if(tImage.exists()){
					try {
						tImageFile = ImageIO.read(tImage);
					} catch (IOException tEx) {
						tEx.printStackTrace();
					}
					ImageData tData = new ImageData(tImage.getPath());
					Image swtImage = new Image(((FSwtApp) FApp.App).getDisplay(), tData);
					tItem.setImage(swtImage);
				} else{
					 ImageData tData = new ImageData(mNoImage.getPath());
					 Image swtImage = new Image(((FSwtApp) FApp.App).getDisplay(), tData);
					 tItem.setImage(swtImage);
				}
				TableEditor tEditor = new TableEditor(mIconList);
				final Button tButton = new Button(mIconList, SWT.CHECK);
			    tButton.pack();
			    tEditor.minimumWidth = tButton.getSize().x;
			    tEditor.horizontalAlignment = SWT.LEFT;
			    tEditor.setEditor(tButton, tItem, 0);
			    final String fId = (String) tImagePath;
				tItem.setData((String) fId);
				final String tId = fId;
				String tComment = "";
				// The comment is shown, and the decoded image registered in the generator's
				// default images, only when the default file could be read and the parser has a
				// comment for the key.
				if((tImageFile != null) && (mGenerator.getParser().getComments().get(tImagePath) != null)) {
					tComment = (String) mGenerator.getParser().getComments().get(tImagePath);
				    mGenerator.getDefaulImages().put(tImageFile,(String) tImagePath);
				}
				String tFileProperty = "        " +tImage.getName() + "   ID:" + tId+"  "+tComment;
				tItem.setText(tFileProperty);
				
				final File tFinalImage = tImage;
				// Scenario to check if fiel ajst selected for replacemetn should be updated or done directly
				 mIconList.addListener(SWT.MouseDoubleClick, new Listener() {
				      public void handleEvent(Event e) {
				         Point pt = new Point(e.x, e.y);
				         TableItem item = mIconList.getItem(pt);
				         if (tItem == item) { 
				        	 if(showFileDialog(mIconList,tItem,new String [] {"*.*","*.bmp"}, false)) {
				        		 tButton.setSelection(true);
				        		 setImageToReplace(tItem.getImage());
				        	 }
				         }
				      
				      }
				    }); 
				 
			    Listener tListener = new Listener() {
					public void handleEvent(Event pEvent) {
						if(tButton.getSelection()) {
							if(!getUpdateImageList().containsKey(tId)) {
								//We merge teh selected images from the local versions
								if(mGenerator.getReplacedImages().containsKey(tId)) {
									getUpdateImageList().put(tId, mGenerator.getReplacedImages().get(tId));
								} else {	
									getUpdateImageList().put(tId, tFinalImage);
								}
							}else {	
								getUpdateImageList().put(tId, tFinalImage);
							}
						} else {
							if(getUpdateImageList().containsKey(tId)) {
								getUpdateImageList().remove(tId);
							}
						}
					}
				};
				tButton.addListener(SWT.Selection, tListener);	
			}
		}
	}
	
	/**
	 * Works like loadImages for the parser's phonebook map, but returns right after clearing when
	 * the map is empty. Its rows get no double-click listener of their own, because the
	 * table-level listener from createPhonebookItem handles double-clicks.
	 */
	private void loadPhoneBookImages(String pVarinat) {
		BufferedImage tImageFile;
		mPhonebookList.removeAll();
		if(mGenerator.getParser().getPhonebook().values().size() == 0) {
			return;
		}
		List<?> tList = FMapUtil.sortKey(mGenerator.getParser().getPhonebook());
		for(Object tImagePath : tList) {
			tImageFile = null;
			TableItem tItem = new TableItem(mPhonebookList, SWT.NONE);
			if(tItem.getImage() == null) {
				File tImage = null;
				if(pVarinat.equals("std")) {
					 tImage = new File(sStandardDefaulLocation+mGenerator.getParser().getPhonebook().get(tImagePath));	
				} else {
					tImage = new File(sSimpledDefaulLocation+mGenerator.getParser().getPhonebook().get(tImagePath));
				}
				if(tImage.exists()){
					try {
						tImageFile = ImageIO.read(tImage);
					} catch (IOException tEx) {
						tEx.printStackTrace();
					}
					ImageData tData = new ImageData(tImage.getPath());
					Image swtImage = new Image(((FSwtApp) FApp.App).getDisplay(), tData);
					tItem.setImage(swtImage);
				} else{
					 ImageData tData = new ImageData(mNoImage.getPath());
					 Image swtImage = new Image(((FSwtApp) FApp.App).getDisplay(), tData);
					 tItem.setImage(swtImage);
				}
				
				TableEditor tEditor = new TableEditor(mPhonebookList);
				final Button tButton = new Button(mPhonebookList, SWT.CHECK);
			    tButton.pack();
			    tEditor.minimumWidth = tButton.getSize().x;
			    tEditor.horizontalAlignment = SWT.LEFT;
			    tEditor.setEditor(tButton, tItem, 0);
			    final String fId = (String) tImagePath;
				tItem.setData((String) fId);
				final String tId = fId;
				String tComment = "";
				if((tImageFile != null) && (mGenerator.getParser().getComments().get(tImagePath) != null)) {
					tComment = (String) mGenerator.getParser().getComments().get(tImagePath);
				    mGenerator.getDefaulImages().put(tImageFile,(String) tImagePath);
				}
				String tFileProperty = "        " +tImage.getName() + "   ID:" + tId+"  "+tComment;
				tItem.setText(tFileProperty);
				
				final File tFinalImage = tImage;
			    Listener tListener = new Listener() {
					public void handleEvent(Event pEvent) {
						if(tButton.getSelection()) {
							if(!getUpdateImageList().containsKey(tId)) {
								//We merge teh selected images from the local versions
								if(mGenerator.getReplacedImages().containsKey(tId)) {
									getUpdateImageList().put(tId, mGenerator.getReplacedImages().get(tId));
								} else {	
									getUpdateImageList().put(tId, tFinalImage);
								}
							}else {	
								getUpdateImageList().put(tId, tFinalImage);
							}
						} else {
							if(getUpdateImageList().containsKey(tId)) {
								getUpdateImageList().remove(tId);
							}
						}
					}
				};
				tButton.addListener(SWT.Selection, tListener);	
			}
		}
	}

	
	/**
	 * @return Returns the mUpdateImageList.
	 */
	public Map<String, File> getUpdateImageList() {
		// This live map is shared by all check-box listeners, showFileDialog, writeBitmap and
		// paresId. Being a Hashtable it rejects null keys and values with NullPointerException, so
		// a row whose data is null cannot be queued.
		return mUpdateImageList;
	}

	/**
	 * @param updateImageList The mUpdateImageList to set.
	 */
	public void setUpdateImageList(Map<String, File> updateImageList) {
		mUpdateImageList = updateImageList;
	}

	/**
	 * @return Returns the imageToReplace.
	 */
	public Image getImageToReplace() {
		return mImageToReplace;
	}

	/**
	 * @param imageToReplace The imageToReplace to set.
	 */
	public void setImageToReplace(Image imageToReplace) {
		mImageToReplace = imageToReplace;
	}

	/**
	 * Builds a "Languages" tab with an "Add new Language" button and a three-column table;
	 * double-clicking a row opens a modal translation window for that language's name and range.
	 */
	private void createLanguagesItem(CTabFolder  pTabFolder) {
		CTabItem tLanguageItem = new CTabItem(pTabFolder, SWT.NONE);
		tLanguageItem.setText("Languages");
		Composite tLanguageComp = new Composite(pTabFolder, SWT.NONE);
		tLanguageItem.setControl(tLanguageComp);
		GridLayout tGridLayout = new GridLayout();
		tGridLayout.marginTop = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tLanguageComp.setLayout(tGridLayout);
		tLanguageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite tUpperComp = new Composite(tLanguageComp, SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.marginTop = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tUpperComp.setLayout(tGridLayout);
		tUpperComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		mNewLanguageButton = new Button(tUpperComp, SWT.PUSH);
		mNewLanguageButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		mNewLanguageButton.setText("Add new Language");
		Composite tBottomComp = new Composite(tLanguageComp, SWT.NONE);
		tGridLayout = new GridLayout();
		tGridLayout.marginTop = 5;
		tGridLayout.marginHeight = 0;
		tGridLayout.marginWidth = 0;
		tGridLayout.numColumns = 2;
		tGridLayout.horizontalSpacing = 3;
		tGridLayout.marginLeft = 5;
		tGridLayout.marginRight = 5;
		tGridLayout.verticalSpacing = 3;
		tBottomComp.setLayout(tGridLayout);
		tBottomComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mTable = new Table(tBottomComp, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		mTable.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		mTable.setLayoutData(data);
		// Both buttons are enabled only when the language table has rows; at build time it is
		// empty, so both start disabled, and mNewPhonebookIten must already exist here.
		updateLaneguageButton(mNewLanguageButton);
		updateLaneguageButton(mNewPhonebookIten);
		
		Listener tListener = new Listener() {
			public void handleEvent(Event pEvent) {
				int tSel = mTable.getSelectionIndex();
				TableItem tItem = mTable.getItem(tSel);
				// Column 1 holds the language name and column 2 the range start, which is parsed
				// as a decimal int.
				ApplicationWindow tWindow = new FTranslationGui(getShell(),tItem.getText(1),Integer.valueOf(tItem.getText(2)), FResourceGeneratorView.this, false);
				tWindow.setBlockOnOpen(true);
				tWindow.open();
			}
		};
		mTable.addListener(SWT.MouseDoubleClick, tListener); 
		mNewLanguageButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent pE) {
				try {
					FNewLanguageDialog window = new FNewLanguageDialog(getShell(), FResourceGeneratorView.this);
					window.open();
				} catch (Exception tEx) {
					tEx.printStackTrace();
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent pE) {
				
			}
		});
	}

	private void updateLaneguageButton(Button pNewLanguageButton) {
		pNewLanguageButton.setEnabled( mTable.getItems().length >0 ? true : false);
	}

	/**
	 * Clears the rows, adds the ISO, Language and Range columns, fills rows from the parser's
	 * languages text, packs the columns, and enables the add button only when some rows were
	 * found.
	 */
	public void loadLanguages() {
			if(mTable.getItems().length > 0) {
				mTable.removeAll();
			}
			String[] tHeader = { "ISO", "Language", "Range" };
			for (int i = 0; i < tHeader.length; i++) {
				TableColumn column = new TableColumn(mTable, SWT.FULL_SELECTION);
				column.setText(tHeader[i]);
			}
			readLanguageEntry();
			for (int i = 0; i < tHeader.length; i++) {
				mTable.getColumn(i).pack();
			}
			mTable.update();
			mNewLanguageButton.setEnabled( mTable.getItems().length >0 ? true : false);
	}
	

	private void readLanguageEntry() {
		HashMap<FLanguage, Integer> tLanParse = null;
		try {
			// FLanguageParser maps each language to its range; each row is found again from its
			// value by reverse lookup, and any exception is only printed, leaving the rows added
			// so far.
			tLanParse = FLanguageParser.parseLanguages(mGenerator.getParser().getLangeuages());
			for(Integer tLanguage : tLanParse.values()) {
				int tColumn = 0;
				TableItem tItem = new TableItem(mTable, SWT.NONE);
				tItem.setText(tColumn, FMapUtil.getKeyFromValue(tLanParse, tLanguage).getIso());
				tColumn++;
				String tLan = FMapUtil.getKeyFromValue(tLanParse, tLanguage).getLanguage();
				tItem.setText(tColumn, new String(tLan.getBytes(), "UTF-8"));
				tColumn++;
				tItem.setText(tColumn, String.valueOf(FMapUtil.getKeyFromValue(tLanParse, tLanguage).getLanguageRangeStart()));
			}
		} catch(Exception tEx) {
			tEx.printStackTrace();
		}
	}

	public void updateTable() {
		
	}
	

	public int getRed() {
		// The RGB values live in mGenerator, not in this view, so each new generator created by
		// initializeGui carries its own values.
		return mGenerator.getRed();
	}

	public void setRed(int pRed) {
		mGenerator.setRed(pRed);
	}

	public int getGreen() {
		return mGenerator.getGreen();
	}

	public void setGreen(int pGreen) {
		mGenerator.setGreen(pGreen);
	}

	public int getBlue() {
		return mGenerator.getBlue();
	}

	public void setBlue(int pBlue) {
		mGenerator.setBlue(pBlue);
	}

	/**
	 * @return Returns the idSum.
	 */
	public byte[] getIdSum() {
		return mIdSum;
	}

	/**
	 * @param idSum The idSum to set.
	 */
	public void setIdSum(byte[] idSum) {
		mIdSum = idSum;
	}

	/**
	 * @return Returns the inFirmware.
	 */
	public boolean isInFirmware() {
		return mInFirmware;
	}

	/**
	 * @param inFirmware The inFirmware to set.
	 */
	public void setInFirmware(boolean inFirmware) {
		mInFirmware = inFirmware;
	}

	/**
	 * @return Returns the resource.
	 */
	public boolean isResource() {
		return mResource;
	}

	/**
	 * @param resource The resource to set.
	 */
	public void setResource(boolean resource) {
		mResource = resource;
	}

	/**
	 * @return Returns the orignalBuffer.
	 */
	public byte[] getOriginFirmwareBuffer() {
		return mFirmwareBuffer;
	}

	/**
	 * @param orignalBuffer The orignalBuffer to set.
	 */
	public void setOriginalFirmwareBuffer(byte[] orignalBuffer) {
		mFirmwareBuffer = orignalBuffer;
	}

	/**
	 * @return Returns the newBuffer.
	 */
	public byte[] getNewBuffer() {
		return mNewBuffer;
	}

	/**
	 * @param newBuffer The newBuffer to set.
	 */
	public void setNewBuffer(byte[] newBuffer) {
		mNewBuffer = newBuffer;
	}

	/**
	 * @return Returns the fileToSave.
	 */
	public String getFileToSave() {
		return mFileToSave;
	}

	/**
	 * @param string The fileToSave to set.
	 */
	public void setFileToSave(String string) {
		mFileToSave = string;
	}

	public void addLanguage(String pIso, int pLanguageRange, String pLang) {
		// Columns must follow the header order set up by loadLanguages: ISO, language name, range
		// start.
		TableItem tItem = new TableItem(mTable, SWT.NONE);
		tItem.setText(0, pIso);
		tItem.setText(1, pLang);
		tItem.setText(2, String.valueOf(pLanguageRange));
	}

	/**
	 * @return Returns the generator.
	 */
	public FResourceGenerator getGenerator() {
		// initializeGui replaces the generator on every successful open, so a reference kept by a
		// caller goes stale after the next open.
		return mGenerator;
	}

	/**
	 * @param generator The generator to set.
	 */
	public void setGenerator(FResourceGenerator generator) {
		mGenerator = generator;
	}

	/**
	 * @return Returns the isResource.
	 */
	public boolean isIsResource() {
		return mIsResource;
	}

	/**
	 * @param isResource The isResource to set.
	 */
	public void setIsResource(boolean isResource) {
		mIsResource = isResource;
	}
}
