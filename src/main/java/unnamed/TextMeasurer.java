/*
 * Measures a string with an anti-aliased TextPaint and caches its width and its height, which is
 * taken as the absolute font ascent; it then clears needsMeasure. The host is held only through a
 * WeakReference.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextPaint;

import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;

import java.lang.ref.WeakReference;

public final class TextMeasurer {

	public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public final TextCallback refresher = new TextCallback(this);

	public boolean needsMeasure = true;

	public float textWidth;
	public float textHeight;

	public TextAppearance style;

	public WeakReference owner = new WeakReference(null);

	public TextMeasurer(final TextDrawableHelper.TextDrawableDelegate host) {
		owner = new WeakReference(host);
	}

	public final void measure(final String text) {
		// Null text measures as zero width and zero height. The height leaves out the font's
		// descent.
		textWidth = text == null
			? 0F
			: paint.measureText((CharSequence) text, 0, text.length());
		textHeight = text != null
			? Math.abs(
				paint.getFontMetrics().ascent
			)
			: 0F;
		needsMeasure = false;
	}
}
