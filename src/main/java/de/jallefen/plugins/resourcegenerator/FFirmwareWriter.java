/*
 * Rewrites the image resources inside a firmware image and saves the result to a packed file.
 * writeFirmware copies the original bytes and finds the resource block header after the firmware
 * size. For each new image it either overwrites the pixels of the entry with the same ID or builds
 * a new entry. It then updates the block's length and CRC, writes a .bin and hands it to FFrpUtil.
 * The instance fields hold the state for the image being processed, so paresId and the scale
 * setters must run before addToSystemArray.
 */
package de.jallefen.plugins.resourcegenerator;

import de.jallefen.module.deviceserver.resources.resource.FInvalidResourceException;
import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.info.history.FResoureHistoryEntry;
import de.jallefen.util.ByteArray;
import de.jallefen.util.FBMPGenerator;
import de.jallefen.util.FBytes;
import de.jallefen.util.FCRC16;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FUtil;
import de.jallefen.xml.FXmlException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class FFirmwareWriter
{
	
	/**
	 * Four-byte marker that opens the resource block header: marker, 4-byte length, 2 version
	 * bytes and 2 CRC bytes, then entries from offset 12.
	 */
	private static final int[] mSequence =
		{ 0x44, 0x53, 0x52, 0x5F };
	
	
	/**
	 * Static, so every instance shares the ID-to-file map last passed to writeFirmware.
	 */
	@SuppressWarnings("synthetic-access")
	private static Map<String, File> mNewImages = new HashMap<String, File>();
	/**
	 * Scratch stream holding the single entry built by addToSystemArray for the current image.
	 */
	private FBufferByteArrayOutputStream mBuffer = new FBufferByteArrayOutputStream();
	/**
	 * Four-byte ID of the current image, compared against bytes 4 to 7 of each entry.
	 */
	private byte[] mIdSum;
	private File mUpdateImage;
	
	
	
	
	private int mScaleHeight;
	private int mScaleWidth;
	
	
	
	
	
	@SuppressWarnings("synthetic-access")
	public void writeFirmware(byte[] pOriginalBuffer, Map<String, File> pNewImages, String pFileToSve, FPackageResource pResource, boolean pIsInFirmwar, boolean pIsResource) throws FInvalidResourceException, FXmlException
	{
		int tLastIndex = 0;
		
		// hold changed resource in field
		mNewImages = pNewImages;
		
		// save comment in resource history
		FResoureHistoryEntry tResourceHistory = new FResoureHistoryEntry();
		tResourceHistory.setUser(System.getProperty("user.name"));
		tResourceHistory.setTimestamp(System.currentTimeMillis());
		
		StringBuilder tComment = new StringBuilder();
		tComment.append("Changed resources: ");
		for (File tFile : pNewImages.values())
		{
			// Recovers the ID by looking up the map key of this file value.
			String tId = (String) FMapUtil.getKeyFromValue(mNewImages, tFile);
			tComment.append("[ " + tId + ":" + tFile.getName() + " ]");
		}
		
		tResourceHistory.setComment(tComment.toString());
		
		pResource.getResourceInfo().addResourceHistoryEntry(tResourceHistory);
		
		try
		{
			FBufferByteArrayOutputStream tMainBuffer = new FBufferByteArrayOutputStream();
			
			FBufferByteArrayOutputStream tNewImagesBuffer = new FBufferByteArrayOutputStream();
			
			
			
			tMainBuffer.write(pOriginalBuffer);
			
			
			
			// copy the original data into a byte array that can be modified
			ByteArray tArray = new ByteArray(tMainBuffer.buffer().array().length + tMainBuffer.buffer().array().length);
			
			tArray.append(tMainBuffer.toByteArray());
			
			// The firmware size is read as a decimal string and used as the offset where the
			// marker search begins.
			int tFirmwareStart = Integer.valueOf(pResource.getResourceDescriptor().getFirmwareSize());
			
			while (tFirmwareStart < pOriginalBuffer.length)
			{
				if (pOriginalBuffer[tFirmwareStart] == mSequence[0] && pOriginalBuffer[tFirmwareStart + 1] == mSequence[1] && pOriginalBuffer[tFirmwareStart + 2] == mSequence[2] && pOriginalBuffer[tFirmwareStart + 3] == mSequence[3])
				{
					
					
					
					for (File tFile : pNewImages.values())
					{
						// indicator for found image per ID
						int tNotFound = 1;
						
						mBuffer.buffer().clear();
						
						setUpdateImage(tFile);
						
						// parse ID sum
						paresId(tFile);
						
						// Entries start after the 12-byte block header; each entry is size(4),
						// ID(4), width(2), height(2), then pixels.
						int tDataStart = tFirmwareStart + 12;
						
						for (int tIndex = tDataStart; tIndex < tArray.getContents().length; tIndex++)
						{
							byte[] tResSizeByte =
								{ tArray.byteAt(tIndex), tArray.byteAt(tIndex + 1), tArray.byteAt(tIndex + 2), tArray.byteAt(tIndex + 3) };
							byte[] tResIdByte =
								{ tArray.byteAt(tIndex + 4), tArray.byteAt(tIndex + 5), tArray.byteAt(tIndex + 6), tArray.byteAt(tIndex + 7) };
							
							
							int tSize = FBytes.byteArrayToInt(tResSizeByte);
							
							// A zero size marks the end of the entry list; its offset is kept so
							// new entries can go in front of it.
							if (tSize == 0)
							{
								tLastIndex = tIndex;
								break;
							}
							
							if (tArray.byteAt(tIndex + 4) == getIdSum()[0] && tArray.byteAt(tIndex + 5) == getIdSum()[1] && tArray.byteAt(tIndex + 6) == getIdSum()[2] && tArray.byteAt(tIndex + 7) == getIdSum()[3])
							{
								// get width and height
								byte[] tWidth =
									{ tArray.byteAt(tIndex + 8), tArray.byteAt(tIndex + 9) };
								byte[] tHeight =
									{ tArray.byteAt(tIndex + 10), tArray.byteAt(tIndex + 11) };
								
								// set new scaling size for later resize
								setScallingWidth(FBytes.byteArrayToInt(tWidth));
								setScallingHeight(FBytes.byteArrayToInt(tHeight));
								
								// Two bytes per pixel; for example, 128 by 95 gives 24320 bytes.
								int tBimapLen = (FBytes.byteArrayToInt(tHeight) * FBytes.byteArrayToInt(tWidth)) * 2;
								
								// The new entry is scaled to the stored width and height so its
								// pixels fit the old slot. If generation fails, the old pixels
								// stay and the image still counts as found.
								if (addToSystemArray(getUpdateImage()))
								{
									byte[] tBimMapData = mBuffer.toByteArray();
									
									for (int x = 0; x < tBimapLen; x++)
									{
										// Offset 12 skips the entry header both in the array and
										// in the freshly built entry in mBuffer.
										tArray.setByteAt(tIndex + x + 12, tBimMapData[x + 12]);
									}
								}
								
								tNotFound = 0;
								
								break;
							}
							else
							{
								// skip to the next resource entry
								tIndex = tIndex + tSize - 1;
							}
						}
						
						// if no corresponding resource found in bin, append a new one
						if (tNotFound == 1)
						{
							// set new scaling size for later resize
							setScallingWidth(128);
							// Images with no existing entry get the default size of 128 by 95.
							setScallingHeight(95);
							
							addToSystemArray(getUpdateImage());
							
							tNewImagesBuffer.write(mBuffer.toByteArray());
						}
					}
					
					// write the new images at the end or before the terminating entry
					if (tLastIndex == 0)
					{
						// A zero tLastIndex means no terminating entry was seen, so the new
						// entries go at the end.
						tArray.append(tNewImagesBuffer.toByteArray());
					}
					else
					{
						// Inserting at the terminator keeps the zero-size entry last.
						tArray.insert(tLastIndex, tNewImagesBuffer.toByteArray(), 0, tNewImagesBuffer.toByteArray().length);
					}
					
					// The length covers the header and every entry up to the end of the array,
					// inserted ones included.
					byte[] tFirmwareLength = FBytes.intTo4Byte(tArray.getContents().length - tFirmwareStart);
					
					tArray.setByteAt(tFirmwareStart + 4, tFirmwareLength[0]);
					tArray.setByteAt(tFirmwareStart + 5, tFirmwareLength[1]);
					tArray.setByteAt(tFirmwareStart + 6, tFirmwareLength[2]);
					tArray.setByteAt(tFirmwareStart + 7, tFirmwareLength[3]);
					
					// CRC16 runs over the bytes after the 12-byte header. It is computed after the
					// length update so that it covers the new entries.
					byte[] tCrc = FBytes.intTwoByte(FCRC16.doCRC16(tArray.getContents(), tFirmwareStart + 12, FBytes.byteArrayToInt(tFirmwareLength) - 12));
					
					tArray.setByteAt(tFirmwareStart + 10, tCrc[0]);
					tArray.setByteAt(tFirmwareStart + 11, tCrc[1]);
					
					
					
					
					// Only the first marker found is processed. Without any marker, the original
					// bytes are written unchanged.
					break;
				}
				else
				{
					// The search steps two bytes at a time, so only even distances from the
					// firmware size are checked.
					tFirmwareStart += 2;
				}
				
			}
			
			File tFile = new File(pFileToSve);
			String tFilename = tFile.getName();
			
			// set bin and write bin to HD
			if (tFilename.endsWith(".frp"))
			{
				tFilename = FUtil.replace(tFilename, ".frp", ".bin");
			}
			
			// A bare file name, so the .bin is written in the working directory.
			File tTemp = new File(tFilename);
			if (!tTemp.exists())
			{
				FFileUtils.createFile(tTemp);
			}
			
			RandomAccessFile tGenerator = new RandomAccessFile(tTemp, "rw");
			// Truncates any earlier content before the new bytes are written.
			tGenerator.setLength(0);
			tGenerator.seek(0);
			tGenerator.write(tArray.getContents());
			tGenerator.close();
			
			// The copy that follows expects an .frp with the .bin's base name once this call
			// returns.
			FFrpUtil.generateSingleFrp(tTemp, pResource, pIsInFirmwar, pIsResource);
			
			String tFrp = tTemp.getName();
			
			if (tFilename.endsWith(".bin"))
			{
				tFrp = FUtil.replace(tFilename, ".bin", ".frp");
			}
			
			// copy zip frp
			FFileUtils.copyFile(tFrp, pFileToSve);
			
			
			// delete temp file
			tTemp.delete();
			
			// The buffers are closed only on the success path.
			tMainBuffer.close();
			tNewImagesBuffer.close();
			
		}
		catch (FileNotFoundException tEx)
		{
			tEx.printStackTrace();
			throw new FInvalidResourceException(tEx.getMessage());
		}
		catch (IOException tEx)
		{
			tEx.printStackTrace();
			throw new FInvalidResourceException(tEx.getMessage());
		}
		
	}
	
	
	
	
	
	
	/**
	 * Scales the image to the current scale size through a temporary file, converts it to bitmap
	 * bytes and appends one complete entry to mBuffer. Returns false on any IOException, in which
	 * case mBuffer may hold a partial entry.
	 */
	private synchronized boolean addToSystemArray(File pImageFile)
	{
		try
		{
			File tGenerated = new File("./data/resource/" + pImageFile.getName() + "_16bit");
			BufferedImage tImage = ImageIO.read(pImageFile);
			FBMPGenerator.getScaledBitmap(tImage, tGenerated, getScallingWidth(), getScallingHeight());
			
			BufferedImage tImageFile = ImageIO.read(tGenerated);
			byte[] tBitMapData = FBMPGenerator.convert(tImageFile, false);
			// Width and height come from the scaled image that was read back, not from the
			// requested scale values.
			byte[] tWidth = FBytes.intTwoByte(tImageFile.getWidth());
			byte[] tHeigt = FBytes.intTwoByte(tImageFile.getHeight());
			
			// add length of header
			int tLength = tBitMapData.length + 12;
			
			// The entry size counts its own 12-byte header plus the pixel bytes.
			byte[] tSize = FBytes.intTo4Byte(tLength);
			
			mBuffer.write(tSize);
			mBuffer.write(getIdSum());
			mBuffer.write(tWidth);
			mBuffer.write(tHeigt);
			mBuffer.write(tBitMapData);
			
			
			if (tGenerated.exists())
			{
				tGenerated.delete();
			}
			
		}
		catch (IOException tEx)
		{
			tEx.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	
	
	
	/**
	 * Returns header bytes 4 to 7 at pIndex, the length field that writeFirmware rewrites.
	 */
	private byte[] getTotallResourceLenght(byte[] pOriginalBuffer, int pIndex)
	{
		byte[] tLengthByte =
			{ pOriginalBuffer[pIndex + 4], pOriginalBuffer[pIndex + 5], pOriginalBuffer[pIndex + 6], pOriginalBuffer[pIndex + 7] };
		
		return tLengthByte;
	}
	
	
	
	
	/**
	 * reads the two version bytes of the resource header
	 * 
	 * @param pOriginalBuffer
	 * @param pIndex
	 * @return version bytes
	 */
	private byte[] getResourceVersion(byte[] pOriginalBuffer, int pIndex)
	{
		byte[] tVerByte =
			{ pOriginalBuffer[pIndex + 8], pOriginalBuffer[pIndex + 9] };
		return tVerByte;
		
	}
	
	
	
	
	/**
	 * Returns header bytes 10 and 11 at pIndex, where writeFirmware stores the CRC16.
	 */
	private byte[] getTotallResourceCrc(byte[] pOriginalBuffer, int pIndex)
	{
		byte[] tCrc =
			{ pOriginalBuffer[pIndex + 10], pOriginalBuffer[pIndex + 11] };
		return tCrc;
	}
	
	
	
	
	/**
	 * @param pScaleHeight
	 * set the Scalling Height
	 */
	private void setScallingHeight(int pScaleHeight)
	{
		mScaleHeight = pScaleHeight;
	}
	
	
	
	
	/**
	 * @return mScaleHeight
	 *         get Scalling Height
	 */
	private int getScallingHeight()
	{
		return mScaleHeight;
	}
	
	
	
	
	/**
	 * @param pScaleWidth
	 * set the Scaling Width
	 */
	private void setScallingWidth(int pScaleWidth)
	{
		mScaleWidth = pScaleWidth;
		
	}
	
	
	
	
	/**
	 * @return mScaleWidth
	 *         get Scaling Width
	 */
	private int getScallingWidth()
	{
		return mScaleWidth;
	}
	
	
	
	
	
	/**
	 * The image file currently being processed; addToSystemArray is called with it.
	 */
	public File getUpdateImage()
	{
		return mUpdateImage;
	}
	
	
	
	
	public void setUpdateImage(File pUpdateImage)
	{
		mUpdateImage = pUpdateImage;
	}
	
	
	
	
	/**
	 * Builds mIdSum from the map key of pImageFile. The key's first character is dropped, the rest
	 * is parsed as a decimal number and bit 30 is set. A key such as "x17" gives 0x40000011. A key
	 * with a non-numeric rest throws NumberFormatException.
	 */
	@SuppressWarnings("synthetic-access")
	private void paresId(File pImageFile)
	{
		String tId = (String) FMapUtil.getKeyFromValue(mNewImages, pImageFile);
		
		byte[] tIdSum = FBytes.intTo4Byte((0x40000000 | Integer.valueOf(tId.substring(1)).intValue()));
		
		setIdSum(tIdSum);
		
	}
	
	
	
	
	public byte[] getIdSum()
	{
		return mIdSum;
	}
	
	
	
	
	public void setIdSum(byte[] pIdSum)
	{
		mIdSum = pIdSum;
	}
	
	
}
