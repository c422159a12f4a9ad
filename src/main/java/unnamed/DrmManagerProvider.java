/*
 * Hands the media source factories one ClearKey session manager, built by
 * PlaybackControllerBase.buildMediaSource from the keys in the stream URL, for every media item.
 * selector 1 is the only one used.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

public final class DrmManagerProvider implements DrmSessionManagerProvider {
    public final DrmSessionManager manager;
    public final int selector;

    public DrmManagerProvider(DrmSessionManager manager, int selector) {
        this.manager = manager;
        this.selector = selector;
    }

    @Override
    public final DrmSessionManager get(MediaItem mediaItem) {
        return manager;
    }
}
