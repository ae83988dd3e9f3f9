/*
 * Checks the firmware package format end to end: the CRC16 helper, bitmap font rendering, writing
 * a package back with FFrpUtil, and patching bitmaps into a firmware's resource section with
 * FFirmwareWriter. Each package test builds a demo package with FTestFirmware in a JUnit temporary
 * directory and reads it back through read. It then inspects the resource data as raw bytes. The
 * helpers number, header and pixels decode section and entry headers and build expected RGB565
 * pixel runs. With them the assertions find each entry by offset arithmetic from the end of the
 * firmware code.
 */
package de.jallefen.plugins.resourcegenerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.info.FResourceInfo;
import de.jallefen.module.deviceserver.resources.resource.info.history.FResoureHistoryEntry;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceType;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceVariant;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackage;
import de.jallefen.module.deviceserver.resources.resourcepackage.reader.FResourceReader;
import de.jallefen.util.FBytes;
import de.jallefen.util.FCRC16;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the resource files: packages, the resource section, its entries and the patching of a firmware. */
class FResourceFilesTest {

	/**
	 * JUnit makes a fresh directory for each test and removes it afterwards; files written
	 * relative to the working directory are deleted by hand instead.
	 */
	@TempDir
	Path mDir;

	@Test
	void crc16IsCcittWithStartValueFFFF() {
		// Offset 2 and length 9 skip the two leading x bytes, so the checksum covers only the
		// common check string "123456789", whose CCITT value with start 0xFFFF is 0x29B1.
		byte[] tData = "xx123456789".getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(0x29B1, FCRC16.doCRC16(tData, 2, 9));
	}

	@Test
	void aBitmapFontIsRenderedInTheGivenSize() {
		// The image takes the requested 40x20 size, not a size derived from the font or the two
		// characters.
		BufferedImage tImage = new FBitmapRenderer().renderBitmapFont(new Font(Font.MONOSPACED, Font.PLAIN, 12), "AB", 40, 20);
		assertEquals(List.of(40, 20), List.of(tImage.getWidth(), tImage.getHeight()));
	}

	@Test
	void aPackageReadsBackAsFFrpUtilWritesIt() throws Exception {
		// The "sim" argument gives the SIM variant asserted after the round trip.
		FPackageResource tResource = read(FTestFirmware.write(mDir.resolve("demo.frp").toFile(), "sim"));
		FResoureHistoryEntry tEntry = new FResoureHistoryEntry();
		// The user and comment hold &, <, > and a double quote, so the history assertions show
		// these characters survive writing and reading unchanged.
		tEntry.setUser("ann & <bob>");
		tEntry.setTimestamp(1234567890123L);
		tEntry.setComment("Changed resources: [ @0101:a\"b.png ]");
		tResource.getResourceInfo().addResourceHistoryEntry(tEntry);
		// The plain firmware goes to the working directory because the package is then read as
		// roundtrip.frp from there; the finally block removes both files.
		File tBin = new File("roundtrip.bin");
		Files.write(tBin.toPath(), tResource.getResourceData().getPlainData());
		try {
			FFrpUtil.generateSingleFrp(tBin, tResource, true, false);
			FPackageResource tRead = read(new File("roundtrip.frp"));

			FResourceInfo tInfo = tRead.getResourceInfo();
			assertEquals(EResourceType.FIRMWARE, tInfo.getResourceType());
			assertEquals(EResourceVariant.SIM, tInfo.getVariant());
			assertEquals("1.2.3.4 release 0", tInfo.getResourceVersion().toString());
			assertEquals("tracker/test, module main", tRead.getModuleInfo().toString());
			// The simple name comes from the packed .bin file, not from demo.frp.
			assertEquals("roundtrip.bin", tRead.getSimpleName());
			assertArrayEquals(FTestFirmware.firmware(), tRead.getResourceData().getPlainData());
			assertEquals(FTestFirmware.DESCRIPTOR, tRead.getResourceDescriptor().getName());
			assertEquals(FTestFirmware.CODE_SIZE, tRead.getResourceDescriptor().getFirmwareSize());
			// Descriptor CRC and bytes must equal those of the source package, so repacking keeps
			// the descriptor as it was read.
			assertEquals(tResource.getResourceDescriptor().getCrc(), tRead.getResourceDescriptor().getCrc());
			assertArrayEquals(tResource.getResourceDescriptor().getData(), tRead.getResourceDescriptor().getData());
			List<FResoureHistoryEntry> tHistory = tInfo.getResourceHistoryEntries();
			assertEquals(1, tHistory.size());
			assertEquals(List.of("ann & <bob>", 1234567890123L, "Changed resources: [ @0101:a\"b.png ]"),
					List.of(tHistory.get(0).getUser(), tHistory.get(0).getTimestamp(), tHistory.get(0).getComment()));
		} finally {
			tBin.delete();
			new File("roundtrip.frp").delete();
		}
	}

