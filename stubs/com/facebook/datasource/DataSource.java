// Stand-in for Fresco (its served poms don't resolve): the result of an asynchronous fetch.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    /** The result, or null while not finished or on failure. */
    T getResult();

    /** The failure cause, or null while not finished or on success. */
    Throwable getFailureCause();

    /** Delivers the outcome to the subscriber on the executor once the fetch has finished. */
    void subscribe(DataSubscriber<T> subscriber, Executor executor);
}
