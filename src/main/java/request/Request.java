package request;

import core.Core;

import download.DataListener;
import download.Parser;
import download.PauseListener;
import download.RequestCallback;
import download.RequestError;
import download.RequestHandler;
import download.StartListener;
import download.Status;

import manager.ConfigManager;
import manager.RequestManager;

import utils.IdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A single download request built from a RequestBuilder. Terminal callbacks run on the callbacks
 * executor and then release every listener, so getters for them return null afterwards.
 */
public class Request {

    private String url;

    private String dirPath;

    private String name;

    private int attempts;

    private HashMap<String, List<String>> headers;

    private Parser parser;

    private Object payload;

    private Status status;

    private DataListener dataListener;

    private RequestCallback callback;

    private StartListener startListener;

    private PauseListener pauseListener;

    private RequestHandler handler;

    private long downloadedBytes;

    private long totalBytes;

    private int readTimeout;

    private String userAgent;

    private int requestId;

    private int connectTimeout;

    private Future future;

    Request(RequestBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.name = builder.name;
        this.headers = builder.headers;
        this.parser = builder.parser;
        this.payload = builder.payload;

        // A builder timeout of 0 means unset and takes the ConfigManager value. Any other value,
        // negative included, is kept as given.
        this.connectTimeout = builder.connectTimeout == 0 ? defaultConnectTimeout() : builder.connectTimeout;
        this.readTimeout = builder.readTimeout == 0 ? defaultReadTimeout() : builder.readTimeout;

        this.userAgent = builder.userAgent;
    }

    /**
     * Drops listener and handler references once the request ends, so the request no longer holds
     * them.
     */
    private void clearReferences() {
        this.dataListener = null;
        this.callback = null;
        this.startListener = null;
        this.pauseListener = null;
        this.handler = null;
    }

    private void finish() {
        // References are cleared first, so getDataListener already returns null when
        // RequestManager.finish runs.
        clearReferences();
        RequestManager.getInstance().finish(this);
    }

    private int defaultReadTimeout() {
        return ConfigManager.getInstance().getReadTimeout();
    }

    private int defaultConnectTimeout() {
        return ConfigManager.getInstance().getConnectTimeout();
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    /**
     * Sets the desired {@link RequestHandler}.
     *
     * @param handler the handler for this request.
     * @return The same Request object.
     */
    public Request setHandler(RequestHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Sets the desired {@link PauseListener}.
     *
     * @param pauseListener containing on pause method.
     * @return The same Request object.
     */
    public Request setPauseListener(PauseListener pauseListener) {
        this.pauseListener = pauseListener;
        return this;
    }

    /**
     * Sets the desired {@link DataListener}.
     *
     * @param dataListener the data listener.
     * @return The same Request object.
     */
    public Request setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
        return this;
    }

    /**
     * Sets the desired {@link StartListener}.
     *
     * @param startListener containing on start method.
     * @return The same Request object.
     */
    public Request setStartListener(StartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the desired {@link RequestCallback} and hands the request to the manager.
     *
     * @param callback containing the error and complete methods.
     * @return The id of this request.
     */
    public int start(RequestCallback callback) {
        this.callback = callback;
        // The id is computed from url, dirPath and name as they are at this moment, so a setUrl after
        // start does not change it.
        requestId = IdUtils.getUniqueId(url, dirPath, name);
        // the manager keeps a reference to this request
        RequestManager.getInstance().addRequest(this);
        return requestId;
    }

    public void deliverError(final RequestError error) {
        // A cancelled request gets no error callback and is not finished here. FAILED is set on
        // the calling thread; the callback and finish run later on the callbacks executor.
        if (status != Status.CANCELLED) {
            setStatus(Status.FAILED);

            Core.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    // The callback is read when the task runs, not when it was queued.
                    if (callback != null) {
                        callback.onError(error);
                    }

                    // finish (will clear references to listeners)
                    finish();
                }
            });
        }
    }

    public void notifyPause() {
        // Cancellation is checked only when the event is queued. A cancel between queueing and
        // running does not stop the listener.
        if (status != Status.CANCELLED) {
            Core.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    // Pause listener.
                    if (pauseListener != null) {
                        pauseListener.onPause();
                    }
                }
            });
        }
    }

    public void notifyStart() {
        if (status != Status.CANCELLED) {
            Core.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    // Start event listener.
                    if (startListener != null) {
                        startListener.onStart();
                    }
                }
            });
        }
    }

    public void complete() {
        // Same pattern as deliverError. Nothing happens when cancelled; otherwise COMPLETED is set
        // at once, and onComplete plus finish run on the callbacks executor.
        if (status != Status.CANCELLED) {
            setStatus(Status.COMPLETED);

            Core.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    // Complete event listener.
                    if (callback != null) {
                        callback.onComplete();
                    }

                    //finish (will clear references to listeners)
                    finish();
                }

            });
        }
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getDirPath() {
        return dirPath;
    }

    public int getRequestId() {
        return requestId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    public Parser getParser() {
        return parser;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getAttempts() {
        return attempts;
    }

    public Status getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        // Resolved lazily and cached. The first call without a builder value stores the
        // ConfigManager user agent, so later config changes are not picked up.
        if (userAgent == null) {
            userAgent = ConfigManager.getInstance().getUserAgent();
        }
        return userAgent;
    }
}
