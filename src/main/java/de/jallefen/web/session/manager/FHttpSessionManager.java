/*
 * Keeps HTTP sessions in memory as a single process-wide instance, keyed by random 50-character
 * alphanumeric ids. New sessions are fetched as beans from the inherited bean factory, given an id
 * and timeout, and stored in a concurrent map. Lookups by request read the "sid" parameter and
 * drop sessions whose last activity plus timeout has passed. A timer started in the constructor
 * runs a cleanup job against this instance every minute, and shutdown cancels that timer before
 * killing and removing the remaining sessions. createSession needs setBeanFactory to have run
 * first.
 */
package de.jallefen.web.session.manager;

import de.jallefen.web.request.FRequest;
import de.jallefen.web.session.FBasicHttpSession;
import de.jallefen.web.session.IHttpSession;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "Jallefen-Core:type=Session Management,name=Session Manager", description = "session manager")
public class FHttpSessionManager extends FAbstractHttpSessionManager {

    /**
     * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000; createSession copies it into each new
     * session.
     */
    private static final long DEFAULT_SESSIONTIMEOUT = 1000 * 60 * 60;
    /**
     * One minute (60,000 ms), used both as the first delay and as the period of the cleanup timer.
     */
    private static final long DEFAULT_CHECKINTERVAL = 1000 * 60;

    private static final Class<? extends IHttpSession> DEFAULT_SESSIONCLASS = FBasicHttpSession.class;

    /**
     * volatile so that a thread reading the field outside the lock sees the fully published
     * instance.
     */
    private static volatile FHttpSessionManager sInstance = null;

    final private Random mRandom = new SecureRandom();

    private Timer mTimer = null;

    private long mSessionTimeout = DEFAULT_SESSIONTIMEOUT;
    private final long mCheckInterval = DEFAULT_CHECKINTERVAL;
    private Class<? extends IHttpSession> mSessionClass = DEFAULT_SESSIONCLASS;

    private final Map<String, IHttpSession> mSessions = new ConcurrentHashMap<String, IHttpSession>();

    private FHttpSessionManager() {

        // The constructor publishes itself here, which is how getInstance gets hold of the object
        // created by the bare new.
        FHttpSessionManager.sInstance = this;

        this.mTimer = new Timer();
        // The cleanup job gets this manager; it first runs after one minute, then every minute at
        // a fixed rate.
        this.mTimer.scheduleAtFixedRate(new FSessionCleanupJob(this), this.mCheckInterval, this.mCheckInterval);

    }

    /**
     * Creates the instance lazily on the first call, and every later call returns that same
     * object.
     */
    public static final synchronized FHttpSessionManager getInstance() {

        if (FHttpSessionManager.sInstance == null) {

            synchronized (FHttpSessionManager.class) {
                if (FHttpSessionManager.sInstance == null) {
                    new FHttpSessionManager();
                }
            }

        }

        return FHttpSessionManager.sInstance;

    }

    @Override
    public synchronized void shutdown() {

        this.mLogger.trace("session manager shutdown in progress ...");

        this.mLogger.trace("\tstopping session cleanup job");
        // Stopping the timer first keeps the cleanup job from running while the remaining sessions
        // are torn down.
        this.mTimer.cancel();
        this.mTimer.purge();

        this.mLogger.trace("\tremoving remaining sessions");

        Object tLock = new Object();
        synchronized (tLock) {

            // ConcurrentHashMap iterators are weakly consistent, so removing entries inside this
            // loop does not throw; clear() then empties whatever is left.
            for (IHttpSession tSession : this.mSessions.values()) {

                tSession.kill();
                this.removeSession(tSession);

            }

            this.mSessions.clear();

        }

        this.mLogger.info("session manager shutdown complete ");

    }

    /**
     * Draws 50 characters uniformly from 62 (0-9, A-Z, a-z) and repeats the draw while the id is
     * already a key in the map.
     */
    private String createSessionId() {

        String tSessionID = null;

        do {

            StringBuilder tIdBuilder = new StringBuilder();

            for (int i = 0; i < 50; i++) {

                // Values 0–9 map to digits, 10–35 to uppercase and 36–61 to lowercase letters; for
                // example, 12 gives 'A'+2 = 'C' and 40 gives 'a'+4 = 'e'.
                int tChar = this.mRandom.nextInt(62);

                if (tChar < 10) {
                    tIdBuilder.append((char) (tChar + '0'));
                }
                else if (tChar < 36) {
                    tIdBuilder.append((char) (tChar + 'A' - 10));
                } else {
                    tIdBuilder.append((char) (tChar + 'a' - 36));
                }

            }

            tSessionID = tIdBuilder.toString();

        } while (this.mSessions.containsKey(tSessionID));

        return tSessionID;

    }

