/*
 * A model loader factory whose kind is fixed at construction. Kind 0 accepts any model and builds
 * a gz0 from ModelFetcher and ModelKey(1, model). Kind 1 casts models to File and uses ModelKey(0,
 * file). Any other kind accepts nothing and builds null. DEFAULT_INSTANCE is a shared kind 0.
 */
package unnamed;

import java.io.File;

public final class ByteOrFileModelLoaderFactory implements hz0 {
   public static final ByteOrFileModelLoaderFactory DEFAULT_INSTANCE = new ByteOrFileModelLoaderFactory(0);
   public final int kind;

   public ByteOrFileModelLoaderFactory(int type) {
      this.kind = type;
   }

   @Override
   public final boolean a(Object model) {
      switch(this.kind) {
      case 0:
         return true;
      case 1:
         // The cast makes a non-File model fail with ClassCastException rather than return false.
         File file = (File)model;
         return true;
      default:
         return false;
      }
   }

   @Override
   public final gz0 b(Object model, int width, int height, u41 options) {
      switch(this.kind) {
      case 0:
         return new gz0(new ModelFetcher(model), new ModelKey(1, model));
      case 1:
         File file = (File)model;
         return new gz0(new ModelFetcher(file), new ModelKey(0, file));
      default:
         return null;
      }
   }
}
