/*
 * Parses a reset confirmation from the two status characters at offsets 11 and 12. Anything other
 * than "00" leaves the status at -2 and marks the command invalid.
 */
package de.jallefen.plugins.ieee802154pan.commands;

public class FCommand_ResetCnf extends FCommand{
	
	private int mStatus = -2;
	
	public FCommand_ResetCnf(String pCmdString){
		setCommandString(pCmdString);
		parse();
		setCmdType(19);
	}
	
	
	private void parse(){
		parseSeqNr();
		parseStatus();
	}
	
	
	private void parseStatus(){
		String tStatus = getCommandString().substring(11,11+2);
		if(tStatus.equals("00")) mStatus = 0;
		else setValid(false);
	}
	
	
	public int getStatus(){
		return mStatus;
	}
	
	
	public void setStatus(int pStatus){
		mStatus = pStatus;
	}

}
