// Stand-in for Fresco (its served poms don't resolve): receives the outcome of a DataSource.
package com.facebook.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
