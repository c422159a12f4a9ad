/*
 * Registers serializer singletons for seven classes in a HashMap and wraps copies of it, plus a
 * second map, in TypeSerializerMap.
 */
package unnamed;

import java.util.HashMap;

public abstract class TypeRegistry {
    public static final TypeSerializerMap REGISTRY;

    static {
        HashMap typeRegistry = new HashMap();
        HashMap lockMap = new HashMap();
        // Each put is paired with a remove of the same class from the second map, so no class
        // appears in both.
        typeRegistry.put(TypeRegistry.class, sb.a);
        lockMap.remove(TypeRegistry.class);
        typeRegistry.put(tj.class, lb.a);
        lockMap.remove(tj.class);
        typeRegistry.put(hp1.class, ub.a);
        lockMap.remove(hp1.class);
        typeRegistry.put(uq0.class, ob.a);
        lockMap.remove(uq0.class);
        typeRegistry.put(sq0.class, nb.a);
        lockMap.remove(sq0.class);
        typeRegistry.put(mc0.class, mb.a);
        lockMap.remove(mc0.class);
        typeRegistry.put(em1.class, tb.a);
        lockMap.remove(em1.class);
        // Both maps are copied into fresh HashMaps before being passed in.
        REGISTRY = new TypeSerializerMap(7, new HashMap(typeRegistry), new HashMap(lockMap));
    }
}
