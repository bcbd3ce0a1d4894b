package request;

import download.Parser;

import java.util.HashMap;
import java.util.List;

/**
 * Collects what one download needs, the URL, the folder (dirPath) and the file name, and builds its
 * Request. Timeouts left at 0 and a null user agent take the ConfigManager values.
 */
public class RequestBuilder {
    String url;
    String dirPath;
    String name;
    HashMap<String, List<String>> headers;
    Parser parser;
    Object payload;
    int connectTimeout;
    int readTimeout;
    String userAgent;

    public RequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.name = fileName;
    }

    /**
     * Request reads the fields straight from this builder; those left unset stay null or 0.
     */
    public Request build() {
        return new Request(this);
    }
}
