/*
 * A Runnable whose job is chosen by mode, which is fixed by the constructor used. The
 * shared fields target, data, number and extra hold that constructor's arguments. Mode 0 refreshes
 * the channel popup inside a MainActivity's player view (number, name, category, logo), shows it,
 * and replaces the activity's channelPopupHideJob with a newly launched job.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.util.Arrays;
import java.util.Locale;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import kotlinx.coroutines.Job;

public final class PopupUpdateTask implements Runnable {
   public final int mode;
   public final Object target;
   public final Object data;
   public final int number;
   public final Object extra;

   /**
    * categoryName may be null; run then derives the label itself.
    */
   public PopupUpdateTask(MainActivity mainActivity, int number, Channel channel, String categoryName) {
      this.mode = 0;
      this.target = mainActivity;
      this.number = number;
      this.data = channel;
      this.extra = categoryName;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0: {
         MainActivity activity = (MainActivity)this.target;
         Channel channel = (Channel)this.data;
         String category = (String)this.extra;
         // Any failure while updating the popup is silently ignored
         try {
            // The popup lives inside the player view, so a finishing or destroyed activity, or one
            // without a player view, ends the update early.
            if (activity.isFinishing()) {
               return;
            }

            if (activity.isDestroyed()) {
               return;
            }

            if (!activity.hasPlayerView()) {
               return;
            }

            boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            View popup = activity.getPlayerView().findViewById(R.id.tvChannelPopup);
            if (popup == null) {
               return;
            }

            // On a portrait non-TV screen (neither flag nor configuration says landscape) the
            // popup is hidden with an animation instead of filled in.
            if (!activity.isTvMode && !activity.isLandscape && !landscape) {
               PlaybackControllerBase.hideViewAnimated(activity, popup, true);
               return;
            }

            activity.reattachChannelPopup();
            TextView numberView = (TextView)popup.findViewById(R.id.tvPopupChannelNumber);
            TextView nameView = (TextView)popup.findViewById(R.id.tvPopupChannelName);
            TextView categoryView = (TextView)popup.findViewById(R.id.tvPopupCategory);
            ImageView logoView = (ImageView)popup.findViewById(R.id.tvPopupLogo);
            if (numberView != null) {
               // Numbers below 1 are clamped to 1, then padded to two digits: 7 gives "CH 07", 0
               // gives "CH 01", 123 gives "CH 123".
               Object[] args = new Object[]{this.number >= 1 ? this.number : 1};
               numberView.setText(String.format(Locale.US, "CH %02d", Arrays.copyOf(args, 1)));
            }

            if (nameView != null) {
               nameView.setText(channel.getName());
            }

            // Fallback order for the label: the constructor argument, then getCategoryName, then
            // the playlist name, then "Live TV" when that name is empty.
            if (category == null) {
               category = PlaybackControllerBase.getCategoryName(activity, channel);
               if (category == null) {
                  String playlistName = activity.playlistName;
                  category = playlistName.length() == 0 ? "Live TV" : playlistName;
               }
            }

            if (categoryView != null) {
               categoryView.setText(category);
            }

            // The app logo serves as both placeholder and error image, and loading uses
            // DiskCacheStrategy.ALL as its disk cache strategy.
            if (logoView != null) {
               String logo = channel.getLogo();
               Glide.with(activity)
                     .load(logo).placeholder(R.drawable.app_logo)
                     .error(R.drawable.app_logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoView);
            }

            PlaybackControllerBase.showViewAnimated(activity, popup);
            // Any previous job is cancelled before the new one is stored in channelPopupHideJob, so
            // only the most recent popup's delayed update stays pending.
            Job previousJob = activity.channelPopupHideJob;
            if (previousJob != null) {
               previousJob.cancel(null);
            }

            LifecycleScope scope = ActivityExtensions.getLifecycleScope(activity);
            activity.channelPopupHideJob = CoroutineLauncher.launch(scope, DispatcherHolder.main, new DelayedViewUpdate(1, null, popup, activity), 2);
         } catch (Throwable ignored) {
         }

         return;
      }
      }
   }
}
