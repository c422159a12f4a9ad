/*
 * A model loader factory whose kind is fixed at construction. Kind 0 accepts any model and builds
 * LoadData from an ObjectKey of the model and a ModelFetcher. Kind 1 casts models to File and does
 * the same with the file. Any other kind accepts nothing and builds null. DEFAULT_INSTANCE is a
 * shared kind 0.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public final class ByteOrFileModelLoaderFactory implements ModelLoader {
   public static final ByteOrFileModelLoaderFactory DEFAULT_INSTANCE = new ByteOrFileModelLoaderFactory(0);
   public final int kind;

   public ByteOrFileModelLoaderFactory(int type) {
      this.kind = type;
   }

   @Override
   public final boolean handles(Object model) {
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
   public final ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
      switch(this.kind) {
      case 0:
         return new ModelLoader.LoadData(new ObjectKey(model), new ModelFetcher(model));
      case 1:
         File file = (File)model;
         return new ModelLoader.LoadData(new ObjectKey(file), new ModelFetcher(file));
      default:
         return null;
      }
   }
}
