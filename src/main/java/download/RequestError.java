package download;

/**
 * Handed to {@link RequestCallback#onError} when a download fails: an HTTP error status or an I/O
 * failure while connecting, reading or writing.
 */
public class RequestError {
}
