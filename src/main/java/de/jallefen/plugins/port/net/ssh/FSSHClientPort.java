/*
 * Opens a shell channel on an SSH server with JSch and bridges it to the port's links. start
 * checks the user, prepares the known_hosts file, chooses the host-key checking, connects the
 * session and the shell, resets the byte counters and starts a reader thread on run. run sends the
 * shell's output to the up-link until the stream ends, then disconnects the port; consume writes
 * the views' bytes into the shell's input. setAddress must be called before start, which
 * dereferences mAddress, and stop clears the session fields that consume checks.
 */
package de.jallefen.plugins.port.net.ssh;

import de.jallefen.app.FApp;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.plugins.port.EPortTypes;
import de.jallefen.plugins.port.net.FNetPort;
import de.jallefen.plugins.port.net.FNetPortException;
import de.jallefen.util.FFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * A shell on an SSH server (JSch). What the shell prints goes to the up-link;
 * what the views send is typed into it.
 */
public class FSSHClientPort extends FNetPort implements Runnable {

	/**
	 * Milliseconds, used for both the session connect and the channel connect.
	 */
	private static final int sTimeout = 10000;

	private InetSocketAddress mAddress;
	private Session mSession;
	private ChannelShell mChannel;
	private InputStream mInput;
	private OutputStream mOutput;
	/**
	 * Running totals reported with each chunk; they are reset only after a successful connect in
	 * start.
	 */
	private long mSentDataCount;
	private long mReceivedDataCount;

	@Override
	public synchronized void start() throws Exception {
		FSSHPortSettings tSettings = (FSSHPortSettings) getSettings();
		if (tSettings.getUser().isEmpty())
			throw new FNetPortException("User can't be empty");

		JSch tJSch = new JSch();
		// The file name is appended directly to the "user_app" path; the file is created first so
		// JSch has an existing file to read and to add keys to.
		String tKnownHosts = FApp.App.getPath("user_app") + "known_hosts";
		FFileUtils.createFile(tKnownHosts);
		tJSch.setKnownHosts(tKnownHosts);
		String tHost = mAddress.getPort() == 22 ? mAddress.getHostString() : "[" + mAddress.getHostString() + "]:" + mAddress.getPort();
		// A null key type matches keys of any type; the array is empty when the host has no entry
		// yet.
		HostKey[] tKeys = tJSch.getHostKeyRepository().getHostKey(tHost, null);
		mSession = tJSch.getSession(tSettings.getUser(), mAddress.getHostString(), mAddress.getPort());
		mSession.setPassword(tSettings.getPassword().getBytes(StandardCharsets.UTF_8));
		// a workbench talks to devices whose host keys are not known beforehand:
		// an unknown host key is accepted and kept in known_hosts, a kept one must match
		mSession.setConfig("StrictHostKeyChecking", tKeys.length > 0 ? "yes" : "no");
		try {
			mSession.connect(sTimeout);
			mChannel = (ChannelShell) mSession.openChannel("shell");
			mInput = mChannel.getInputStream();
			mOutput = mChannel.getOutputStream();
			mChannel.connect(sTimeout);
		} catch (Exception tEx) {
			// A failed connect of session or channel disconnects the session before the exception
			// propagates unchanged.
			mSession.disconnect();
			throw tEx;
		}
		mSentDataCount = 0;
		mReceivedDataCount = 0;
		// Started only after the streams and counters are set, so run finds its input stream in
		// place.
		new Thread(this, "SSH-Reader " + getPortName()).start();
	}

	@Override
	public synchronized void stop() throws Exception {
		// A second stop finds mSession null and does nothing; mInput is left as it is, and the
		// reader thread ends when its stream ends or fails.
		if (mSession != null) {
			mSession.disconnect();
			mSession = null;
			mChannel = null;
			mOutput = null;
		}
	}

	/** Reads the shell's output until the channel closes. */
	@Override
	public void run() {
		// Read once into a local, so the loop keeps the stream it started with.
		InputStream tInput = mInput;
		byte[] tBuffer = new byte[4096];
		try {
			for (int tCount = tInput.read(tBuffer); tCount >= 0; tCount = tInput.read(tBuffer)) {
				// The total grows before it is reported: reads of 100 and then 20 bytes fire 100
				// and then 120.
				mReceivedDataCount += tCount;
				fireDataReceived(mReceivedDataCount);
				// copyOf sends only the bytes read this time, and the buffer can be reused by the
				// next read.
				getUpLink().send(Arrays.copyOf(tBuffer, tCount));
			}
		} catch (IOException tEx) {
			FLoggerFactory.getLogger(getClass()).debug("SSH read ended: {}", tEx.getMessage());
		}
		// the server closed the shell
		if (portIsConnected()) {
			try {
				portDisconnect();
			} catch (Exception tEx) {
				FLoggerFactory.getLogger(getClass()).error("Exception occured", tEx);
			}
		}
	}

	@Override
	public void consume(IoBuffer pBytes) throws IOException {
		// Local copy, because stop can set mOutput to null from another thread; while it is null
		// the bytes are dropped without an error.
		OutputStream tOutput = mOutput;
		if (tOutput != null) {
			// Takes all remaining bytes and advances the buffer's position to its limit.
			byte[] tBytes = new byte[pBytes.remaining()];
			pBytes.get(tBytes);
			tOutput.write(tBytes);
			// Flushed at once so each chunk reaches the shell without waiting for more data.
			tOutput.flush();
			mSentDataCount += tBytes.length;
			fireDataSent(mSentDataCount);
		}
	}

	@Override
	public void setAddress(SocketAddress pAddress) {
		// Any other kind of SocketAddress throws ClassCastException here.
		mAddress = (InetSocketAddress) pAddress;
	}

	@Override
	public SocketAddress getAddress() {
		return mAddress;
	}

	@Override
	public String getProtocolType() {
		return "ssh://";
	}

	@Override
	public EPortTypes getPortType() {
		return EPortTypes.SSH_CLIENT;
	}
}
