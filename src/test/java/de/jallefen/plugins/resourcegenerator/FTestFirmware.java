package de.jallefen.plugins.resourcegenerator;

import de.jallefen.util.FBytes;
import de.jallefen.util.FCRC16;
import de.jallefen.util.FMD5Checksum;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Makes the resource package (.frp) of a small test firmware, as the resource
 * generator and the resource upload read it: CODE_SIZE bytes of code, 16 bytes
 * of padding, then the DSR_ resource section (the name string @0001, the bitmaps
 * @0101 and @0102, the phonebook bitmaps @0301 and @0302, the end entry), and the
 * GUI descriptor gui.txt that names them with their default images (and the
 * language list @0002, which the generator needs).
 * 
 * From the project's root, after mvn test-compile: java -cp target/classes:target/test-classes
 * de.jallefen.plugins.resourcegenerator.FTestFirmware demo.frp [std|sim] ("sim" offers New Phonebook Item)
 */
public class FTestFirmware {

	/**
	 * The tests find DSR_ at CODE_SIZE + 16, after the code and 16 padding bytes. The descriptor's
	 * firmwaresize carries the same value.
	 */
	public static final int CODE_SIZE = 4000;
	public static final String DESCRIPTOR = "gui.txt";

	/** id, width, height, RGB colour of the bitmaps in the firmware */
	static final int[][] BITMAPS = { { 101, 64, 48, 0x1E5AC8 }, { 102, 16, 16, 0x28B43C }, { 301, 32, 32, 0xC89628 }, { 302, 32, 32, 0x963CBE } };

	/**
	 * Without a second argument the variant is "std".
	 */
	public static void main(String[] pArgs) throws IOException {
		if (pArgs.length < 1) {
			System.err.println("usage: FTestFirmware OUT.frp [std|sim]");
			System.exit(1);
		}
		File tFile = write(new File(pArgs[0]), pArgs.length > 1 ? pArgs[1] : "std");
		System.out.println("wrote " + tFile.getPath());
	}

	/** Writes the package; the firmware entry is named after it (demo.frp holds demo.bin). */
	public static File write(File pFrp, String pVariant) throws IOException {
		// Only a trailing .frp is stripped: demo.frp gives demo.bin, but demo.zip gives
		// demo.zip.bin.
		String tBin = pFrp.getName().replaceAll("\\.frp$", "") + ".bin";
		byte[] tFirmware = firmware();
		byte[] tDescriptor = ("; GUI descriptor of the test firmware\n"
				+ "@0001 TXT \"Test firmware\" // resource name\n"
				+ "@0002 TXT \"[EN,English,1000]\" // languages\n"
				+ "@0101 BMP \"logo.bmp\" // boot logo\n"
				+ "@0102 BMP \"battery.bmp\" // battery symbol\n"
				+ "@0301 BMP \"contact1.bmp\" // phonebook picture 1\n"
				+ "@0302 BMP \"contact2.bmp\" // phonebook picture 2\n").getBytes(StandardCharsets.ISO_8859_1);
		// This MD5 goes on both file elements of the firmware, and the descriptor carries its own
		// MD5.
		String tCrc = FMD5Checksum.getMD5Checksum(tFirmware);
		String tContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<jallefen-resource-package xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"http://schemas.example/resource-package_v2.xsd\">\n"
				+ "\t<version-info number=\"2\"/>\n"
				+ "\t<resources>\n"
				+ "\t\t<firmware>\n"
				+ "\t\t\t<file format=\"bin\" size=\"" + tFirmware.length + "\" crc=\"" + tCrc + "\">" + tBin + "</file>\n"
				+ "\t\t</firmware>\n"
				+ "\t</resources>\n"
				+ "\t<devices>\n"
				+ "\t\t<device class=\"tracker\" type=\"test\">\n"
				+ "\t\t\t<module type=\"main\">\n"
				+ "\t\t\t\t<resource type=\"firmware\" variant=\"" + pVariant + "\" brand=\"jallefen\">\n"
				+ "\t\t\t\t\t<version major=\"1\" minor=\"2\" micro=\"3\" build=\"4\" state=\"release\" stateno=\"0\"/>\n"
				+ "\t\t\t\t\t<file format=\"bin\" crc=\"" + tCrc + "\">" + tBin + "</file>\n"
				+ "\t\t\t\t\t<descriptor firmwaresize=\"" + CODE_SIZE + "\" crc=\"" + FMD5Checksum.getMD5Checksum(tDescriptor) + "\">" + DESCRIPTOR + "</descriptor>\n"
				+ "\t\t\t\t</resource>\n"
				+ "\t\t\t</module>\n"
				+ "\t\t</device>\n"
				+ "\t</devices>\n"
				+ "</jallefen-resource-package>\n";
		// The entries go in the order firmware, content.xml, descriptor.
		try (ZipOutputStream tZip = new ZipOutputStream(new FileOutputStream(pFrp))) {
			entry(tZip, tBin, tFirmware);
			entry(tZip, "content.xml", tContent.getBytes(StandardCharsets.UTF_8));
			entry(tZip, DESCRIPTOR, tDescriptor);
		}
		return pFrp;
	}

