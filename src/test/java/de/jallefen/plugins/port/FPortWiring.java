package de.jallefen.plugins.port;

import static de.jallefen.project.workbench.app.FWorkbench2Test.newestView;
import static de.jallefen.project.workbench.app.FWorkbench2Test.ui;
import static de.jallefen.project.workbench.app.FWorkbench2Test.widgets;

import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.com.FLink;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.FConnectionManager;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

/**
 * Test help: a port view with one TCP port wired to a view as the wiring does,
 * and a device on a local socket.
 */
public final class FPortWiring {

	private FPortWiring() {
	}

	/**
	 * Opens a port view whose port (TCP client or server) is at
	 * 127.0.0.1:pPort and attaches it to the first down-link of pView through
	 * the wiring.
	 */
	public static FPortItem wire(FView pView, EPortTypes pType, int pPort) {
		// Runs on the UI thread and returns only after the action, so newestView below finds the
		// new port view.
		FSwtApp.SwtApp.getDisplay().syncExec(() -> FSwtActionManager.getManager().getAction("portview_show").run());
		return ui(() -> {
			FPortView tPorts = newestView(FPortView.class);
			FPortItem tItem = widgets(tPorts, FPortItem.class).get(0);
			FNode tNode = tPorts.getConfigNode().node("ports").node(tItem.getId()).node("porttype");
			tNode.putProperty("address", "127.0.0.1");
			tNode.putProperty("portnumber", pPort);
			Combo tType = widgets(tItem, Combo.class).get(0);
			tType.select(tType.indexOf(pType.getCaption()));
			// select() does not fire Selection listeners, so the event is sent by hand for the
			// item to take the new type.
			tType.notifyListeners(SWT.Selection, new Event());
			if (tItem.openPort() == false) {
				throw new AssertionError("the port did not open");
			}
			// the wiring lists the links of the open views in this order
			FLink tDownLink = pView.getControl().getDownlinks().get(0);
			// attach takes positions in the flat lists of non-null up- and down-links across all
			// live views with a control, not the links themselves; -1 stays if a link is not
			// found.
			int tUp = -1;
			int tDown = -1;
			int tUps = 0;
			int tDowns = 0;
			for (FView tView : FViewManager.getManager().getViews()) {
				FControl tControl = tView.getControl();
				// Views without a control or already disposed are skipped and do not count toward
				// the positions.
				if (tControl == null || tView.isDisposed()) {
					continue;
				}
				for (FLink tLink : tControl.getUplinks()) {
					if (tLink != null) {
						tUp = (tLink == tItem.getUpLink() ? tUps : tUp);
						tUps++;
					}
				}
				for (FLink tLink : tControl.getDownlinks()) {
					if (tLink != null) {
						tDown = (tLink == tDownLink ? tDowns : tDown);
						tDowns++;
					}
				}
			}
			FConnectionManager.getInstance().saveWiring();
			FConnectionManager.getInstance().attach(tUp, tDown);
			// Checks that the positions hit the intended pair of links.
			if (tItem.getUpLink().getAttachedLinks().contains(tDownLink) == false) {
				throw new AssertionError("not wired");
			}
			return tItem;
		});
	}

	/** @return a link attached to pLink that collects what pLink sends */
	public static StringBuffer tap(FLink pLink) {
		StringBuffer tText = new StringBuffer();
		// ISO-8859-1 maps each byte to one char, so no byte is lost or merged; StringBuffer is
		// synchronized, since the callback may run on another thread.
		pLink.attach(new FLink(pBytes -> {
			byte[] tBytes = new byte[pBytes.remaining()];
			pBytes.get(tBytes);
			tText.append(new String(tBytes, StandardCharsets.ISO_8859_1));
		}));
		return tText;
	}

	/** Waits up to 10 s for the condition. */
	public static void await(BooleanSupplier pCondition, String pWhat) throws InterruptedException {
		// 200 tries 50 ms apart give about 10 s.
		for (int i = 0; i < 200; i++) {
			if (pCondition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out: " + pWhat);
	}

	/** A device on a local socket; the workbench connects to it as a TCP client. */
	public static final class Device implements AutoCloseable {

		private final ServerSocket mServer;
		private Socket mSocket;
		private final StringBuffer mReceived = new StringBuffer();

		public Device() throws IOException {
			// Port 0 takes a free port; only loopback is bound.
			mServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			// accept throws after 10 s instead of hanging if nothing connects.
			mServer.setSoTimeout(10000);
		}

		public int getPort() {
			return mServer.getLocalPort();
		}

		/** Takes the workbench's connection and collects what it sends. */
		public void accept() throws IOException {
			mSocket = mServer.accept();
			InputStream tIn = mSocket.getInputStream();
			Thread tReader = new Thread(() -> {
				byte[] tBuffer = new byte[1024];
				try {
					int tCount;
					while ((tCount = tIn.read(tBuffer)) > 0) {
						mReceived.append(new String(tBuffer, 0, tCount, StandardCharsets.ISO_8859_1));
					}
				} catch (IOException tException) {
					// closed
				}
			}, "device");
			tReader.setDaemon(true);
			tReader.start();
		}

		public void send(String pText) throws IOException {
			// accept must have run first, or mSocket is null.
			mSocket.getOutputStream().write(pText.getBytes(StandardCharsets.ISO_8859_1));
			mSocket.getOutputStream().flush();
		}

		/** Waits until the workbench has sent pText. */
		public void awaitReceived(String pText) throws InterruptedException {
			await(() -> mReceived.indexOf(pText) >= 0, "device did not receive " + pText + " but " + mReceived);
		}

		@Override
		public void close() throws IOException {
			// mSocket is null when accept never ran.
			if (mSocket != null) {
				mSocket.close();
			}
			mServer.close();
		}
	}
}