	@Test
	void patchingOverwritesKnownBitmapsInPlaceAndPutsNewOnesBeforeTheEndEntry() throws Exception {
		FPackageResource tResource = read(FTestFirmware.write(mDir.resolve("demo.frp").toFile(), "std"));
		byte[] tOriginal = tResource.getResourceData().getPlainData();
		// A LinkedHashMap keeps @0102 before @0303, the order the history comment at the end
		// expects.
		Map<String, File> tImages = new LinkedHashMap<String, File>();
		tImages.put("@0102", FTestFirmware.image(mDir.toFile(), "red.png", Color.RED));
		tImages.put("@0303", FTestFirmware.image(mDir.toFile(), "green.png", Color.GREEN));
		File tTarget = mDir.resolve("patched.frp").toFile();
		try {
			new FFirmwareWriter().writeFirmware(tOriginal, tImages, tTarget.getPath(), tResource, true, false);
		} finally {
			// Removes any patched.frp in the working directory whether or not writing succeeded;
			// the package checked below is the one at tTarget.
			new File("patched.frp").delete();
		}
		FPackageResource tPatched = read(tTarget);
		byte[] tData = tPatched.getResourceData().getPlainData();
		// An entry is a 12-byte header (size 4, id 4, width 2, height 2) plus 2 bytes per pixel:
		// 12 + 128*95*2 = 24332 bytes for the new picture.
		int tNewEntry = 12 + 128 * 95 * 2;
		// The data grows by exactly the new entry, so the replaced battery bitmap kept its size.
		assertEquals(tOriginal.length + tNewEntry, tData.length);

		// section header: DSR_, length from the magic to the end, version 2, CRC16 of what follows the header
		int tStart = FTestFirmware.CODE_SIZE + 16;
		// The resource section begins 16 bytes after the firmware code.
		assertEquals("DSR_", new String(tData, tStart, 4, StandardCharsets.ISO_8859_1));
		// The length equals the bytes from tStart to the end, so the section runs to the end of
		// the data.
		assertEquals(tData.length - tStart, number(tData, tStart + 4, 4));
		assertEquals(2, number(tData, tStart + 8, 2));
		// The checksum covers everything after the 12-byte header, including the inserted entry.
		assertEquals(FCRC16.doCRC16(tData, tStart + 12, tData.length - tStart - 12), number(tData, tStart + 10, 2));

		// the code, the name and the logo stay; the battery (16x16) is red now, in RGB565 least significant byte first
		int tBattery = tStart + 12 + 22 + 12 + 64 * 48 * 2;
		// Compares up to tStart+4: the code, the 16 bytes and the magic, but not length and
		// checksum, which change with the new entry.
		assertArrayEquals(Arrays.copyOf(tOriginal, tStart + 4), Arrays.copyOf(tData, tStart + 4));
		// From the end of the header to the battery entry (22 bytes, then the 64x48 logo entry of
		// 12 + 6144 bytes) nothing changed.
		assertArrayEquals(Arrays.copyOfRange(tOriginal, tStart + 12, tBattery), Arrays.copyOfRange(tData, tStart + 12, tBattery));
		// The size 12 + 16*16*2 = 524 includes the header; id and 16x16 stay as they were.
		assertEquals(List.of(12 + 16 * 16 * 2, 0x40000066, 16, 16), header(tData, tBattery));
		// Red is 0xF800 in RGB565, stored low byte first as 0x00, 0xF8.
		assertArrayEquals(pixels(16 * 16, 0x00, 0xF8), Arrays.copyOfRange(tData, tBattery + 12, tBattery + 12 + 16 * 16 * 2));

		// the new phonebook picture (128x95) comes after the old entries, before the end entry
		int tOldEnd = tOriginal.length - 8;
		// Entries after the battery stay unchanged up to tOldEnd, where the original's last 8
		// bytes, the end entry, began.
		assertArrayEquals(Arrays.copyOfRange(tOriginal, tBattery + 12 + 16 * 16 * 2, tOldEnd), Arrays.copyOfRange(tData, tBattery + 12 + 16 * 16 * 2, tOldEnd));
		// The new entry takes the old end entry's place, with size 24332 and 128x95.
		assertEquals(List.of(tNewEntry, 0x4000012F, 128, 95), header(tData, tOldEnd));
		// Green is 0x07E0 in RGB565, stored as 0xE0, 0x07.
		assertArrayEquals(pixels(128 * 95, 0xE0, 0x07), Arrays.copyOfRange(tData, tOldEnd + 12, tOldEnd + tNewEntry));
		// The end entry, 8 zero bytes, now sits at the very end.
		assertArrayEquals(new byte[8], Arrays.copyOfRange(tData, tData.length - 8, tData.length));

		List<FResoureHistoryEntry> tHistory = tPatched.getResourceInfo().getResourceHistoryEntries();
		// The last history entry lists each changed id and image file name in its own bracket, in
		// map order.
		assertEquals("Changed resources: [ @0102:red.png ][ @0303:green.png ]", tHistory.get(tHistory.size() - 1).getComment());
	}

	private static FPackageResource read(File pPackage) throws Exception {
		// Takes the first resource the reader returns, which is where the demo packages hold the
		// firmware under test.
		return FResourceReader.getReader(FResourcePackage.createResourcePackage(pPackage)).readResources().get(0);
	}

	private static int number(byte[] pData, int pOffset, int pLength) {
		// Copies the field and lets FBytes turn it into an int, so 2- and 4-byte fields are read
		// the same way.
		return FBytes.byteArrayToInt(Arrays.copyOfRange(pData, pOffset, pOffset + pLength));
	}

	/** Gets an entry's size, id, width and height. */
	private static List<Integer> header(byte[] pData, int pOffset) {
		return List.of(number(pData, pOffset, 4), number(pData, pOffset + 4, 4), number(pData, pOffset + 8, 2), number(pData, pOffset + 10, 2));
	}

	private static byte[] pixels(int pCount, int pLow, int pHigh) {
		// Builds pCount RGB565 pixels of one colour, least significant byte first: pLow at each
		// even index, pHigh at each odd one.
		byte[] tPixels = new byte[pCount * 2];
		for (int i = 0; i < tPixels.length; i += 2) {
			tPixels[i] = (byte) pLow;
			tPixels[i + 1] = (byte) pHigh;
		}
		return tPixels;
	}
}
