/*
 * Checks FGpsGpgsm.parse on GSM status sentences by reading back the registration state, operator
 * and signal quality it fills in.
 */
package de.jallefen.object.gps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class FGpsGpgsmTest {

	static List<Object> parse(String pData) {
		FGpsGpgsm tInfo = new FGpsGpgsm();
		FGpsGpgsm.parse(tInfo, pData);
		return List.of(tInfo.mGsmState, tInfo.mOperator, tInfo.mSignalQuality);
	}

	@Test
	void readsRegistrationOperatorAndSignalOfTheSentence() {
		assertEquals(List.of(EGsmState.REGISTERED, "T-Mobile D", 20), parse("0,1,0,\"T-Mobile D\",20,5518,4caa"));
		// a comma inside the quoted operator, roaming, the line end the control leaves on
		assertEquals(List.of(EGsmState.ROAMING, "Orange, F", 99), parse("0,5,0,\"Orange, F\",99,0a1b,77ff\r\n"));
	}

	@Test
	void leavesWhatAShortSentenceLacksUnknown() {
		// With only two fields, state, operator and signal come out as UNKNOWN, empty and zero.
		assertEquals(List.of(EGsmState.UNKNOWN, "", 0), parse("0,9"));
	}
}
