package download;

/**
 * Optional parser carried by a {@link request.Request}; none is set by the callers.
 */
public interface Parser {
}
