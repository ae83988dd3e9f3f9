// Stand-in for the PercepXion cloud service (login, command jobs to devices,
// device telemetry), written from its only caller, FPercepXionClientPort.
// It runs no devices: the result of a command job echoes the command it carried.
package de.jallefen.stubs.percepxion;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A PercepXion API on 127.0.0.1 with the three requests the workbench makes:
 * POST /api/v1/user/login, POST /api/v1/job/jobgroup/create and
 * GET /api/v1/telemetry/stat/view?device_id=..
 */
public class FPercepXionServer {

	private static final String sClicmd = "telemetry/device:me/status_record/clicmd";

	private final HttpServer mServer;
	private final String mUser;
	private final String mPassword;
	private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> mResults = new ConcurrentHashMap<String, String>();
	private long mJobId;

	/**
	 * Starts the server on pPort (0: any free port). With a user, only that user and
	 * password log in; without, any user with a password does.
	 */
	public FPercepXionServer(int pPort, String pUser, String pPassword) throws IOException {
		mUser = pUser;
		mPassword = pPassword;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		mServer.createContext("/api/v1/user/login", this::login);
		mServer.createContext("/api/v1/job/jobgroup/create", this::createJob);
		mServer.createContext("/api/v1/telemetry/stat/view", this::viewTelemetry);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** {"username","password",..} -> {"token","expires_in"} */
	private void login(HttpExchange pExchange) throws IOException {
		JSONObject tRequest = new JSONObject(read(pExchange));
		String tUser = tRequest.optString("username");
		String tPassword = tRequest.optString("password");
		boolean tValid = mUser == null ? !tUser.isEmpty() && !tPassword.isEmpty()
				: mUser.equals(tUser) && mPassword.equals(tPassword);
		if (!tValid) {
			reply(pExchange, 401, new JSONObject().put("error", "invalid credentials"));
			return;
		}
		String tToken = UUID.randomUUID().toString();
		mTokens.put(tToken, tUser);
		reply(pExchange, 200, new JSONObject().put("token", tToken).put("expires_in", 3600));
	}

	/** {"operation", "device_id":[..],..} -> {"job":[{"device_id","id"},..]} */
	private void createJob(HttpExchange pExchange) throws IOException {
		if (!isLoggedIn(pExchange))
			return;
		JSONObject tRequest = new JSONObject(read(pExchange));
		String tOperation = tRequest.getString("operation");
		// the device answers the command it was given, the way it echoes a PFAL command
		String tResult = (tOperation.startsWith("$PFAL,") ? tOperation.substring(6) : tOperation) + "\r\n";

		JSONArray tJobs = new JSONArray();
		JSONArray tDevices = tRequest.getJSONArray("device_id");
		// a device's status record holds the result of its latest job
		synchronized (mResults) {
			for (int i = 0; i < tDevices.length(); i++) {
				String tDevice = tDevices.getString(i);
				mResults.put(tDevice, tResult);
				tJobs.put(new JSONObject().put("device_id", tDevice).put("id", Long.toString(++mJobId)));
			}
		}
		reply(pExchange, 200, new JSONObject().put("job", tJobs));
	}

	/** ?device_id=.. -> {"status_record":[{"name":..clicmd,"items":[{"name":..cli_results,"value"}]}]} */
	private void viewTelemetry(HttpExchange pExchange) throws IOException {
		if (!isLoggedIn(pExchange))
			return;
		String tDevice = "";
		for (String tParam : String.valueOf(pExchange.getRequestURI().getRawQuery()).split("&")) {
			if (tParam.startsWith("device_id="))
				tDevice = URI.create("?" + tParam).getQuery().substring(10);
		}
		JSONArray tRecords = new JSONArray();
		String tResult = mResults.get(tDevice);
		if (tResult != null) {
			JSONObject tItem = new JSONObject().put("name", sClicmd + "/cli_results").put("value", tResult);
			tRecords.put(new JSONObject().put("name", sClicmd).put("items", new JSONArray().put(tItem)));
		}
		reply(pExchange, 200, new JSONObject().put("status_record", tRecords));
	}

	private boolean isLoggedIn(HttpExchange pExchange) throws IOException {
		String tToken = pExchange.getRequestHeaders().getFirst("x-mystq-token");
		if (tToken != null && mTokens.containsKey(tToken))
			return true;
		reply(pExchange, 401, new JSONObject().put("error", "not logged in"));
		return false;
	}

	private static String read(HttpExchange pExchange) throws IOException {
		return new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange pExchange, int pStatus, JSONObject pBody) throws IOException {
		byte[] tBytes = pBody.toString().getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "application/json");
		pExchange.sendResponseHeaders(pStatus, tBytes.length);
		try (OutputStream tOut = pExchange.getResponseBody()) {
			tOut.write(tBytes);
		}
	}

	/** Arguments: [port [user password]] */
	public static void main(String[] pArgs) throws IOException {
		FPercepXionServer tServer = new FPercepXionServer(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 0,
				pArgs.length > 2 ? pArgs[1] : null, pArgs.length > 2 ? pArgs[2] : null);
		System.out.println("PercepXion stand-in at " + tServer.getUrl());
	}
}
