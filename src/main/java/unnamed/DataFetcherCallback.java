/*
 * Receives the outcome of a fetch: onDataReady with the data, fetcher, source and two keys, or
 * onLoadFailed with the exception.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

public interface DataFetcherCallback {

    public abstract void onDataReady(
            final Key sourceKey, final Object data,
            final DataFetcher fetcher, final DataSource dataSource,
            final Key attemptedKey);

    public abstract void onLoadFailed(final Key attemptedKey, final Exception e,
            final DataFetcher fetcher, final DataSource dataSource);
}
