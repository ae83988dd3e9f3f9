/*
 * Splits the fields at commas outside double quotes, dropping the quotes, then sets state,
 * operator and signal from fields 1, 3 and 4.
 */
package de.jallefen.object.gps;

import java.util.ArrayList;
import java.util.List;

/**
 * The GSM values of a $GPGSM sentence:
 * $GPGSM,mode,registration,gsm status,"operator",signal (0-31, 99 unknown),area,cell*CS
 */
public class FGpsGpgsm {

	public int mSignalQuality;
	public String mOperator = "";
	public EGsmState mGsmState = EGsmState.UNKNOWN;

	/**
	 * Fills pInfo from the fields of a sentence, i.e. the text between
	 * "$GPGSM," and the checksum.
	 */
	public static void parse(FGpsGpgsm pInfo, String pData) {
		List<String> tFields = new ArrayList<String>();
		StringBuilder tField = new StringBuilder();
		boolean tQuoted = false;
		for (char tChar : pData.trim().toCharArray()) {
			if (tChar == '"') {
				tQuoted = !tQuoted;
			} else if (tChar == ',' && !tQuoted) {
				tFields.add(tField.toString().trim());
				tField.setLength(0);
			} else {
				tField.append(tChar);
			}
		}
		tFields.add(tField.toString().trim());

		int tRegistration = toInt(tFields, 1, -1);
		// Numbers 0 to 5 pick the constant by position, e.g. 5 gives ROAMING; -1 from a missing or
		// non-numeric field, or any larger number, gives UNKNOWN.
		pInfo.mGsmState = (tRegistration >= 0 && tRegistration < EGsmState.values().length ?
				EGsmState.values()[tRegistration] : EGsmState.UNKNOWN);
		pInfo.mOperator = (tFields.size() > 3 ? tFields.get(3) : "");
		pInfo.mSignalQuality = toInt(tFields, 4, 0);
	}

	private static int toInt(List<String> pFields, int pIndex, int pDefault) {
		try {
			// A field beyond the list or a non-numeric one returns pDefault, e.g. 0 for the
			// signal; 99 passes through unchanged.
			return Integer.parseInt(pFields.get(pIndex));
		} catch (RuntimeException tException) {
			return pDefault;
		}
	}
}
