/*
 * Renders a string of characters side by side into one bitmap strip for use as a bitmap font.
 * renderBitmapFont fills the image black and draws each character left to right, with its baseline
 * at the ascent. It then turns the opaque black pixels white and marks each character's advance
 * along row 0 in white, before copying the result into an RGB image without alpha. The two helpers
 * draw through the caller's Graphics2D and return that same image. Both calculateBitmapSize and
 * renderBitmapFont write mPicWidth/mPicHeight, so the last call decides them.
 */
package de.jallefen.plugins.resourcegenerator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FBitmapRenderer
{
    /**
     * Starts at 1 so calculateBitmapSize can build its scratch image before any real size is
     * known, since a BufferedImage needs positive dimensions.
     */
    int mPicWidth = 1;
    int mPicHeight = 1;
    public BufferedImage renderBitmapFont(Font pFont, String pTheCharacters, int pPicWidth, int pPicHeight)
    {
        mPicWidth = pPicWidth;
        mPicHeight = pPicHeight;
        BufferedImage fontImg = new BufferedImage(mPicWidth, mPicHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D)fontImg.getGraphics();
        gfx.setFont(pFont);
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gfx.setColor(Color.BLACK);
        System.out.println("Pcwidth = " + mPicWidth + " picHeight = " + mPicHeight);
        gfx.fillRect(0, 0, mPicWidth, mPicHeight);  
        BufferedImage theFontImage = renderBitmapFontSpecific(gfx, fontImg, pTheCharacters);
        int[] pixels = new int[mPicWidth * mPicHeight];
        // Copies the image into pixels in row-major order, with a scan width of mPicWidth.
        PixelGrabber pG = new PixelGrabber(fontImg, 0, 0, mPicWidth, mPicHeight, pixels, 0, mPicWidth);
        try
        {
            pG.grabPixels();
        }
        catch ( Exception ex )
        {
            // On failure the array stays all zero, which is transparent black; that never equals
            // opaque black, so no pixel is whitened.
            System.out.println( ex );
        }
 
        ColorModel cm = pG.getColorModel();

        // turn the black background white
        for ( int i = 0; i < mPicWidth * mPicHeight; i++ )
        {
            if ( cm.getRGB( pixels[i] ) == Color.BLACK.getRGB() )
            {
                gfx.setColor( new Color(255, 255, 255) );
                // Index maps to x = i % width, y = i / width; with width 100, i = 250 is pixel
                // (50, 2).
                gfx.fillRect( i%mPicWidth, i/mPicWidth, 1, 1 );
            }
        }
        theFontImage = renderBitmapOverlaySpecific(gfx, fontImg, pTheCharacters); 
        gfx.dispose();
        // TYPE_INT_RGB has no alpha, so drawing into it drops the transparency of the ARGB image.
        BufferedImage fontImg2 = new BufferedImage(mPicWidth, mPicHeight, 
                BufferedImage.TYPE_INT_RGB);
        Graphics2D gfx2 = (Graphics2D)fontImg2.getGraphics();
        gfx2.drawImage(theFontImage, 0, 0, null);
        gfx2.dispose(); 
        return fontImg2;
    }

    protected BufferedImage renderBitmapOverlaySpecific(Graphics2D gfx, BufferedImage fontImg, String theCharacters)
    {
        int previousWidth = 0;
        for (int index = 0; index < theCharacters.length(); index++)
        { 
            Rectangle2D pos = gfx.getFontMetrics().getStringBounds(theCharacters.substring(index, index + 1), gfx);
            gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            gfx.setColor( Color.WHITE );
            // Draws, with antialiasing off, a white segment on row 0 spanning this character's
            // advance, so each glyph's extent is marked in the top row.
            gfx.drawLine(previousWidth, 0, previousWidth + gfx.getFontMetrics().stringWidth( theCharacters.substring(index, index + 1)), 0); 
            previousWidth += pos.getWidth();
        }
        return fontImg;        
    }
    
    protected BufferedImage renderBitmapFontSpecific(Graphics2D gfx, BufferedImage fontImg, String theCharacters)
    {
        int previousWidth = 0;
        for (int index = 0; index < theCharacters.length(); index++)
        { 
            // Prints the rest of the string from index onward, not just the current character.
            System.out.println(" the char " + theCharacters.substring( index ));
            Rectangle2D pos = gfx.getFontMetrics().getStringBounds(theCharacters.substring(index, index + 1), gfx);
            // getStringBounds gives a negative y (the ascent above the baseline); the cast
            // truncates before negating, so -12.7 becomes a baseline at 12.
            gfx.drawString(theCharacters.substring(index, index + 1), previousWidth, (int)pos.getY() * -1); 
            // Compound assignment truncates the running sum: widths of 7.6 give x = 0, then 7,
            // then 14.
            previousWidth += pos.getWidth();
        }
        return fontImg;
    }
    public void calculateBitmapSize(Font pTheFont, String pTheCharacters)
    {
        System.out.println("AAA width " + mPicWidth + ",  Height " + mPicHeight);
        BufferedImage fontImg = new BufferedImage(mPicWidth, mPicHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gfx = (Graphics2D)fontImg.getGraphics();
        gfx.setFont(pTheFont);
        // Measures the whole string at once, whereas rendering sums truncated per-character
        // widths.
        mPicWidth = gfx.getFontMetrics().stringWidth( pTheCharacters );
        mPicHeight = gfx.getFontMetrics().getHeight();
    }
                			
public void saveBitmapFont(Font pFont, String pTheChars)
{
    // The size is fixed at 2000x50, so text beyond it is clipped.
    BufferedImage img = new BufferedImage(2000,50,BufferedImage.TYPE_BYTE_GRAY);
    Graphics2D g2 = img.createGraphics(); //handle to the image graphics

    FontRenderContext frc = g2.getFontRenderContext(); //object to convert text into pixels
    GlyphVector gv = pFont.createGlyphVector(frc, pTheChars);

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    // Putting the baseline at the ascent puts the tops of the tallest glyphs at row 0.
    g2.drawGlyphVector(gv, 0, pFont.getLineMetrics(pTheChars, frc).getAscent()); //convert the text to pixels

    try
    {
        // The relative name resolves against the working directory, and each call overwrites the
        // file.
        ImageIO.write(img, "bmp", new File("amharic.bmp"));
    }
    catch ( IOException ex )
    {
        System.out.println(ex);
    } //save the image that contains the anti-aliased text pixel data
}
}
