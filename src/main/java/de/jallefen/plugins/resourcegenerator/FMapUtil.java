package de.jallefen.plugins.resourcegenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reverse look-up and sorted keys of the resource maps.
 */
public final class FMapUtil {

	private FMapUtil() {
	}

	/** Gets the first key whose value equals pValue, null if there is none. */
	public static <K> K getKeyFromValue(Map<K, ?> pMap, Object pValue) {
		// Linear scan. Null values are skipped, so a null pValue yields null. With duplicate
		// values, the map's iteration order picks the key.
		for (Map.Entry<K, ?> tEntry : pMap.entrySet()) {
			if (tEntry.getValue() != null && tEntry.getValue().equals(pValue)) {
				return tEntry.getKey();
			}
		}
		return null;
	}

	/** Gets the keys in ascending order ("@0101" before "@0102"). */
	public static <K extends Comparable<? super K>> List<K> sortKey(Map<K, ?> pMap) {
		List<K> tKeys = new ArrayList<K>(pMap.keySet());
		Collections.sort(tKeys);
		return tKeys;
	}
}
