/*
 * Registers each Request by id and submits its download to the download executor, storing the
 * returned Future on the request. download opens the connection with the request's timeouts, user
 * agent and headers, and turns a non-2xx response into an error. Otherwise it streams the body to
 * the temp file, renames that file and completes the request. Any IOException or RuntimeException
 * deletes the temp file and delivers an error. finish removes a request from the map.
 */
package manager;

import core.Core;

import download.DataListener;
import download.Progress;
import download.RequestError;

import request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the running downloads and runs each one on the download executor: an HTTP GET of the URL
 * into "<dirPath>/<name>". The bytes go to "<name>.temp" first, so the file appears under its own name
 * only once it is complete. Start, progress, completion and error reach the listeners on the main
 * thread. Exists once {@link download.Downloader#initialize()} has run.
 */
public class RequestManager {
    /**
     * Null until initialize runs, so getInstance returns null before that.
     */
    private static RequestManager instance;
    /**
     * Keyed by request id; a second request with the same id replaces the first one in the map.
     */
    private final Map<Integer, Request> requests = new ConcurrentHashMap<>();

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls keep the
     * existing one.
     */
    public static synchronized void initialize() {
        if (instance == null) {
            instance = new RequestManager();
        }
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public void addRequest(Request request) {
        requests.put(request.getRequestId(), request);
        // The Future is set only after submit returns, so the download may already be running when
        // the request receives it.
        request.setFuture(Core.getInstance().getExecutorSupplier().forDownloads().submit(() -> download(request)));
    }

    public void finish(Request request) {
        requests.remove(request.getRequestId());
    }

    private void download(Request request) {
        File dir = new File(request.getDirPath());
        File temp = new File(dir, request.getName() + ".temp");
        HttpURLConnection connection = null;
        try {
            request.notifyStart();
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            if (request.getUserAgent() != null) {
                connection.setRequestProperty("User-Agent", request.getUserAgent());
            }
            if (request.getHeaders() != null) {
                for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            // Integer division keeps only the hundreds digit: 200 and 206 pass, while 304 or 404
            // give an error without creating any file.
            if (connection.getResponseCode() / 100 != 2) {
                request.deliverError(new RequestError());
                return;
            }
            // The content length is -1 when the server sends none, and that value goes to
            // setTotalBytes and to every Progress.
            long total = connection.getContentLengthLong();
            request.setTotalBytes(total);
            dir.mkdirs();
            long written = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                    request.setDownloadedBytes(written);
                    // Posts one callback task per read of up to 8 KiB, so a 10 MiB body posts at
                    // least 1,280 progress tasks.
                    deliverProgress(request, new Progress(written, total));
                }
            }
            File file = new File(dir, request.getName());
            // Any existing file with the target name is deleted first, because renameTo may fail
            // when the target already exists.
            file.delete();
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot rename " + temp);
            }
            request.complete();
        } catch (IOException | RuntimeException e) {
            // Also catches the rename failure thrown above, so a partly written or unrenamed temp
            // file is removed before the error is delivered.
            temp.delete();
            request.deliverError(new RequestError());
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a non-2xx status.
                connection.disconnect();
            }
        }
    }

    private void deliverProgress(Request request, Progress progress) {
        Core.getInstance().getExecutorSupplier().forCallbacks().execute(() -> {
            DataListener listener = request.getDataListener();
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }
}
