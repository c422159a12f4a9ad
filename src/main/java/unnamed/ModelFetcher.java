/*
 * The two fetchers Glide's merged model loaders hand out (private classes there): built from a
 * File it reads the file into a ByteBuffer (ByteBufferFileLoader's fetcher), built from any other
 * model it returns the model itself (UnitModelLoader's fetcher). Both load from local data.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ModelFetcher implements DataFetcher {
    private final Object model;
    private final boolean readsFile;

    public ModelFetcher(Object model) {
        this.model = model;
        this.readsFile = false;
    }

    public ModelFetcher(File file) {
        this.model = file;
        this.readsFile = true;
    }

    @Override
    public void loadData(Priority priority, DataCallback callback) {
        if (!readsFile) {
            callback.onDataReady(model);
            return;
        }
        try {
            callback.onDataReady(ByteBufferUtil.fromFile((File) model));
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
    }

    /** Nothing is held open between loads, so there is nothing to release. */
    @Override
    public void cleanup() {
    }

    /** A load finishes within loadData, so there is nothing to cancel. */
    @Override
    public void cancel() {
    }

    @Override
    public Class getDataClass() {
        return readsFile ? ByteBuffer.class : model.getClass();
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
