/*
 * Gives a web application's root Spring context a parent context shared through a bean factory
 * locator, and releases that shared reference when the web context closes. loadParentContext looks
 * the parent up from two servlet init parameters and keeps the reference it gets in
 * mBeanFactoryRef. closeWebApplicationContext later releases that reference, so the release only
 * happens if the parent lookup ran first.
 */
package de.jallefen.spring.web.context;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.beans.factory.access.SingletonBeanFactoryLocator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SharedContextLoader extends ContextLoader {

    public static final String LOCATOR_FACTORY_SELECTOR =
            "locatorFactorySelector";
    public static final String BEAN_FACTORY_LOCATOR_FACTORY_KEY =
            "parentContextKey";

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Set only when a parent context key was configured. Otherwise it stays null, and closing then
     * skips the release.
     */
    protected BeanFactoryReference mBeanFactoryRef = null;

    @Override
    protected ApplicationContext loadParentContext(
            ServletContext pServletContext) throws ApplicationContextException {

        ApplicationContext tParentContext = null;

        String tLocatorFactorySelector = pServletContext
                .getInitParameter(LOCATOR_FACTORY_SELECTOR);
        String tParentContextKey = pServletContext
                .getInitParameter(BEAN_FACTORY_LOCATOR_FACTORY_KEY);

        // Without the parentContextKey init parameter no locator is used and null is returned, so
        // the web context gets no parent.
        if (tParentContextKey != null) {
            BeanFactoryLocator tLocator = SingletonBeanFactoryLocator
                    .getInstance(tLocatorFactorySelector);
            
            // Fall back to the ContextSingletonBeanFactoryLocator
            if (tLocator == null) {
                tLocator = ContextSingletonBeanFactoryLocator
                        .getInstance(tLocatorFactorySelector);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Getting parent context definition: using parent context key of '"
                        + tParentContextKey + "' with BeanFactoryLocator");
            }

            // The reference is kept because the shared factory stays in use until it is released
            // on close. The factory is cast to ApplicationContext, so the located bean must be
            // one.
            mBeanFactoryRef = tLocator.useBeanFactory(tParentContextKey);
            tParentContext = (ApplicationContext) mBeanFactoryRef.getFactory();
        }

        return tParentContext;
    }

    @Override
    public void closeWebApplicationContext(ServletContext pServletContext)
            throws ApplicationContextException {

        pServletContext.log("Closing Spring root WebApplicationContext");

        WebApplicationContext tWebApplicationContext = WebApplicationContextUtils
                .getRequiredWebApplicationContext(pServletContext);

        // Read before close() so the parent is taken from the context while it is still open.
        ApplicationContext tParent = tWebApplicationContext
                .getParent();

        try {
            if (tWebApplicationContext instanceof ConfigurableApplicationContext) {
                ((ConfigurableApplicationContext) tWebApplicationContext)
                        .close();
            }
        }
        finally {
            // Because this is in finally, the shared reference is released even when closing the
            // web context throws.
            if (tParent != null && mBeanFactoryRef != null) {
                mBeanFactoryRef.release();
            }
        }
    }
}
