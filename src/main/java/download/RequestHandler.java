package download;

/**
 * Handler a caller may attach to a {@link request.Request}; it has no callbacks of its own.
 */
public interface RequestHandler {
}
