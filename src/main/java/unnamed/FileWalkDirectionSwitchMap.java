/*
 * Builds a lookup from each FileWalkDirection ordinal to a fixed case number (TOP_DOWN to 1,
 * BOTTOM_UP to 2) so a switch can branch on the enum. Ordinals it never sets stay 0.
 */
package unnamed;

import kotlin.io.FileWalkDirection;

public abstract class FileWalkDirectionSwitchMap {
    // Maps each FileWalkDirection ordinal to its switch case number.
    public static final int[] $SwitchMap$kotlin$io$FileWalkDirection;

    static {
        int[] ordinals = new int[FileWalkDirection.values().length];
        // Each assignment catches NoSuchFieldError, so a missing enum constant leaves its slot at
        // 0 and does not stop class loading.
        try {
            ordinals[FileWalkDirection.TOP_DOWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[FileWalkDirection.BOTTOM_UP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$kotlin$io$FileWalkDirection = ordinals;
    }

    public FileWalkDirectionSwitchMap() {}
}
