/*
 * Keeps one SparseIntMap of items per instance and shares a static ModelFactory built with 1.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

public class ItemHolder extends ViewModel {
    public static final ModelFactory defaultPool = new ModelFactory(1);

    public final SparseIntMap items;

    @Override
    public final void onCleared() {
        SparseIntMap map = this.items;
        int size = map.size;
        Object[] slots = map.values;
        if (size >= 0) {
            for (int index = 0; index < size; index++) {
                slots[index] = null;
            }
            map.size = 0;
            return;
        }
        ErrorReporter.fail();
    }

    public ItemHolder() {
        this.items = new SparseIntMap();
    }
}