    @Override
    public synchronized IHttpSession createSession(FRequest pRequest) {
        // Uses the configured class, which is FBasicHttpSession unless setSessionClass changed it.
        return this.createSession(pRequest, this.mSessionClass);
    }

    @Override
    public IHttpSession createSession(FRequest pRequest, Class<? extends IHttpSession> pSessionClass) {

        // The session comes from the bean factory, so pSessionClass must be resolvable as a bean
        // there.
        IHttpSession tSession = this.getBeanFactory().getBean(pSessionClass);

        if (tSession != null) {

            // beforeCreation runs before the session has an id. The session is then registered, so
            // afterCreation runs only once it can be found by id.
            tSession.beforeCreation(pRequest);

            tSession.setSessionId(this.createSessionId());
            tSession.setSessionTimeout(this.mSessionTimeout);

            synchronized (this.mSessions) {
                this.mSessions.put(tSession.getSessionId(), tSession);
            }

            this.mLogger.debug("[{}] session [{}] created", tSession.getSessionId(), tSession.getClass().getName());

            tSession.afterCreation(pRequest);

        } else {

            this.mLogger.error("error creating session");

        }

        return tSession;

    }

    @Override
    public void setSession(IHttpSession pSession) {
        // do nothing
    }

    @Override
    public synchronized IHttpSession getSession(FRequest pRequest) {
        return this.getSession(pRequest, true);
    }

    @Override
    public synchronized IHttpSession getSession(FRequest pRequest, boolean pUpdateTimeout) {

        // Without a "sid" parameter the method returns null and never touches the map.
        String tSessionID = pRequest.getParameterAsString("sid");

        if (tSessionID == null) {
            return null;
        }

        IHttpSession tSession = this.mSessions.get(tSessionID);

        if (tSession != null) {

            // An expired session found on access is killed and removed immediately instead of
            // being left for the cleanup job.
            if (!this.isValid(tSession)) {

                this.removeSession(tSession);
                tSession = null;

            } else if (pUpdateTimeout) {

                this.mLogger.debug("[{}] session [{}] updated", tSession.getSessionId(), tSession.getClass().getName());
                // Refreshing the last activity extends validity by another full timeout, counted
                // from now.
                tSession.setLastActivity();

            }

        }

        return tSession;

    }

    @Override
    public synchronized IHttpSession getSession(String pSessionId) {
        // Plain map lookup: no expiry check and no update of the last activity.
        return this.mSessions.get(pSessionId);
    }

    @Override
    public List<IHttpSession> getSessions() {
        // Returns a fixed-size snapshot copy, so later additions or removals do not show up in it.
        return Arrays.asList(this.mSessions.values().toArray(new IHttpSession[0]));
    }

    @Override
    public synchronized void removeSession(IHttpSession pSession) {

        synchronized (this.mSessions) {

            // The session is killed before its entry leaves the map.
            pSession.kill();
            this.mSessions.remove(pSession.getSessionId());

        }

        this.mLogger.debug("[{}] session removed", pSession.getSessionId());

    }

    public void setSessionClass(Class<? extends IHttpSession> pSessionClass) {

        this.mSessionClass = pSessionClass;

    }

    public void setSessionTimeout(long pSessionTimeout) {

        this.mSessionTimeout = pSessionTimeout;

    }

    @Override
    public boolean isValid(IHttpSession pSession) {

        long tCurrent = System.currentTimeMillis();
        // A session is valid while last activity plus timeout lies strictly after now. Example:
        // with activity at 1,000 and a timeout of 3,600,000, it expires once the clock reaches
        // 3,601,000.
        long tTimeOut = pSession.getLastActivity() + pSession.getSessionTimeout();

        return tTimeOut > tCurrent;

    }

    /**
     * Exposed over JMX as a read-only attribute.
     */
    @ManagedAttribute(description = "session count")
    public int getSessionCount() {
        return this.mSessions.size();
    }

}
