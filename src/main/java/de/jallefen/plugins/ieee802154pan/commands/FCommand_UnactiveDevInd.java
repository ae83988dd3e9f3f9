/*
 * Parses an indication into a 16-character extended address at offsets 11 to 26. The short address
 * runs from offset 28 to the end, so its length follows the input.
 */
package de.jallefen.plugins.ieee802154pan.commands;

public class FCommand_UnactiveDevInd extends FCommand{
	
	private String mExtAddr;
	private String mShortAddr;

	
	
	public FCommand_UnactiveDevInd(String tCmdString){
		setCommandString(tCmdString);
		setSeqNr("XXXX");
		parse();
		setCmdType(14);
	}
	

	public String getExtAddr(){
		return mExtAddr;
	}
	
	public String getShortAddr(){
		return mShortAddr;
	}
	
	private void parse(){
		parseExtAddr();
		parseShortAddr();
	}
	
	
	
	public void parseExtAddr(){
		mExtAddr = getCommandString().substring(11,11+16);
	}
	
	public void parseShortAddr(){
		mShortAddr= getCommandString().substring(11+16+1);
	}
	

}
