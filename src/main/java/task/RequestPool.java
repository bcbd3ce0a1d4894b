package task;

import y4.d_2;

/**
 * Binds the d_2 base to Task elements and adds no members of its own.
 */
abstract public class RequestPool extends d_2<Task> {
}
