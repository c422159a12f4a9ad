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
        HashMap typeRegistry = new HashMap();
        HashMap lockMap = new HashMap();
        // Each put is paired with a remove of the same class from the second map, so no class
        // appears in both.
        typeRegistry.put(TypeRegistry.class, TransportEncoders.forType(ProtoEncoderDoNotUse.class));
        lockMap.remove(TypeRegistry.class);
        typeRegistry.put(ClientMetrics.class, TransportEncoders.forType(ClientMetrics.class));
        lockMap.remove(ClientMetrics.class);
        typeRegistry.put(TimeWindow.class, TransportEncoders.forType(TimeWindow.class));
        lockMap.remove(TimeWindow.class);
        typeRegistry.put(LogSourceMetrics.class, TransportEncoders.forType(LogSourceMetrics.class));
        lockMap.remove(LogSourceMetrics.class);
        typeRegistry.put(LogEventDropped.class, TransportEncoders.forType(LogEventDropped.class));
        lockMap.remove(LogEventDropped.class);
        typeRegistry.put(GlobalMetrics.class, TransportEncoders.forType(GlobalMetrics.class));
        lockMap.remove(GlobalMetrics.class);
        typeRegistry.put(StorageMetrics.class, TransportEncoders.forType(StorageMetrics.class));
        lockMap.remove(StorageMetrics.class);
        // Both maps are copied into fresh HashMaps before being passed in.
        REGISTRY = new TypeSerializerMap(7, new HashMap(typeRegistry), new HashMap(lockMap));
    }
}
