/*
 * Generic callback that takes four arguments of independent types and returns one result.
 */
package app.function;

public interface QuadFunction<P1, P2, P3, P4, R> {
    public R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
