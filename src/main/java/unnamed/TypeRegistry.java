/*
 * Registers serializer singletons for seven classes in a HashMap and wraps copies of it, plus a
 * second map, in TypeSerializerMap.
 */
package unnamed;

import com.google.android.datatransport.runtime.ProtoEncoderDoNotUse;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.GlobalMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;

import java.util.HashMap;

public abstract class TypeRegistry {
    public static final TypeSerializerMap REGISTRY;

    static {
        HashMap objectEncoders = new HashMap();
        HashMap valueEncoders = new HashMap();
        // Each put is paired with a remove of the same class from the second map, so no class
        // appears in both.
        objectEncoders.put(TypeRegistry.class, TransportEncoders.forType(ProtoEncoderDoNotUse.class));
        valueEncoders.remove(TypeRegistry.class);
        objectEncoders.put(ClientMetrics.class, TransportEncoders.forType(ClientMetrics.class));
        valueEncoders.remove(ClientMetrics.class);
        objectEncoders.put(TimeWindow.class, TransportEncoders.forType(TimeWindow.class));
        valueEncoders.remove(TimeWindow.class);
        objectEncoders.put(LogSourceMetrics.class, TransportEncoders.forType(LogSourceMetrics.class));
        valueEncoders.remove(LogSourceMetrics.class);
        objectEncoders.put(LogEventDropped.class, TransportEncoders.forType(LogEventDropped.class));
        valueEncoders.remove(LogEventDropped.class);
        objectEncoders.put(GlobalMetrics.class, TransportEncoders.forType(GlobalMetrics.class));
        valueEncoders.remove(GlobalMetrics.class);
        objectEncoders.put(StorageMetrics.class, TransportEncoders.forType(StorageMetrics.class));
        valueEncoders.remove(StorageMetrics.class);
        // Both maps are copied into fresh HashMaps before being passed in.
        REGISTRY = new TypeSerializerMap(7, new HashMap(objectEncoders), new HashMap(valueEncoders));
    }
}
