/*
 * Static helper that turns a path into an absolute URL using the request's scheme, server name and
 * port; a malformed URL is logged and yields null.
 */
package de.jallefen.web.util;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public final class FUrlUtils {

    private static FLogger sLogger = FLoggerFactory.getLogger(FUrlUtils.class);

    private FUrlUtils() {
        // prevent instantiation
    }

    public static final String buildAbsoluteUrl(HttpServletRequest pRequest, String pLocation) {

        try {
            URL tUrl = new URL(pRequest.getScheme(), pRequest.getServerName(), pRequest.getServerPort(), pLocation);
            return tUrl.toString();
        } catch (MalformedURLException tException) {
            sLogger.error("Failed to create url", tException);

            return null;
        }

    }

}
