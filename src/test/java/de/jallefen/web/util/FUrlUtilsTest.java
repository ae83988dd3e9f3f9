package de.jallefen.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/** A servlet in a servlet container answers with an absolute URL built from the request it answers. */
class FUrlUtilsTest {

	/** Tells the client where to log in */
	public static class FLoginUrlServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
			pResponse.setContentType("text/plain");
			// The path passed in already starts with the context path /app.
			pResponse.getWriter().print(FUrlUtils.buildAbsoluteUrl(pRequest, "/app/login?from=start"));
		}
	}

	@Test
	void theUrlNamesSchemeHostAndPortOfTheRequest() throws Exception {
		// Port 0 lets the system choose; the connector tells the port actually bound.
		Server tServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler tContext = new ServletContextHandler();
		tContext.setContextPath("/app");
		tContext.addServlet(new ServletHolder(new FLoginUrlServlet()), "/start");
		tServer.setHandler(tContext);
		tServer.start();
		try {
			int tPort = ((ServerConnector) tServer.getConnectors()[0]).getLocalPort();
			HttpURLConnection tConnection = (HttpURLConnection) new URL("http://127.0.0.1:" + tPort + "/app/start").openConnection();
			assertEquals(200, tConnection.getResponseCode());
			try (InputStream tIn = tConnection.getInputStream()) {
				// The expected URL uses the same host and port the client connected to.
				assertEquals("http://127.0.0.1:" + tPort + "/app/login?from=start", new String(tIn.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			// The server is stopped in finally, also when an assertion fails.
			tServer.stop();
		}
	}
}
