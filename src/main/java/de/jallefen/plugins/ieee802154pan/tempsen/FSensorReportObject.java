/*
 * Holds one timestamped temperature and humidity reading from one device, identified by its
 * extended address, as stored by the statistic view.
 */
package de.jallefen.plugins.ieee802154pan.tempsen;

public class FSensorReportObject {
	
	public long mTimestamp 	= 0;
	
	public double mTemp;

	public double mHum 		= 0;

	public String mExtAddr;	

	
	FSensorReportObject(long tTimestamp, String tExtAddr, double tTemp, double tHum){
		mTimestamp 	= tTimestamp;
		mTemp 		= tTemp;
		mHum		= tHum;
		mExtAddr 	= tExtAddr;
	}
	

}
