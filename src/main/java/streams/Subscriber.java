package streams;

/**
 * Callback contract for receiving items, completion, errors and the subscription.
 */
public interface Subscriber {
    void onComplete();

    void onNext(Object item);

    void onSubscribe(Subscription subscription);

    void onError(Throwable throwable);
}
