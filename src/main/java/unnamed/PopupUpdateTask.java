/*
 * A Runnable with two unrelated jobs, chosen by mode, which is fixed by the constructor used. The
 * shared fields target, data, number and extra hold that constructor's arguments. Mode 0 refreshes
 * the channel popup inside a MainActivity's player view (number, name, category, logo), shows it,
 * and replaces the activity's numberResetJob with a newly launched job. Mode 1 makes one sync
 * attempt for a record: it syncs directly when a network is connected, otherwise it queues a
 * SyncTask, and it always runs the completion callback.
 */
package unnamed;

import android.content.Context;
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

public final class PopupUpdateTask implements Runnable {
   public final int mode;
   public final Object target;
   public final Object data;
   public final int number;
   public final Object extra;

   /**
    * categoryName may be null; run then derives the label itself.
    */
   public PopupUpdateTask(MainActivity mainActivity, int number, Channel ch, String categoryName) {
      this.mode = 0;
      this.target = mainActivity;
      this.number = number;
      this.data = ch;
      this.extra = categoryName;
   }

   /**
    * attemptCount is passed to sync or SyncTask as is, and goes up by one when a
    * SynchronizationException sends the record to retryLater.
    */
   public PopupUpdateTask(SyncSession syncSession, SyncRecord record, int attemptCount, Runnable completion) {
      this.mode = 1;
      this.target = syncSession;
      this.data = record;
      this.number = attemptCount;
      this.extra = completion;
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

            // 2 is Configuration.ORIENTATION_LANDSCAPE.
            boolean landscape = activity.getResources().getConfiguration().orientation == 2;

            View popup = activity.getPlayerView().findViewById(R.id.tvChannelPopup);
            if (popup == null) {
               return;
            }

            // On a portrait non-TV screen (neither flag nor configuration says landscape) the
            // popup is hidden with an animation instead of filled in.
            if (!activity.isTvMode && !activity.isLandscape && !landscape) {
               PlaybackController2.hideViewAnimated(activity, popup, true);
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
               category = PlaybackController2.getCategoryName(activity, channel);
               if (category == null) {
                  String playlistName = activity.playlistName;
                  category = playlistName.length() == 0 ? "Live TV" : playlistName;
               }
            }

            if (categoryView != null) {
               categoryView.setText(category);
            }

            // The app logo serves as both placeholder and error image, and loading uses
            // CACHEABLE_NONE_INSTANCE as its disk cache strategy.
            if (logoView != null) {
               ImageRequestManager requests = com.bumptech.glide.a.b(activity).b(activity);
               String logo = channel.getLogo();
               ((ImageRequestBuilder)((ImageRequestBuilder)((ImageRequestBuilder)new ImageRequestBuilder(requests.glide, requests, Drawable.class, requests.context)
                     .load(logo).placeholder(R.drawable.app_logo))
                     .error(R.drawable.app_logo)).diskCacheStrategy(DataSourceStrategy.CACHEABLE_NONE_INSTANCE)).into(logoView);
            }

            PlaybackController2.showViewAnimated(activity, popup);
            // Any previous job is cancelled before the new one is stored in numberResetJob, so
            // only the most recent popup's delayed update stays pending.
            CancellableJob previousJob = activity.numberResetJob;
            if (previousJob != null) {
               previousJob.cancel(null);
            }

            ActivityScope scope = ScopeProvider.scopeOf(activity);
            BackgroundDispatcher defaultDispatcher = DispatcherRegistry.DEFAULT;
            activity.numberResetJob = CoroutineLauncher.launch(scope, MainDispatcherHolder.dispatcher, new DelayedViewUpdate(1, null, popup, activity), 2);
         } catch (Throwable ignored) {
         }

         return;
      }
      default: {
         SyncSession session = (SyncSession)this.target;
         SyncRecord record = (SyncRecord)this.data;
         Runnable completion = (Runnable)this.extra;
         SyncQueue queue = (SyncQueue)session.queue;
         // The QueueTask for primaryQueue is enqueued before the network check, whichever branch
         // follows.
         try {
            SyncQueue primaryQueue = (SyncQueue)session.primaryQueue;
            queue.enqueue(new QueueTask(primaryQueue, 1));
            // "connectivity" is Context.CONNECTIVITY_SERVICE; a null NetworkInfo means no active
            // network.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager)((Context)session.context)
                  .getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
               session.sync(record, this.number);
               return;
            }

            // No network: schedule the work through the queue instead
            queue.enqueue(new SyncTask(this.number, 2, session, record));
         } catch (SynchronizationException e) {
            ((SyncHandler)session.syncer).retryLater(record, this.number + 1, false);
         } finally {
            // The completion callback runs on every path: direct sync, queued SyncTask, or a
            // SynchronizationException retried with attemptCount plus one (3 becomes 4). Other
            // exceptions still propagate after it runs.
            completion.run();
         }

         return;
      }
      }
   }
}
