/*
 * A live map view whose values pass through transform.function on the way out, applied on every
 * read. get, remove, entry iteration and values transform; keys, size, containsKey and clear go
 * straight to the delegate. Nothing is cached here, so changes to the delegate show through at
 * once.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class TransformedMap extends BaseMap {
   public final Map delegate;
   public final CachedValue transform;

   public TransformedMap(Map map, CachedValue transform) {
      this.delegate = Objects.requireNonNull(map);
      this.transform = transform;
   }

   @Override
   public final Iterator entryIterator() {
      // Each entry is converted lazily as the iterator reaches it, through an EntryTransform built
      // from the same transform.
      return new TransformingIterator(this.delegate.entrySet().iterator(), new EntryTransform(22, this.transform), 0);
   }

   @Override
   public final void clear() {
      this.delegate.clear();
   }

   @Override
   public final boolean containsKey(Object key) {
      return this.delegate.containsKey(key);
   }

   @Override
   public final Object get(Object key) {
      Object value = this.delegate.get(key);
      Object result;
      // containsKey tells a key mapped to null (the transform still runs on null) from an absent
      // key (null comes back without calling the transform).
      if (value == null && !this.delegate.containsKey(key)) {
         result = null;
      } else {
         result = ((Function)this.transform.function).apply(value);
      }

      return result;
   }

   @Override
   public final Set keySet() {
      return this.delegate.keySet();
   }

   @Override
   public final Object remove(Object key) {
      Object result;
      // An absent key never reaches the transform; for a present key, the removed old value is
      // transformed before being returned.
      if (this.delegate.containsKey(key)) {
         result = ((Function)this.transform.function).apply(this.delegate.remove(key));
      } else {
         result = null;
      }

      return result;
   }

   @Override
   public final int size() {
      return this.delegate.size();
   }

   @Override
   public final Collection values() {
      return new ValuesView(this);
   }
}
