/*
 * Reset request whose frame is only the prefix, the sequence number and a trailing comma.
 */
package de.jallefen.plugins.ieee802154pan.commands;

public class FCommand_ResetReq extends FCommand{
	
	
	public FCommand_ResetReq(){
		setCmdType(18);
		setCommandResponseRequested(true);
		setValid(true);
	}
	
	public String getCommandString(){
		String tframe = "$0F00:";
		tframe=tframe+getSeqNr()+",";
		return tframe;
	}

}
