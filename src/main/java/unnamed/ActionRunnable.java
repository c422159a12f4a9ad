/*
 * Zero-argument actions of the main screen, picked by the id given at construction: 0 reads the
 * app version (the lazy value sent as app_version and in the User-Agent), 1 closes the app after
 * the exit confirmation, 3 signs out after the Sign Out confirmation, and 5 starts Smart Auto
 * Tune over a copy of the full channel list.
 */
package unnamed;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Dispatchers;

import androidx.lifecycle.LifecycleOwnerKt;

public final class ActionRunnable implements Function0<Object> {
    public final MainActivity activity;
    public final int id;

    public ActionRunnable(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 0:
                // The installed versionName; a missing package entry or name gives 1.0.0, the
                // same default the update check uses.
                try {
                    String versionName = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                    return versionName != null ? versionName : "1.0.0";
                } catch (Throwable e) {
                    return "1.0.0";
                }
            case 1:
                activity.finish();
                return Unit.INSTANCE;
            case 3:
                // Sign-out clears AppPrefs and opens the login screen, on the main thread.
                CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getMain(),
                        new MainActivityCoroutine(activity, null, 7), 2);
                return Unit.INSTANCE;
            case 5:
            default:
                // Auto-tune walks autoTuneQueue from autoTuneIndex 0 with the player muted, and
                // collects the tuned channels in autoTunedChannels; autoTuneNext's last step undoes
                // the flag and the volume and replaces the channel list with autoTunedChannels.
                activity.isAutoTuning = true;
                activity.autoTuneIndex = 0;
                activity.autoTuneQueue.clear();
                synchronized (AppData.INSTANCE.getAllChannels()) {
                    activity.autoTuneQueue.addAll(AppData.INSTANCE.getAllChannels());
                }
                activity.autoTunedChannels.clear();
                if (activity.hasExoPlayer()) {
                    activity.getExoPlayer().setVolume(0.0f);
                }
                PlaybackControllerBase.autoTuneNext(activity);
                return Unit.INSTANCE;
        }
    }
}
