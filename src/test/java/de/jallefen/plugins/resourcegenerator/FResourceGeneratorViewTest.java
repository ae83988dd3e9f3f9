/*
 * Drives the resource generator view through a running workbench. It opens a FTestFirmware
 * package, edits bitmaps as a user would, saves a user resource and a patched firmware, then
 * reopens both and checks their bytes. Widgets are read and changed inside ui(). Each file dialog
 * is answered with FFileDialogAnswer before the button or double-click that opens it. Every step
 * the UI finishes later is awaited with waitFor.
 */
package de.jallefen.plugins.resourcegenerator;

import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.press;
import static de.jallefen.project.workbench.app.FWorkbench2Test.runAction;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceType;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackage;
import de.jallefen.module.deviceserver.resources.resourcepackage.reader.FResourceReader;
import de.jallefen.project.workbench.app.FFileDialogAnswer;
import de.jallefen.project.workbench.app.FWorkbench2Test;
import de.jallefen.util.FBytes;
import de.jallefen.util.FCRC16;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The resource generator as a user runs it from the toolbar, with a test firmware made here. */
class FResourceGeneratorViewTest {

	@TempDir
	Path mHome;

	@Test
	void showsTheFirmwaresEntriesAndSavesAUserResourceAndAPatchedFirmwareThatOpenAgain() throws Exception {
		// The sim variant is the one that offers New Phonebook Item, which is used further down.
		File tFirmware = FTestFirmware.write(new File(mHome.toFile(), "demo.frp"), "sim");
		File tRed = FTestFirmware.image(mHome.toFile(), "red.png", Color.RED);
		File tGreen = FTestFirmware.image(mHome.toFile(), "green.png", Color.GREEN);
		File tUser = new File(mHome.toFile(), "user.frp");
		File tPatched = new File(mHome.toFile(), "patched.frp");
		// The workbench runs on its own thread, which the finally block stops even when an
		// assertion fails.
		Thread tThread = FWorkbench2Test.start(mHome);
		try {
			runAction("resourcegenerator_show");
			waitFor(() -> newestView(FResourceGeneratorView.class) != null);
			FResourceGeneratorView tView = newestView(FResourceGeneratorView.class);
			// The view's first table lists the icons and its second the phonebook pictures.
			Table tIcons = ui(() -> widgets(tView, Table.class).get(0));
			Table tPhonebook = ui(() -> widgets(tView, Table.class).get(1));

			open(tView, tFirmware);
			// Rows read "file   ID:id   description", taken from the package's gui.txt.
			assertEquals(List.of("logo.bmp   ID:@0101   boot logo", "battery.bmp   ID:@0102   battery symbol"), texts(tIcons));
			assertEquals(List.of("contact1.bmp   ID:@0301   phonebook picture 1", "contact2.bmp   ID:@0302   phonebook picture 2"), texts(tPhonebook));

			// replace the logo by a red image, tick the battery with its default image, add a green phonebook picture
			FFileDialogAnswer.answer(tRed.getPath(), false);
			// The double-click lands 5 pixels into the first row, halfway down. Posting it with
			// asyncExec lets ui() return at once, so the test thread can go on polling while the
			// listener runs.
			ui(() -> {
				Rectangle tBounds = tIcons.getItem(0).getBounds();
				Event tEvent = new Event();
				tEvent.x = tBounds.x + 5;
				tEvent.y = tBounds.y + tBounds.height / 2;
				tIcons.getDisplay().asyncExec(() -> tIcons.notifyListeners(SWT.MouseDoubleClick, tEvent));
			});
			waitFor(() -> ui(() -> tIcons.getItem(0).getText().trim().startsWith("red.png")));
			ui(() -> {
				// The second button in the icons table is the battery's tick. SWT's setSelection
				// sends no Selection event, so the listener is notified by hand.
				Button tTick = widgets(tIcons, Button.class).get(1);
				tTick.setSelection(true);
				tTick.notifyListeners(SWT.Selection, new Event());
			});
			FFileDialogAnswer.answer(tGreen.getPath(), false);
			press(tView, "New Phonebook Item");
			waitFor(() -> ui(() -> tPhonebook.getItemCount() == 3));
			// The new picture gets the next id after @0302 and no description.
			assertEquals("green.png   ID:@0303", texts(tPhonebook).get(2));

			save(tView, "Save as resource...", tUser);
			FPackageResource tUserResource = FResourceReader.getReader(FResourcePackage.createResourcePackage(tUser)).readResources().get(0);
			byte[] tUserData = tUserResource.getResourceData().getPlainData();
			assertEquals("XSR_", new String(tUserData, 0, 4));
			// The length field holds 3 * 24332 = 72996: three entries of a 12-byte header and
			// 128x95 pixels, for the red logo, the ticked battery and the green picture, without
			// the 12 header bytes of XSR_ itself.
			assertEquals(3 * (12 + 128 * 95 * 2), FBytes.byteArrayToInt(Arrays.copyOfRange(tUserData, 4, 8)));
			// As in DSR_, the CRC16 covers everything after the 12-byte header.
			assertEquals(FCRC16.doCRC16(tUserData, 12, tUserData.length - 12), FBytes.byteArrayToInt(Arrays.copyOfRange(tUserData, 10, 12)));

			save(tView, "Save to Firmware...", tPatched);
			FPackageResource tPatchedResource = FResourceReader.getReader(FResourcePackage.createResourcePackage(tPatched)).readResources().get(0);
			assertEquals(EResourceType.FIRMWARE, tPatchedResource.getResourceInfo().getResourceType());
			assertEquals("1.2.3.4 release 0", tPatchedResource.getResourceInfo().getResourceVersion().toString());
			open(tView, tPatched);
			// Rows keep the names and descriptions from gui.txt, not the names of the chosen
			// images.
			assertEquals(List.of("logo.bmp   ID:@0101   boot logo", "battery.bmp   ID:@0102   battery symbol"), texts(tIcons));
			byte[] tData = ui(() -> tView.getOriginFirmwareBuffer());
			// Only the green picture adds length; the red image replaces the logo in place at its
			// 64x48 size.
			assertEquals(FTestFirmware.firmware().length + 12 + 128 * 95 * 2, tData.length);
			// Red is RGB565 0xF800, stored low byte first, so only every second byte is set, to
			// F8.
			byte[] tRedPixels = new byte[64 * 48 * 2];
			for (int i = 0; i < tRedPixels.length; i += 2) {
				tRedPixels[i + 1] = (byte) 0xF8;
			}
			// The logo header follows the code, 16 padding bytes, the 12-byte section header and
			// the 22-byte name entry: 4000 + 16 + 12 + 22 = 4050. Its id 0x65 is 101.
			int tLogo = FTestFirmware.CODE_SIZE + 16 + 12 + 22;
			assertEquals(0x40000065, FBytes.byteArrayToInt(Arrays.copyOfRange(tData, tLogo + 4, tLogo + 8)));
			assertArrayEquals(tRedPixels, Arrays.copyOfRange(tData, tLogo + 12, tLogo + 12 + tRedPixels.length));

			open(tView, tUser);
			assertEquals(List.of("logo.bmp   ID:@0101   boot logo", "battery.bmp   ID:@0102   battery symbol"), texts(tIcons));
			// Opened as a user resource, the buffer the view holds is the saved XSR_ data itself.
			assertArrayEquals(tUserData, ui(() -> tView.getOriginFirmwareBuffer()));
		} finally {
			FWorkbench2Test.stop(tThread);
			new File("user.frp").delete();
			new File("patched.frp").delete();
		}
	}

