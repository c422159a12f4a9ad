/*
 * The font callback of a TextMeasurer (material's TextDrawableHelper keeps it anonymous): when a
 * font arrives late, or cannot be had, the text is marked for measuring again and the host, if it
 * is still there, is told its text size changed.
 */
package unnamed;

import android.graphics.Typeface;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TextCallback extends TextAppearanceFontCallback {
    public final TextMeasurer measurer;

    public TextCallback(TextMeasurer measurer) {
        this.measurer = measurer;
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
        if (fontResolvedSynchronously) {
            return;
        }
        remeasure();
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        remeasure();
    }

    private void remeasure() {
        measurer.needsMeasure = true;
        TextDrawableHelper.TextDrawableDelegate host = (TextDrawableHelper.TextDrawableDelegate) measurer.owner.get();
        if (host != null) {
            host.onTextSizeChange();
        }
    }
}
