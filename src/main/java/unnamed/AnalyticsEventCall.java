/*
 * Packages an event time and a playback error so a ListenerSet can deliver the same captured
 * values to each AnalyticsListener. The eventType chosen at construction picks which static
 * DefaultAnalyticsCollector helper invoke calls for every listener.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventCall implements ListenerSet.Event {
   public final int eventType;
   public final AnalyticsListener.EventTime eventTime;
   public final PlaybackException error;

   public AnalyticsEventCall(AnalyticsListener.EventTime eventTime, PlaybackException error, int event) {
      this.eventType = event;
      this.eventTime = eventTime;
      this.error = error;
   }

   @Override
   public final void invoke(Object listener) {
      // Only 0 selects i; every other value, not just 1, falls through to k0.
      switch(this.eventType) {
      case 0:
         DefaultAnalyticsCollector.i(this.eventTime, this.error, (AnalyticsListener)listener);
         break;
      default:
         DefaultAnalyticsCollector.k0(this.eventTime, this.error, (AnalyticsListener)listener);
      }

   }
}
