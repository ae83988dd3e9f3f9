/*
 * Starts an embedded Jetty server with SharedContextLoaderListener, which builds the root web
 * context, and FNameServlet, which answers with the "serverName" bean. The test checks that the
 * root context has an active parent, that the servlet gets "device server" through
 * BeanFactorySingleton, and that stopping the server closes the parent.
 */
package de.jallefen.spring.web.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.spring.beans.BeanFactorySingleton;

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
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/** A servlet container starts the web application through the listener; its root context gets its parent from beanRefFactory.xml. */
class SharedContextLoaderListenerTest {

	/** Answers with the shared server's name, looked up through BeanFactorySingleton */
	public static class FNameServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
			// getBean returns the type the caller asks for, here String.
			String tName = BeanFactorySingleton.getInstance().getBean("serverName");
			pResponse.setContentType("text/plain");
			pResponse.getWriter().print(tName);
		}
	}

	@Test
	void theWebApplicationSharesTheParentContextUntilItStops() throws Exception {
		// Port 0 picks a free port; the one in use is read from the connector below.
		Server tServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler tContext = new ServletContextHandler();
		tContext.setContextPath("/app");
		tContext.setInitParameter("contextConfigLocation", "classpath:de/jallefen/spring/web/context/web-context.xml");
		// The locator key names the "deviceserver.context" entry that supplies the parent context.
		tContext.setInitParameter(SharedContextLoader.BEAN_FACTORY_LOCATOR_FACTORY_KEY, "deviceserver.context");
		tContext.addEventListener(new SharedContextLoaderListener());
		tContext.addServlet(new ServletHolder(new FNameServlet()), "/name");
		tServer.setHandler(tContext);
		tServer.start();
		// Declared outside the try so the parent can be checked after the server has stopped.
		ApplicationContext tParent;
		try {
			tParent = WebApplicationContextUtils.getRequiredWebApplicationContext(tContext.getServletContext()).getParent();
			assertTrue(((ConfigurableApplicationContext) tParent).isActive());

			int tPort = ((ServerConnector) tServer.getConnectors()[0]).getLocalPort();
			HttpURLConnection tConnection = (HttpURLConnection) new URL("http://127.0.0.1:" + tPort + "/app/name").openConnection();
			assertEquals(200, tConnection.getResponseCode());
			try (InputStream tIn = tConnection.getInputStream()) {
				assertEquals("device server", new String(tIn.readAllBytes(), StandardCharsets.UTF_8));
			}
		} finally {
			// Stopped in finally so a failed check does not leave the server running.
			tServer.stop();
		}
		// stopping the application releases the shared parent, its last user: it is closed
		assertFalse(((ConfigurableApplicationContext) tParent).isActive());
	}
}