	/** Gets the firmware: code, padding, DSR_ section. */
	public static byte[] firmware() {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		for (int i = 0; i < CODE_SIZE; i++) {
			// write(int) keeps the low 8 bits, so byte i is (i * 7) & 0xFF: 0, 7, 14, ... with no
			// long runs of one value.
			tOut.write(i * 7);
		}
		for (int i = 0; i < 16; i++) {
			tOut.write(0xFF);
		}
		tOut.writeBytes(section());
		return tOut.toByteArray();
	}

	/** Gets the DSR_ section: [DSR_][length u32][version u16 = 2][CRC16 u16], the entries, an end entry of size 0. */
	static byte[] section() {
		ByteArrayOutputStream tEntries = new ByteArrayOutputStream();
		// The name ends with a NUL byte, making 14 bytes, so its entry is 14 + 8 = 22 bytes with
		// no width or height.
		byte[] tName = "Test firmware\0".getBytes(StandardCharsets.ISO_8859_1);
		tEntries.writeBytes(FBytes.intTo4Byte(tName.length + 8));
		// The name string @0001 has the id word 0x10000001, where bitmaps use 0x40000000 | id.
		tEntries.writeBytes(FBytes.intTo4Byte(0x10000001));
		tEntries.writeBytes(tName);
		for (int[] tBitmap : BITMAPS) {
			tEntries.writeBytes(bitmapEntry(tBitmap[0], tBitmap[1], tBitmap[2], tBitmap[3]));
		}
		// The end entry is eight zero bytes, size 0 and id 0.
		tEntries.writeBytes(new byte[8]);
		byte[] tPayload = tEntries.toByteArray();
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		tOut.writeBytes("DSR_".getBytes(StandardCharsets.ISO_8859_1));
		// The length counts from the magic: 12 header bytes plus the entries.
		tOut.writeBytes(FBytes.intTo4Byte(12 + tPayload.length));
		tOut.writeBytes(FBytes.intTwoByte(2));
		// The CRC16 covers only the entries, not the header.
		tOut.writeBytes(FBytes.intTwoByte(FCRC16.doCRC16(tPayload, 0, tPayload.length)));
		tOut.writeBytes(tPayload);
		return tOut.toByteArray();
	}

	/** Gets a bitmap entry: [size u32][0x40000000|id u32][width u16][height u16], RGB565 pixels of one colour. */
	static byte[] bitmapEntry(int pId, int pWidth, int pHeight, int pRgb) {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		// The size includes the 12-byte header, so a 16x16 bitmap is 12 + 512 = 524 bytes.
		tOut.writeBytes(FBytes.intTo4Byte(12 + pWidth * pHeight * 2));
		// The id is decimal: 101 gives 0x40000065, and 303 would give 0x4000012F.
		tOut.writeBytes(FBytes.intTo4Byte(0x40000000 | pId));
		tOut.writeBytes(FBytes.intTwoByte(pWidth));
		tOut.writeBytes(FBytes.intTwoByte(pHeight));
		// Keeps the top 5, 6 and 5 bits of red, green and blue. For example, 0xFF0000 gives
		// 0xF800, 0x00FF00 gives 0x07E0 and 0x0000FF gives 0x001F.
		int tPixel = ((pRgb >> 8) & 0xF800) | ((pRgb >> 5) & 0x07E0) | ((pRgb >> 3) & 0x001F);
		for (int i = 0; i < pWidth * pHeight; i++) {
			tOut.writeBytes(FBytes.intTwoByte(tPixel));
		}
		return tOut.toByteArray();
	}

	/** Writes a PNG image of one colour, as a user's picture that replaces a default image. */
	static File image(File pDir, String pName, Color pColor) throws IOException {
		// 40x30 matches none of the firmware's bitmaps, so the written entries' sizes cannot come
		// from the image.
		BufferedImage tImage = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D tGraphics = tImage.createGraphics();
		tGraphics.setColor(pColor);
		tGraphics.fillRect(0, 0, 40, 30);
		tGraphics.dispose();
		File tFile = new File(pDir, pName);
		ImageIO.write(tImage, "png", tFile);
		return tFile;
	}

	private static void entry(ZipOutputStream pZip, String pName, byte[] pData) throws IOException {
		pZip.putNextEntry(new ZipEntry(pName));
		pZip.write(pData);
		pZip.closeEntry();
	}
}
