package de.jallefen.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Bitmaps of the devices: 16 bits per pixel, RGB565 (red in the top 5 bits),
 * rows top down.
 */
public final class FBMPGenerator {

	private FBMPGenerator() {
	}

	/**
	 * Scales pImage to pWidth x pHeight, reduces it to 16 bit colours and writes it
	 * to pFile as a BMP. Transparent parts become white.
	 */
	public static void getScaledBitmap(BufferedImage pImage, File pFile, int pWidth, int pHeight) throws IOException {
		// The 565 image type reduces the colours while drawing.
		BufferedImage tScaled = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_USHORT_565_RGB);
		Graphics2D tGraphics = tScaled.createGraphics();
		tGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		tGraphics.setColor(Color.WHITE);
		// White goes in first so that transparent parts blend onto white.
		tGraphics.fillRect(0, 0, pWidth, pHeight);
		tGraphics.drawImage(pImage, 0, 0, pWidth, pHeight, null);
		tGraphics.dispose();
		// ImageIO.write returns false instead of throwing when no writer fits the format and image
		// type.
		if (!ImageIO.write(tScaled, "bmp", pFile)) {
			throw new IOException("no BMP writer for " + pFile.getPath());
		}
	}

	/**
	 * Gets the pixels of pImage as RGB565 words, two bytes a pixel, least
	 * significant byte first unless pBigEndian.
	 */
	public static byte[] convert(BufferedImage pImage, boolean pBigEndian) {
		int tWidth = pImage.getWidth();
		int tHeight = pImage.getHeight();
		byte[] tData = new byte[tWidth * tHeight * 2];
		int i = 0;
		for (int y = 0; y < tHeight; y++) {
			for (int x = 0; x < tWidth; x++) {
				int tRgb = pImage.getRGB(x, y);
				// Takes the top 5, 6 and 5 bits of red, green and blue; alpha is dropped. For
				// example, 0xFF8040 gives 0xFC08.
				int tPixel = ((tRgb >> 8) & 0xF800) | ((tRgb >> 5) & 0x07E0) | ((tRgb >> 3) & 0x001F);
				// 0xFC08 is written as 08 FC, or as FC 08 when pBigEndian.
				tData[i++] = (byte) (pBigEndian ? tPixel >> 8 : tPixel);
				tData[i++] = (byte) (pBigEndian ? tPixel : tPixel >> 8);
			}
		}
		return tData;
	}
}
