package download;

import manager.RequestManager;

import request.RequestBuilder;

/**
 * Entry point of the downloader. The app initialises it once when it starts; a download is then
 * {@code download(url, dirPath, fileName).build()}, its listeners set, and {@code start(callback)}.
 */
public class Downloader {

    /**
     * Must run once, before the first download.
     */
    public static void initialize() {
        RequestManager.initialize();
    }

    /**
     * Only builds the request; nothing is fetched until start.
     */
    public static RequestBuilder download(String url, String dirPath, String fileName) {
        return new RequestBuilder(url, dirPath, fileName);
    }
}
