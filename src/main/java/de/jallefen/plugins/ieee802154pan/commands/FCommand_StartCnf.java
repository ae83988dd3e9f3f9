/*
 * Parses a start confirmation from the two status characters at offsets 11 and 12. "00" gives
 * status 0, and every other code collapses to 5.
 */
package de.jallefen.plugins.ieee802154pan.commands;

public class FCommand_StartCnf extends FCommand{
	
	
	private int mStatus = -2;
	
	
	public FCommand_StartCnf(String tCmdString){
		setCommandString(tCmdString);
		parse();
		setCmdType(2);
	}
	
	
	public int getStatus(){
		return mStatus;
	}


	private void parse(){
		parseSeqNr();
		parseStatus();
	}
	
	public void setStatus(int pStatus){
		mStatus = pStatus;
	}

	
	public void parseStatus(){
		String tStatus = getCommandString().substring(11,11+2);
		if(tStatus.equals("00")) mStatus = 0;
		else mStatus = 5;
	}

}