	/** Browses for the package and waits until the view shows it. */
	private static void open(FResourceGeneratorView pView, File pPackage) throws Exception {
		FFileDialogAnswer.answer(pPackage.getPath(), false);
		press(pView, "Browse...");
		// The view shows the chosen path in its first StyledText, which is the sign the test waits
		// for.
		waitFor(() -> ui(() -> widgets(pView, StyledText.class).get(0).getText().equals(pPackage.getPath())));
		// An empty ui call waits for one more turn of the UI thread before the caller reads the
		// tables.
		ui(() -> {});
	}

	/** Presses a save button, answers its dialog and waits until the button's work is done. */
	private static void save(FResourceGeneratorView pView, String pButton, File pFile) throws Exception {
		CompletableFuture<Void> tAnswered = FFileDialogAnswer.answer(pFile.getPath(), true);
		press(pView, pButton);
		// Waits up to 20 seconds for the returned future and throws a TimeoutException if it is
		// not done by then.
		tAnswered.get(20, TimeUnit.SECONDS);
		// The file may not exist yet or may be half written, so any read failure counts as not
		// ready; the save counts as done once the package reads back with one resource.
		waitFor(() -> {
			try {
				return FResourceReader.getReader(FResourcePackage.createResourcePackage(pFile)).readResources().size() == 1;
			} catch (Exception tEx) {
				return false;
			}
		});
		ui(() -> {});
	}

	private static List<String> texts(Table pTable) {
		return ui(() -> {
			List<String> tTexts = new ArrayList<String>();
			for (TableItem tItem : pTable.getItems()) {
				tTexts.add(tItem.getText().trim());
			}
			return tTexts;
		});
	}

	private static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		// Polls up to 200 times, 100 ms apart, about 20 seconds, then fails the test.
		for (int i = 0; i < 200; i++) {
			if (pCondition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
