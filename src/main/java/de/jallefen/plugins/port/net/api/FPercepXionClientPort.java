/*
 * Bridges text commands from an uplink to a REST API. start() logs in with the configured
 * credentials and stores a token and its expiry time. consume() turns each incoming buffer into a
 * command line and, on its own thread, posts a CLI job for the configured device. That thread then
 * waits 30 seconds, reads the device telemetry and sends the CLI result back to the uplink, framed
 * for PFAL commands. start() has to run before consume(), because it creates mClient and the
 * token. Each request and response adds to running size counters that are reported to every
 * listener.
 */
package de.jallefen.plugins.port.net.api;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.IPortListener;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortException;

import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.mina.core.buffer.IoBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class FPercepXionClientPort extends FNetPort {

    /**
     * Built in start() and replaced on every token refresh; the login call and every job thread
     * share it.
     */
    HttpClient mClient;
    
	/**
	 * Cumulative totals that are never reset here. Each listener gets the running total, not the
	 * size of the last message, and the sizes count string characters, not wire bytes.
	 */
	long mSentDataCount = 0;
	long mReceivedDataCount = 0;	
	
	private String mURL;
	private String mUsername;
	private String mPassword;
	private String mDevice;
	private String mPortal;
	private String mTenant;
	
	/**
	 * Sent with each job and telemetry request. mTokenExpire is an absolute epoch time in
	 * milliseconds; while it is 0, refreshTokenIfExpired always logs in again.
	 */
	private String mToken;
	private long mTokenExpire;
	
	@Override
	public boolean openPort() throws Exception {
		FLoggerFactory.getLogger(getClass()).debug("Port openPort()");

		FPercepXionPortSettings tSettings = (FPercepXionPortSettings) getSettings();
		
		// Address, user, password and device are required; portal and tenant are not checked.
		if(tSettings.getAddress() == null || tSettings.getAddress() == "")
		{
			throw new FNetPortException("Server address can't be empty");
		}
		
		if(tSettings.getUser() == null || tSettings.getUser() == "")
		{
			throw new FNetPortException("User can't be empty");
		}
		
		if(tSettings.getPass() == null || tSettings.getPass() == "")
		{
			throw new FNetPortException("Pass can't be empty");
		}
		
		if(tSettings.getDevice() == null || tSettings.getDevice() == "")
		{
			throw new FNetPortException("Device can't be empty");
		}
		
		mUsername = tSettings.getUser();
		mPassword = tSettings.getPass();
		mURL = tSettings.getAddress();
		mDevice = tSettings.getDevice();
		mPortal = tSettings.getPortal();
		mTenant = tSettings.getTenant();
		
		String tName = "Perceptxion @ " + mURL;
		
		if (!tName.toLowerCase().startsWith(getProtocolType().toLowerCase()))
			tName = getProtocolType() + tName;
	      
		portCreate(tName);
		
		// A failed connect is logged and the port is stopped and disconnected, and false is
		// returned, so the exception does not reach the caller.
		try
		{
			portConnect();
		} catch (Exception e1) {
			FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
			stop();
			portDisconnect();
			return false;
		}		
		
		return portIsConnected();
	}

	/**
	 * Reads the settings again, so edits made in the settings pane since openPort are used at
	 * every login, including token refreshes.
	 */
	@Override
	public synchronized void start() throws Exception {

		FLoggerFactory.getLogger(getClass()).debug("Port start()");
		
		FPercepXionPortSettings tSettings = (FPercepXionPortSettings) getSettings();
		mUsername = tSettings.getUser();
		mPassword = tSettings.getPass();
		mURL = tSettings.getAddress();
		mDevice = tSettings.getDevice();
		mPortal = tSettings.getPortal();
		mTenant = tSettings.getTenant();
		
		mClient = HttpClient.newBuilder()
            .build();
		
		// JSONObject.quote adds the surrounding quotes and escapes user and password; portal and
		// tenant are placed between fixed quotes as they are.
		String tReq = "{"
				+ "\"username\":" + JSONObject.quote(mUsername) + ","
				+ "\"password\":" + JSONObject.quote(mPassword) + ","
				+ "\"portal_name\":\"" + mPortal + "\","
				+ "\"tenant_name\":\"" + mTenant + "\""
       +"}";
		
		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(mURL+"/api/v1/user/login"))
				.POST(BodyPublishers.ofString(tReq))
				.header("Accept", "application/json")
		        .header("Content-Type", "application/json")
				.build();
		
		try
		{
			HttpResponse<String> response;
			
			// Size estimate: the request's toString, its headers' toString and the body length,
			// added together.
			mSentDataCount += request.toString().length() + request.headers().toString().length() + tReq.length();
			
			for (IPortListener tListener : mListeners)
				tListener.dataSent(mSentDataCount);	
				    
			response = mClient.send(request,BodyHandlers.ofString());
			
			System.out.println("status : " + response.statusCode());
			
			mReceivedDataCount += response.body().length();
			
			for (IPortListener tListener : mListeners)
				tListener.dataReceived(mReceivedDataCount);			
				
			// Example: expires_in "3600" gives an expiry 3,600,000 ms after now.
			if (response.statusCode() == 200)
			{
				final JSONObject jo = new JSONObject(response.body());
				mToken = jo.get("token").toString();
				System.out.println("Token received");
				// expires_in is given in seconds
				mTokenExpire = System.currentTimeMillis() + (Long.parseLong(jo.get("expires_in").toString())*1000);
				System.out.println("TokenRefresh : " + mTokenExpire);
			}
			else
			{
				// The status is shown on the uplink, then thrown so that openPort or
				// refreshTokenIfExpired sees the failure.
				getUpLink().send(("REST ERROR STATUS : " + response.statusCode() + "\r\n").getBytes());
				throw new FNetPortException("REST ERROR STATUS : " + response.statusCode());
			}
			
		} catch (Exception e1) {
			FLoggerFactory.getLogger(getClass()).error("Exception : {e1}", e1);
			throw e1;
		}
		
	}

	/**
	 * Sends one command line per buffer to the device as a job; the reply arrives later from the
	 * worker thread.
	 */
	@Override
	public void consume(IoBuffer pBytes) {
		FLoggerFactory.getLogger(getClass()).debug("consume()" + pBytes.getHexDump());
		String ttReq;
		String tID = "";
		boolean tisPFAL = false;
		
		int tPos = pBytes.position();
		int tLim = pBytes.limit();
		int tCnt = tLim - tPos;
		
		String tReq;
		// Reading from the backing array leaves the buffer position unchanged, while get()
		// advances it. Both branches decode with the platform default charset.
		if(pBytes.hasArray())
		{
			tReq = new String(pBytes.array(), pBytes.arrayOffset() + tPos, tCnt);
		}
		else
		{
			byte[] tBytes = new byte[tLim-tPos];
			pBytes.get(tBytes);
			tReq = new String(tBytes);
		}
		
		// "\n" is checked before "\r", so a trailing "\r\n" is fully removed; the reverse order
		// would leave the "\r".
		if (tReq.endsWith("\n"))
    		tReq = tReq.substring(0, tReq.length() - 1);
		if (tReq.endsWith("\r"))
    		tReq = tReq.substring(0, tReq.length() - 1);

		// The check is case-insensitive, and a match means the string has at least four
		// characters, so charAt(length-3) stays in range.
		if (tReq.toLowerCase().contains("pfal"))
    	{
    		tisPFAL = true;
    		// strip a trailing "*XX" checksum
    		if (tReq.contains("*") && tReq.charAt((tReq.length()-3)) == '*')
    			tReq = tReq.substring(0,tReq.length()-3);
    		// "$PFAL:ID<n>,..." carries a request id that is echoed in the end marker
    		if (tReq.toLowerCase().startsWith("$pfal:id"))
    		{
    			// Example: "$PFAL:ID12,Sys.Info" has ':' at index 5 and ',' at index 10, so tID is
    			// the substring 8..10, "12", and tReq becomes "$PFAL,Sys.Info".
    			tID = tReq.substring(tReq.indexOf(":")+3,tReq.indexOf(","));
    			
    			tReq = "$PFAL," + tReq.substring(tReq.indexOf(",")+1);
    		}
    			
    	}
		
		System.out.println("PFAL Request : " + tReq);
		// The anonymous Thread below can only capture effectively final locals, so the values are
		// copied here.
		ttReq = tReq;
		final String ttID = tID;
		final boolean tisPFAL2 = tisPFAL;
		
		// consume returns at once; each call starts its own thread, and these threads share the
		// counters, token and client.
		final Thread tTh = new Thread() {
	         @Override
	         public void run() {
	        	 
		        // The random UUID gives each job a distinct name.
		        UUID tUUID = UUID.randomUUID();
		        String tReq = "{"
				        + "\"name\":\"wb_cmd_" + tUUID.toString()  + "\","
				        + "\"description\":\"some_descr\","
				        + "\"operation\":" + JSONObject.quote(ttReq) + ","
				        + "\"type\":\"command\","
				        + "\"subtype\":\"cli\","
				        + "\"op_code\":\"execute\","
				        + "\"device_id\":[\"" + mDevice + "\"],"
				        + "\"enable\": true"
		               +"}";
				
				// Refreshes before the request is built, so the header carries the current token.
				refreshTokenIfExpired();
				
				HttpRequest request = HttpRequest.newBuilder()
						.uri(URI.create(mURL+"/api/v1/job/jobgroup/create"))
						.POST(BodyPublishers.ofString(tReq))
						.header("Content-Type", "application/json")
				        .header("Accept", "application/json")
				        .header("x-mystq-token", mToken)
						.build();
				
				try
				{
					System.out.println(request.toString());
					
					HttpResponse<String> response;
					
					mSentDataCount += request.toString().length() + request.headers().toString().length() + tReq.length();
					
					for (IPortListener tListener : mListeners)
						tListener.dataSent(mSentDataCount);	
					    
					response = mClient.send(request,BodyHandlers.ofString());
					
					System.out.println("status : " + response.statusCode());	
					
					mReceivedDataCount += response.body().length();
					
					for (IPortListener tListener : mListeners)
						tListener.dataReceived(mReceivedDataCount);	
						
					// tSent is not reset between matching jobs, so each send repeats the prefix
					// and every id matched so far.
					if (response.statusCode() == 200)
					{
						final JSONObject jo = new JSONObject(response.body());
						
						String tSent = "PX job created with ID : ";
						
						JSONArray tJobs = jo.getJSONArray("job");
						for (int i=0 ; i < tJobs.length() ; i++)
						{
							final JSONObject tJob = tJobs.getJSONObject(i);
							if (tJob.get("device_id").equals(mDevice))
							{
								tSent += tJob.get("id");
								tSent += "\r\n";
								getUpLink().send(tSent.getBytes(StandardCharsets.ISO_8859_1));
							}
						}
						
						// give the device time to execute the job before reading the result
						sleep(30000);
						
						refreshTokenIfExpired();
						
						request = HttpRequest.newBuilder()
								.uri(URI.create(mURL+"/api/v1/telemetry/stat/view?device_id="+mDevice+"&selected=true"))
								.GET()
								.header("Content-Type", "application/json")
						        .header("Accept", "application/json")
						        .header("x-mystq-token", mToken)
								.build();
						
						mSentDataCount += request.toString().length() + request.headers().toString().length();
						
						for (IPortListener tListener : mListeners)
							tListener.dataSent(mSentDataCount);	
							    
						response = mClient.send(request,BodyHandlers.ofString());
						
						mReceivedDataCount += response.body().length();
						
						for (IPortListener tListener : mListeners)
							tListener.dataReceived(mReceivedDataCount);	
						
						// A non-200 telemetry response sends nothing to the uplink.
						if (response.statusCode() == 200)
						{
							JSONObject tjo = new JSONObject(response.body());
							
							JSONArray tStatusRec = tjo.getJSONArray("status_record");
							for (int i=0 ; i < tStatusRec.length() ; i++)
							{
								final JSONObject tOO = tStatusRec.getJSONObject(i);
								
								if (tOO.getString("name").equals("telemetry/device:me/status_record/clicmd"))
								{
									final JSONArray tItems = tOO.getJSONArray("items");
									for (int t=0 ; t < tItems.length() ; t++)
									{
										final JSONObject tOOO = tItems.getJSONObject(t);
										if (tOOO.get("name").equals("telemetry/device:me/status_record/clicmd/cli_results"))
										{
											String tCLIRes = tOOO.getString("value");
											if (tisPFAL2)
											{
												// Example: request "$PFAL,Sys.Info", result "OK" and
												// ID "12" give
												// "$<$PFAL,Sys.Info>\r\n$OK$SUCCESS\r\n$<end:12>\r\n".
												tSent = "$<"+ttReq+">\r\n$" + tCLIRes + "$SUCCESS\r\n";
												if (!ttID.equals(""))
													tSent = tSent + "$<end:"+ ttID +">\r\n";
												else
													tSent = tSent + "$<end>\r\n";
												
												getUpLink().send(tSent.getBytes(StandardCharsets.ISO_8859_1));
											}
											else
												getUpLink().send(tCLIRes.getBytes(StandardCharsets.ISO_8859_1));
										}
									}
								}
							}
						}
					}
					else
					{
						// Unlike the login error in start(), this status line has no trailing
						// "\r\n".
						getUpLink().send(("REST ERROR STATUS : " + response.statusCode()).getBytes());
					}
					
				} catch (Exception e1) {
					// Exceptions in the worker are only logged; the uplink receives no reply.
					FLoggerFactory.getLogger(getClass()).error("Exception occured: {e1}", e1);
				}	
	        	 
	         }  
	      };
	      
	      tTh.start();
	      
	}

	/**
	 * Logs in again by calling start(), which rebuilds the client. On failure it only logs, and
	 * the caller goes on with the old token.
	 */
	private void refreshTokenIfExpired() {
		if (System.currentTimeMillis() < mTokenExpire)
			return;
		try {
			start();
		} catch (Exception e1) {
			FLoggerFactory.getLogger(getClass()).error("Token refresh failed: {e1}", e1);
		}
	}

	/**
	 * Only logs; it closes neither the client nor the running job threads.
	 */
	@Override
	public synchronized void stop() throws Exception {
		FLoggerFactory.getLogger(getClass()).debug("Port stop()");
	}

	/**
	 * HTTP requests go to mURL, so no socket address is kept and setAddress ignores its argument.
	 */
	@Override
	public SocketAddress getAddress() {
		return null;
		
	}

	@Override
	public void setAddress(SocketAddress pAddress) {
		
	}

	@Override
	public String getProtocolType() {
		return "Perceptxion";
	}

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.API_PERCEPXION;
	}
}
