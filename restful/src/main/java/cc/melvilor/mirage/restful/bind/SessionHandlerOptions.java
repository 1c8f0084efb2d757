/*
 * Holds session settings: cookie name, path, security flags and SameSite, timeout, minimum length,
 * lazy session creation and HTTPS nagging. It also holds a nested store settings object with the
 * session map name, lock retry time and expiry check interval. All values are plain fields with
 * getters and setters and no validation, and the class does not apply them itself.
 */
package cc.melvilor.mirage.restful.bind;

import io.vertx.core.http.CookieSameSite;

/**
 * session 会话配置
 *
 */
public class SessionHandlerOptions {

    /**
     * Static fields are set in textual order, so STORE_DEFAULT already exists when DEFAULT is
     * built; placed below DEFAULT, it would leave DEFAULT's storeOptions null.
     */
    public static final SessionStoreOptions STORE_DEFAULT = new SessionStoreOptions();

    /**
     * One shared instance with public setters; a change made through it is seen by every holder of
     * DEFAULT.
     */
    public static final SessionHandlerOptions DEFAULT = new SessionHandlerOptions();

    /**
     * Every new instance starts with the same shared STORE_DEFAULT object. A setter called on
     * getStoreOptions() of one such instance therefore changes all of them; pass a new
     * SessionStoreOptions to setStoreOptions to change only one.
     */
    private SessionStoreOptions storeOptions = STORE_DEFAULT;

    private String sessionCookieName = "mirage-restful.session";

    /**
     * Default path for session cookie
     */
    private String sessionCookiePath = "/";

    /**
     * Default session timeout
     */
    private long sessionTimeout = 1800000;

    /**
     * Default nag HTTPs
     */
    private boolean nagHttps = false;

    /**
     * Default SessionCookie secure flag
     */
    private boolean sessionCookieSecure = false;

    /**
     * Default SessionCookie httpOnly flag
     */
    private boolean sessionCookieHttpOnly = false;

    /**
     * Default min length
     */
    private int minLength = 16;

    /**
     * Default Cookie SameSite property
     */
    private CookieSameSite cookieSameSite = CookieSameSite.STRICT;

    /**
     * Defaults to <code>false</code>.
     */
    private boolean lazySession = false;


    public SessionStoreOptions getStoreOptions() {
        return storeOptions;
    }

    public String getSessionCookieName() {
        return sessionCookieName;
    }

    public String getSessionCookiePath() {
        return sessionCookiePath;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public boolean isNagHttps() {
        return nagHttps;
    }

    public boolean isSessionCookieSecure() {
        return sessionCookieSecure;
    }

    public boolean isSessionCookieHttpOnly() {
        return sessionCookieHttpOnly;
    }

    public int getMinLength() {
        return minLength;
    }

    public CookieSameSite getCookieSameSite() {
        return cookieSameSite;
    }

    public boolean isLazySession() {
        return lazySession;
    }

    /**
     * Accepts null without a check, so getStoreOptions can then return null.
     */
    public void setStoreOptions(SessionStoreOptions storeOptions) {
        this.storeOptions = storeOptions;
    }

    public void setSessionCookieName(String sessionCookieName) {
        this.sessionCookieName = sessionCookieName;
    }

    public void setSessionCookiePath(String sessionCookiePath) {
        this.sessionCookiePath = sessionCookiePath;
    }

    /**
     * Stored as given, with no check that it is positive.
     */
    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setNagHttps(boolean nagHttps) {
        this.nagHttps = nagHttps;
    }

    public void setSessionCookieSecure(boolean sessionCookieSecure) {
        this.sessionCookieSecure = sessionCookieSecure;
    }

    public void setSessionCookieHttpOnly(boolean sessionCookieHttpOnly) {
        this.sessionCookieHttpOnly = sessionCookieHttpOnly;
    }

    /**
     * Stored as given, with no check against zero or negative values.
     */
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * No null check; the value is returned as set.
     */
    public void setCookieSameSite(CookieSameSite cookieSameSite) {
        this.cookieSameSite = cookieSameSite;
    }

    public void setLazySession(boolean lazySession) {
        this.lazySession = lazySession;
    }

    /**
     * Plain holder for store settings, each starting at the default shown on its field.
     */
    public static class SessionStoreOptions {

        /**
         * Default name for session map
         */
        private String mapName = "mirage-web.sessions";

        /**
         * The time, in ms, the session waits trying to retry getting a lock for the session.
         */
        private long retryTimeout = 5000;

        /**
         * The time, in ms, between calls, checking for expired sessions.
         */
        private long reaperInterval = 1000;

        /**
         * Leaves every field at its declared default.
         */
        public SessionStoreOptions() {
        }

        public String getMapName() {
            return mapName;
        }

        public long getRetryTimeout() {
            return retryTimeout;
        }

        public long getReaperInterval() {
            return reaperInterval;
        }

        public void setMapName(String mapName) {
            this.mapName = mapName;
        }

        public void setRetryTimeout(long retryTimeout) {
            this.retryTimeout = retryTimeout;
        }

        public void setReaperInterval(long reaperInterval) {
            this.reaperInterval = reaperInterval;
        }
    }
}
