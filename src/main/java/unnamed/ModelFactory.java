/*
 * A ViewModelProvider.Factory whose kind is fixed at construction; kind 1 (the one ItemHolder
 * shares) is androidx.loader's LoaderViewModel factory: it makes a new ItemHolder.
 */
package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ModelFactory implements ViewModelProvider.Factory {
    public final int kind;

    public ModelFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return modelClass.cast(new ItemHolder());
    }
}
