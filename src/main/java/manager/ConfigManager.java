package manager;

/**
 * The defaults a Request takes when its builder sets no timeout or user agent.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public int getReadTimeout() {
        // Milliseconds, so 20 seconds for both reading and connecting.
        return 20000;
    }

    public int getConnectTimeout() {
        return 20000;
    }

    public String getUserAgent() {
        // The platform's default agent string; it may be null.
        return System.getProperty("http.agent");
    }
}
