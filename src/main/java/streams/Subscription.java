package streams;

/**
 * Handle for requesting a given number of items or cancelling.
 */
public interface Subscription {
    void cancel();

    void request(long count);
}
