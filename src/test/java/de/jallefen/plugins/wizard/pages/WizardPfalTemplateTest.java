/*
 * Merges the five key maps from StorageObject and checks that the template has exactly one line
 * per key. It also checks that each key is used on exactly one line, which starts with "$PFAL,".
 * Substituting the maps' own values into the template must then make FileProcessor.writeFile
 * return an empty string.
 */
package de.jallefen.plugins.wizard.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.junit.jupiter.api.Test;

class WizardPfalTemplateTest {

	@Test
	void everyConfiguratorKeyHasOneCommandLineWhichIsLeftOutWhileTheKeyIsUnset() throws Exception {
		Map<String, String> tValues = new HashMap<String, String>();
		// Keys shared between maps would collapse in putAll and make the size check below fail.
		tValues.putAll(StorageObject.dictAPNsetupMap());
		tValues.putAll(StorageObject.dictgetTCPNode());
		tValues.putAll(StorageObject.dictgetPerceptionSetupNode());
		tValues.putAll(StorageObject.dictgetPowerSetupNode());
		tValues.putAll(StorageObject.dictgetPowerExtraSetupNode());
		String tTemplate = Files.readString(Path.of("data/wizard/templates/WizardPfalTemplate.txt"));
		List<String> tLines = tTemplate.lines().toList();

		assertEquals(34, tValues.size());
		// 34 keys against 34 lines, so no template line may go without a key.
		assertEquals(tValues.size(), tLines.size());
		for (String tKey : tValues.keySet()) {
			List<String> tUses = tLines.stream().filter(tLine -> tLine.contains("${" + tKey + "}")).toList();
			assertEquals(1, tUses.size(), tKey);
			assertEquals(true, tUses.get(0).startsWith("$PFAL,"), tUses.get(0));
		}
		// StrSubstitutor replaces each ${key} with its map value. The test expects writeFile to
		// drop every line when the values are the maps' defaults.
		assertEquals("", FileProcessor.writeFile(new StrSubstitutor(tValues).replace(tTemplate)));
	}
}
