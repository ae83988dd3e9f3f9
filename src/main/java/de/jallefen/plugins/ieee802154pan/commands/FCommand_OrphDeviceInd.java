/*
 * Parses an incoming indication at fixed character offsets. The extended address is at 11 to 26
 * and the short address at 28 to 31, and the character at 33 is the ACL flag, true only for '1'.
 * Input shorter than 34 characters makes substring or charAt throw.
 */
package de.jallefen.plugins.ieee802154pan.commands;

public class FCommand_OrphDeviceInd extends FCommand{
	
	
	private String mExtAddr;
	private String mShortAddr;
	private boolean mInAcl = false;
	
	
	public FCommand_OrphDeviceInd(String pCmdString){
		setCommandString(pCmdString);
		parse();
		setCmdType(12);
		setValid(true);
	}


	/*
	 * parse
	 * 
	 * main method for parsing the command text
	 */
	private void parse(){
		// No sequence number is read from the text; a placeholder is stored instead.
		setSeqNr("XXXX");
		parse_ExtAddr();
		parse_ShortAddr();
		parse_InAcl();
	}


	private void parse_ExtAddr(){
		mExtAddr = getCommandString().substring(11, 11+16);
	}


	private void parse_ShortAddr(){
		mShortAddr = getCommandString().substring(11+16+1, 11+16+1+4);
	}


	private void parse_InAcl(){
		if(getCommandString().charAt(11+16+1+4+1)=='1') mInAcl = true;
		else mInAcl = false;
	}


	public String getExtAddr() {
		return mExtAddr;
	}


	public String getShortAddr() {
		return mShortAddr;
	}


	public boolean registeredInAcl() {
		return mInAcl;
	}
	
}
