/*
 * Runnable that carries a selector c, a listener in d and an argument in e, and on run hands the
 * argument to one of two static callbacks.
 */
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.exoplayer.source.MediaSource;

public final class c implements Runnable {
    public final int c;
    public final Object d;
    public final Object e;

    public c(int i, Object obj, Object obj2) {
        this.c = i;
        this.d = obj;
        this.e = obj2;
    }

    @Override
    public final void run() {
        int i = this.c;
        Object obj = this.e;
        Object obj2 = this.d;
        // 0 reports a media period id to AdPrepareListener.b; any other value reports an ad
        // playback state to ComponentListener.a.
        switch (i) {
            case 0:
                AdsMediaSource.AdPrepareListener.b((AdsMediaSource.AdPrepareListener) obj2, (MediaSource.MediaPeriodId) obj);
                return;
            default:
                AdsMediaSource.ComponentListener.a((AdsMediaSource.ComponentListener) obj2, (AdPlaybackState) obj);
                return;
        }
    }
}
