/*
 * Routes conversions between media3 objects and Bundles, one map-to-table conversion and three
 * TransportRegistrar factory calls through one class, with the kind field choosing the branch.
 * Each instance serves one kind. apply, fromBundle and create each switch on kind and fall to
 * their default branch for any value they do not list, so the caller must pair each kind with the
 * method that expects it. The static helpers only build an exception message from their arguments
 * and throw, so calls to them never return normally.
 */
package unnamed;

import android.database.SQLException;
import android.os.Bundle;

import androidx.media3.common.Bundleable;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.database.DatabaseIOException;
import androidx.media3.exoplayer.source.TrackGroupArray;

import com.google.common.collect.TreeBasedTable;
import com.google.firebase.datatransport.TransportRegistrar;

import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;

public final class TypedBundleCreator implements Bundleable.Creator, Mapper, InstanceFactory {
    // Selects which conversion each method performs.
    public final int kind;

    /**
     * Any int is accepted without a range check, so an unlisted kind silently takes each method's
     * default branch.
     */
    public TypedBundleCreator(int i) {
        this.kind = i;
    }

    public static void throwNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void throwDatabaseIOException(SQLException ex) throws DatabaseIOException {
        throw new DatabaseIOException(ex);
    }

    /**
     * String concatenation turns each argument into text, with null becoming "null"; e.g. (1, "-",
     * 2) gives the message 1-2.
     */
    public static void throwIllegalArgument(Object first, Object second, Object third) {
        throw new IllegalArgumentException("" + first + second + third);
    }

    /**
     * The message is msg followed by the text of value.
     */
    public static void throwIOException(String msg, Object value) throws IOException {
        throw new IOException(new StringBuilder(msg).append(value).toString());
    }

    public static void throwIllegalArgumentFormatted(String
                                                             str ,
                                                     Object component2,
                                                     Object component3,
                                                     Object component4) {
        throw new IllegalArgumentException(new StringBuilder(str).append(component2).append(component3).append(component4).toString())                          ;
    }

    /**
     * The caller's builder is changed in place before the throw, so any text it already held leads
     * the message.
     */
    public static void appendAndThrowIllegalArgument(StringBuilder builder,
                                                     Object first, Object second) {
        builder.append(first);
        builder.append(second);
        throw new IllegalArgumentException(builder.toString());
    }

    @Override
    public Object apply(Object obj) {
        // Kinds 3, 8, 12 and 15 read a Bundle, kinds 7, 10 and 14 write one, and kind 6 passes a
        // TrackGroup to TrackGroupArray.a. Every other kind, including 0, expects a Map and goes
        // to TreeBasedTable.a, so a wrong pairing fails with ClassCastException.
        switch (this.kind) {
            case 3:
                return Format.fromBundle((Bundle) obj);
            case 6:
                return TrackGroupArray.a((TrackGroup) obj);
            case 7:
                return ((TrackGroup) obj).toBundle();
            case 8:
                return TrackGroup.fromBundle((Bundle) obj);
            case 10:
                return ((TrackSelectionOverride) obj).toBundle();
            case 12:
                return TrackSelectionOverride.fromBundle((Bundle) obj);
            case 14:
                return ((Tracks.Group) obj).toBundle();
            case 15:
                return Tracks.Group.fromBundle((Bundle) obj);
            default:
                return TreeBasedTable.a((Map) obj);
        }
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // Kinds 4 and 16 repeat conversions that apply also reaches with kinds 8 and 15; any kind
        // not listed here, such as 3, reads a VideoSize.
        switch (this.kind) {
            case 0:
                return Timeline.fromBundle(bundle);
            case 1:
                return Timeline.Period.fromBundle(bundle);
            case 2:
                return Timeline.Window.fromBundle(bundle);
            case 4:
                return TrackGroup.fromBundle(bundle);
            case 5:
                return TrackGroupArray.fromBundle(bundle);
            case 9:
                return TrackSelectionOverride.fromBundle(bundle);
            case 11:
                return TrackSelectionParameters.fromBundle(bundle);
            case 13:
                return Tracks.fromBundle(bundle);
            case 16:
                return Tracks.Group.fromBundle(bundle);
            default:
                return VideoSize.fromBundle(bundle);
        }
    }

    @Override
    public Object create(DependencyContainer container) {
        // Only 18 and 19 are told apart; every other kind calls TransportRegistrar.a with the
        // container.
        switch (this.kind) {
            case 18:
                return TransportRegistrar.c(container);
            case 19:
                return TransportRegistrar.b(container);
            default:
                return TransportRegistrar.a(container);
        }
    }
}
