/*
 * Mutable session settings: cookie name, path and flags, a timeout, a minimum length, a SameSite
 * policy and lazy mode. A nested SessionStoreOptions holds a map name, a retry timeout and a
 * reaper interval. Values are only stored and returned, with no checks, so negative timeouts or a
 * zero minimum length pass through unchanged.
 */
package cc.melvilor.mirage.web.bind;

import io.vertx.core.http.CookieSameSite;

/**
 * 会话配置
 */
public class SessionHandlerOptions {

    /**
     * Must stay declared above DEFAULT. Static fields initialize in textual order, and
     * constructing DEFAULT reads STORE_DEFAULT through the storeOptions initializer, so the
     * reverse order would leave DEFAULT with a null storeOptions.
     */
    public static final SessionStoreOptions STORE_DEFAULT = new SessionStoreOptions();
    public static final SessionHandlerOptions DEFAULT = new SessionHandlerOptions();

    /**
     * Every instance made with new points at the same STORE_DEFAULT object. Changing store
     * settings through getStoreOptions() on one instance therefore changes them for all others not
     * given their own SessionStoreOptions.
     */
    private SessionStoreOptions storeOptions = STORE_DEFAULT;
    private String sessionCookieName = "mirage-web.session";
    private String sessionCookiePath = "/";
    private long sessionTimeout = 1800000L;
    private boolean nagHttps = true;
    private boolean sessionCookieSecure = false;
    private boolean sessionCookieHttpOnly = false;
    private int minLength = 16;
    /**
     * Has no initializer, so it stays null until setCookieSameSite is called.
     */
    private CookieSameSite cookieSameSite;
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

    public void setStoreOptions(SessionStoreOptions storeOptions) {
        this.storeOptions = storeOptions;
    }

    public void setSessionCookieName(String sessionCookieName) {
        this.sessionCookieName = sessionCookieName;
    }

    public void setSessionCookiePath(String sessionCookiePath) {
        this.sessionCookiePath = sessionCookiePath;
    }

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

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public void setCookieSameSite(CookieSameSite cookieSameSite) {
        this.cookieSameSite = cookieSameSite;
    }

    public void setLazySession(boolean lazySession) {
        this.lazySession = lazySession;
    }

    /**
     * Static nested class, so it can be created without an enclosing SessionHandlerOptions, and
     * each new instance gets its own copy of these defaults.
     */
    public static class SessionStoreOptions {

        private String mapName = "mirage-web.sessions";
        private long retryTimeout = 5000L;
        private long reaperInterval = 1000L;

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
