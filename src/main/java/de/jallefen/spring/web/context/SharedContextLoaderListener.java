/*
 * Plugs SharedContextLoader into servlet context startup and shutdown by overriding the listener's
 * loader factory hook.
 */
package de.jallefen.spring.web.context;

import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;

public class SharedContextLoaderListener extends ContextLoaderListener {

    @Override
    @Deprecated
    protected ContextLoader createContextLoader() {
        return new SharedContextLoader ();
    }

}
