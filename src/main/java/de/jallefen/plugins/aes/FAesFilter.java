package de.jallefen.plugins.aes;

import de.jallefen.com.FFilter;

import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.mina.core.buffer.IoBuffer;

public class FAesFilter extends FFilter {
	// -- Constants --------------------------------------------------------------------
	
	private static final int BLOCK_SIZE = 16;
	/**
	 * Initial vector used only in CBC mode; its length must equal BLOCK_SIZE.
	 */
	private static final byte[] CBC_INITS = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	//---- Variables -----------------------------------------------------------------
	
	//encode specific
	private boolean mUseCBC = false;
	/**
	 * Bytes inserted ahead of the buffered data on the next consumeData call; reset to 0 after
	 * that one use.
	 */
	private int mSyncShiftBytes;
	private boolean mAesEnabled;
	private byte mAesKeyEnc[];
	private byte mAesKeyDec[];
	private Key mEncodedKey;
	private Key mDecodedKey;
	private Cipher mEncryptCipher;
	private Cipher mDecryptCipher;
	/**
	 * Leftover bytes of each direction; the length is always below BLOCK_SIZE.
	 */
	private byte[] mUpStreamBuffer;
	private byte[] mDownStreamBuffer;
	
	//---- Inner Types ---------------------------------------------------------------
	
	private enum EStreamDirection {UP, DOWN}
	
	//---- Constructors --------------------------------------------------------------
	
