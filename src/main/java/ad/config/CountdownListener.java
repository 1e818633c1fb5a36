package ad.config;

/**
 * A one-method callback: takes a value and answers with a result.
 */
public interface CountdownListener<A, R> {
    /**
     * Called with one value of type A; the implementer picks the result type R.
     */
    R apply(A value);
}
