/*
 * Four shared instances, each applying a fixed rule to a Glide DataSource. accepts reports whether
 * data from that source qualifies: kinds 0 and 3 accept only REMOTE, kind 1 accepts nothing, and
 * kind 2 accepts anything that did not come from the data disk cache or the memory cache.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;

public final class DataSourceStrategy {
   public final int kind;
   public static final DataSourceStrategy CACHEABLE_NONE_INSTANCE = new DataSourceStrategy(0);
   public static final DataSourceStrategy ONLY_CACHE_INSTANCE = new DataSourceStrategy(1);
   public static final DataSourceStrategy NON_DISK_INSTANCE = new DataSourceStrategy(2);
   public static final DataSourceStrategy REMOTE_INSTANCE = new DataSourceStrategy(3);

   public DataSourceStrategy(int type) {
      this.kind = type;
   }

   public final boolean accepts(DataSource dataSource) {
      boolean accepted = false;
      switch(this.kind) {
      case 0:
         if (dataSource == DataSource.REMOTE) {
            accepted = true;
         }

         return accepted;
      case 1:
         return false;
      case 2:
         // For kind 2, LOCAL, REMOTE and RESOURCE_DISK_CACHE pass, while DATA_DISK_CACHE and
         // MEMORY_CACHE do not.
         if (dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE) {
            accepted = true;
         }

         return accepted;
      // Every kind outside 0 to 2, including 3, takes this REMOTE-only branch.
      default:
         accepted = false;
         if (dataSource == DataSource.REMOTE) {
            accepted = true;
         }

         return accepted;
      }
   }
}