	/**
	 * Creates the filter.
	 */
	public FAesFilter() {
		mAesEnabled = false;
		mSyncShiftBytes = 0;
		mUpStreamBuffer = new byte[0];
		mDownStreamBuffer = new byte[0];
		mAesKeyEnc = new byte[] {(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0};
		mAesKeyDec = new byte[] {(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0};
		createEncodedKey();
	}
	
	public static void main (String[] pArgs) {
		FAesFilter tFilter = new FAesFilter();
		
		tFilter.setAesKey(new byte[] {(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0},
							new byte[] {(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0,(byte) 0x0});
		
		tFilter.setAesFilteringEnabled(true);
		
		char[] tEncryptedData = new char[] {	'3','7','7','5','5','2','3','E','D','9','7','7',
				'1','8','9','C','D','F','2','7','E','A','2',
				'4','E','E','1','0','0','8','9','0','4','F','A',
				'1','2','E','F','3','8','3','7','D','E','2','3',
				'7','9','A','0','9','0','E','B','6','3','5','3',
				'0','A','5','9','A','E','3','1','D','8','F','F',
				'7','F','E','0','E','6','A','0','F','F','9','C',
				'C','E','C','9','C','8','6','5','3','E','B','E',
				'C'};
		try {				
			final int tListen = 100;
			char[] tSumData = new char[tListen * tEncryptedData.length];
			for(int i=0;i<tListen;i++) {
				System.arraycopy(tEncryptedData, 0, tSumData, i*tEncryptedData.length, tEncryptedData.length);
			}
			
			// Feeds 60 slices of 40 hex characters (20 bytes each) upstream, setting a one-byte
			// sync shift before every third slice.
			for(int i=0;i<60;i++) {
				if(i%3==0)
					tFilter.adjustSync(1);

				int tSlice = 40;

				char[] tPartData = new char[tSlice];
				System.arraycopy(tSumData, i*tSlice, tPartData, 0, tSlice);
				byte[] tInDataPacket = Hex.decodeHex(tPartData);
				IoBuffer tBuffer = tFilter.filterUpstream(IoBuffer.wrap(tInDataPacket));

				byte[] tOutDataPacket = new byte[tBuffer.remaining()];
				tBuffer.get(tOutDataPacket, 0, tBuffer.remaining());
				System.out.println(tOutDataPacket.length + " bytes:"+
						new String(Hex.decodeHex(Hex.encodeHex(tOutDataPacket))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//---- Methods -------------------------------------------------------------------
	
	/**
	 * Creates the encoded/decoded key.
	 * 
	 */
	private void createEncodedKey () {
		// Separate keys for the two directions; ciphers are rebuilt whenever keys change.
		mEncodedKey = new SecretKeySpec(mAesKeyEnc, "AES");
		mDecodedKey = new SecretKeySpec(mAesKeyDec, "AES");
		System.out.println("AES KEY: " + mEncodedKey.getEncoded().length + " : " + mDecodedKey.getEncoded().length);
		initCiphers();
	}
	
	/**
	 * Initialises the cipher instances.
	 */
	private void initCiphers () {
		// Any failure here is only printed, so both ciphers keep their previous state.
		try {
			// A JCE cipher resets to its init state after each doFinal, so in CBC every call
			// chains from the same IV, never across calls.
			if(mUseCBC) {
				mEncryptCipher = Cipher.getInstance("AES/CBC/NoPadding", "SunJCE");
				mEncryptCipher.init(Cipher.ENCRYPT_MODE, mEncodedKey, new IvParameterSpec(CBC_INITS));	
				mDecryptCipher = Cipher.getInstance("AES/CBC/NoPadding", "SunJCE");
				mDecryptCipher.init(Cipher.DECRYPT_MODE, mDecodedKey, new IvParameterSpec(CBC_INITS));
			} else {
				mEncryptCipher = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
				mEncryptCipher.init(Cipher.ENCRYPT_MODE, mEncodedKey);	
				mDecryptCipher = Cipher.getInstance("AES/ECB/NoPadding", "SunJCE");
				mDecryptCipher.init(Cipher.DECRYPT_MODE, mDecodedKey);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses incoming data for the AES enabled/disabled state.
	 * 
	 * @param pData The data.
	 */
	public void filter (String pData) {
		// Only a login line changes the enabled state; all other lines leave it as it is.
		if (isLoginMatch(pData)) {
			mAesEnabled = isAesMatch(pData);
			
		} else if (isEndMatch(pData)) {
		}
	}
	
	/**
	 * Checks if the line is a login match.
	 * 
	 * @param pLine The line.
	 * @return Returns true, if the line is a match.
	 */
	private boolean isLoginMatch (String pLine) {
		// Prefix match ignoring case; both sides are lower-cased.
		return pLine.toLowerCase().startsWith("$<MSG.Info.ServerLogin>".toLowerCase());
	}
	
	/**
	 * Checks if the line is a AES match.
	 * 
	 * @param pLine The line.
	 * @return Returns true, if the line is a match.
	 */
	private boolean isAesMatch (String pLine) {
		return pLine.toLowerCase().startsWith("$Security=1".toLowerCase());
	}
	
	/**
	 * Checks if the line is a end match.
	 * 
	 * @param pLine The line.
	 * @return Returns true, if the line is a match.
	 */
	private boolean isEndMatch (String pLine) {
		return pLine.toLowerCase().startsWith("$<end>".toLowerCase());
	}
	
	/**
	 * Encodes the data.
	 * 
	 * @param pData The data.
	 * @return Returns the encoded data.
	 */
	private byte[] encodeData (byte[] pData) {
		try {
			// NoPadding requires a multiple of 16 bytes; on failure null is returned.
			return mEncryptCipher.doFinal(pData);			
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Decodes the data.
	 * 
	 * @param pData The data.
	 * @return Returns the decoded data.
	 */
	private byte[] decodeData (byte[] pData) {
		try {
			return mDecryptCipher.doFinal(pData);			
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Processes a data stream. Hands out stream buffer synced byte blocks
	 * 
	 * @param pInput The data.
	 * @param pDirection Sets the stream direction. (UP/DOWN)
	 * @return Returns the complete blocks; the remainder stays buffered.
	 */
	private byte[] consumeData (IoBuffer pInput, EStreamDirection pDirection) {
		byte[] tRefBuffer = null;
		
		switch (pDirection) {
		case UP: tRefBuffer = mUpStreamBuffer; break;
		case DOWN: tRefBuffer = mDownStreamBuffer; break;
		default: return null;
		}

		// One shift value serves whichever direction is consumed next.
		final int tShiftLen 			= mSyncShiftBytes;
		final int tStreamLen 			= pInput.remaining();
		final int tBufferLen			= tRefBuffer.length;
		final int tSumLen 				= tStreamLen + tBufferLen + tShiftLen;
		// Rounds down to whole blocks. Example: 5 buffered + 20 new + 1 shift = 26 bytes, so 16
		// are returned and 10 stay buffered.
		final int tTransmissionLen 		= (int) (tSumLen / BLOCK_SIZE) * BLOCK_SIZE;
		final int tNewBufferLen 		= tSumLen - tTransmissionLen;

		/* Reset Sync Shift */
		mSyncShiftBytes = 0;
		
		byte[] tSumBuffer = new byte[tSumLen];
		byte[] tStream = new byte[tTransmissionLen];
		byte[] tNewBuffer = new byte[tNewBufferLen];

		// The first tShiftLen bytes of the sum stay at the array's default zeros and lead the
		// returned block.
		System.arraycopy(tRefBuffer,0,tSumBuffer,0+tShiftLen,tBufferLen);
		pInput.get(tSumBuffer,tBufferLen+tShiftLen,tStreamLen);
		System.arraycopy(tSumBuffer,0,tStream,0,tTransmissionLen);
		System.arraycopy(tSumBuffer,tTransmissionLen,tNewBuffer,0,tNewBufferLen);

		switch (pDirection) {
		case UP: mUpStreamBuffer = tNewBuffer; break;
		case DOWN: mDownStreamBuffer = tNewBuffer; break;
		default:
		}

		return tStream;
	}

	public void setCBCEBC (boolean pUseCBC) {
		mUseCBC = pUseCBC;
		// Recreates both ciphers in the new mode with the current keys.
		initCiphers();
	}
	
	//---- Accessors -----------------------------------------------------------------
	
	/**
	 * Sets the encoded and decoded AES key.
	 * 
	 * @param pKeyEnc The encoded AES key.
	 * @param pKeyDec The decoded AES key.
	 */
	public void setAesKey (byte[] pKeyEnc, byte[] pKeyDec) {
		mAesKeyEnc = pKeyEnc;
		mAesKeyDec = pKeyDec;
		createEncodedKey();
	}
	
	/**
	 * Checks if the AES filtering is enabled.
	 * 
	 * @return Returns true, if the AES filtering is enabled.
	 */
	public boolean isAesFilteringEnabled () {
		return mAesEnabled;
	}
	
	/**
	 * Sets if the AES filtering is enabled.
	 * 
	 * @param pEnabled Set true to enable the filtering.
	 */
	public void setAesFilteringEnabled (boolean pEnabled) {
		// Toggling does not clear the stream buffers; leftover bytes are used again once enabled.
		mAesEnabled = pEnabled;
	}
	
	public void adjustSync (int tShiftBytes) {
		// Replaces any pending shift instead of adding to it.
		mSyncShiftBytes = tShiftBytes;
	}

	@Override
	public synchronized IoBuffer filterUpstream (IoBuffer pInput) {
		if (!mAesEnabled) {
			// While disabled, data passes unchanged and buffered bytes are kept.
			return pInput;
		}
		return IoBuffer.wrap(decodeData(consumeData(pInput, EStreamDirection.UP)));
	}

	@Override
	public IoBuffer filterDownstream (IoBuffer pInput) {
		if (!mAesEnabled) {
			return pInput;
		}
		return IoBuffer.wrap(encodeData(consumeData(pInput, EStreamDirection.DOWN)));
	}

}
