/*
 * Defines what a session manager must do (create, look up, list, store, validate and remove
 * sessions, and shut down) and supplies what subclasses share: a logger and the Spring bean
 * factory. Spring hands the factory over through setBeanFactory, and subclasses read it with
 * getBeanFactory, which returns null until that callback has run.
 */
package de.jallefen.web.session.manager;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.IHttpSession;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public abstract class FAbstractHttpSessionManager implements BeanFactoryAware {

    /**
     * The logger is obtained with getClass(), so messages are tagged with the concrete subclass
     * rather than this abstract class.
     */
    protected final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

    private BeanFactory mBeanFactory = null;

    public abstract IHttpSession createSession(FRequest pRequest);

    public abstract IHttpSession createSession(FRequest pRequest, Class<? extends IHttpSession> pSessionClass);

    public abstract IHttpSession getSession(String pSessionId);

    public abstract IHttpSession getSession(FRequest pRequest);

    public abstract IHttpSession getSession(FRequest pRequest, boolean pUpdateTimeout);

    public abstract List<IHttpSession> getSessions();

    public abstract void setSession(IHttpSession pSession);

    public abstract void removeSession(IHttpSession pSession);

    public abstract void shutdown();

    public abstract boolean isValid(IHttpSession pSession);

    protected BeanFactory getBeanFactory() {
        return mBeanFactory;
    }

    @Override
    public void setBeanFactory(BeanFactory pBeanFactory) throws BeansException {
        this.mBeanFactory = pBeanFactory;

    }

}
