/*
 * Checks that GPRMC parsing turns degree-minute fields into signed decimal degrees, and returns
 * null for a void fix, a mismatched checksum or another sentence type.
 */
package de.jallefen.plugins.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.jallefen.object.gnss.FGNSS;

import org.junit.jupiter.api.Test;

class FMapControlTest {

	@Test
	void aValidGprmcSentenceGivesItsPositionInDecimalDegrees() {
		// 4807.038 S is 48 + 7.038/60 = 48.1173, negated for S; 01131.000 W is 11 + 31/60 =
		// 11.51666…, negated for W.
		FGNSS tPosition = FMapControl.parseGPRMC("$GPRMC,123519,A,4807.038,S,01131.000,W,022.4,084.4,230394,003.1,W*65\r\n");
		assertEquals(-48.1173, tPosition.mLatDeg, 1e-9);
		assertEquals(-11.516666666, tPosition.mLongDeg, 1e-8);
		// no checksum
		assertEquals(22.339665, FMapControl.parseGPRMC("$GPRMC,070631.000,A,2220.3799,N,11408.9837,E,,,090318,,").mLatDeg, 1e-9);
		// invalid fix, wrong checksum, no sentence
		assertNull(FMapControl.parseGPRMC("$GPRMC,070631.000,V,2220.3799,N,11408.9837,E,,,090318,,"));
		// The same sentence with *05 is accepted in the map view test, so only the checksum makes
		// this one fail.
		assertNull(FMapControl.parseGPRMC("$GPRMC,070631.000,A,2220.3799,N,11408.9837,E,0.03,192.33,090318,,*06"));
		assertNull(FMapControl.parseGPRMC("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"));
	}
}
