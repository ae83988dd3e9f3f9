package de.jallefen.plugins.resourcegenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Table;

public class FTranslationUtil {
	
	/**
	 * Takes as argument the trans file and a Table object to add its values.
	 * @param pTranslationFile the translation file to read
	 * @param pTranslationTable the table whose items receive the id and value of each line
	 */
	public static void loadTranslation(File pTranslationFile, Table pTranslationTable) {
		try {
			FileReader tTrans = new FileReader(pTranslationFile);
			BufferedReader br = new BufferedReader(tTrans);
			String s;
			int tTableIndex = 0;
			while((s = br.readLine()) != null) {
				if (!s.trim().isEmpty()) {
					StringTokenizer tToken = new StringTokenizer(s.trim(), " ", false);
					String tID = tToken.nextToken().trim();
					String tValue = "";
					while(tToken.hasMoreElements()) {
						// Runs of spaces collapse to one and a trailing space stays: "ok  do it"
						// gives id "ok", value "do it ".
						tValue = tValue + tToken.nextToken().trim() + " ";
					}
					pTranslationTable.getItem(tTableIndex).setText(0, tID);
					pTranslationTable.getItem(tTableIndex).setText(1, tValue);

				}
				// Counts blank lines too, so table row n always matches file line n; a blank line
				// leaves its row unchanged.
				tTableIndex++;
			}
			pTranslationTable.update();
			tTrans.close();
		} catch (IOException tEx) {
			tEx.printStackTrace();
		}		
	}
	
}
