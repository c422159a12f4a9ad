/*
 * Holds the state an alert dialog needs before its views are built: layout resource ids read from
 * the alertDialogStyle theme attribute, title, icon, list data, and the text and click Message for
 * each of the three buttons. The constructor must run first, because it creates the ButtonHandler
 * that setButton uses to turn listeners into Messages. The static helpers scan a view tree for
 * text editors and choose between an explicit container and a fallback or ViewStub.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.example.chitraiptv.R;

import java.lang.ref.WeakReference;

/**
 * Button slots are keyed by the ids -1, -2 and -3, which setButton maps to positive, negative and
 * neutral. The view fields start null until the dialog's layout is bound.
 */
public final class AlertDialogController {
    public final Window window;
    public final int layoutResId;
    public final boolean showTitle;
    public final int listLayoutResId;
    public final AlertDialog dialogInterface;
    public final int singleChoiceLayoutResId;
    public final int listItemLayoutResId;
    /**
     * Holds only a WeakReference to the dialog, so Messages queued for button clicks do not keep
     * the dialog alive.
     */
    public final ButtonHandler buttonHandlerRef;
    public final UiHandler buttonHandler;
    public final Context context;
    public CharSequence title;
    public RecycleListView listView;
    public NestedScrollView nestedScrollView;
    public Drawable icon;
    public View customTitleView;
    public ListAdapter adapter;
    /**
     * Starts at -1 in the constructor, which means no item is checked yet.
     */
    public int checkedItem;
    public View customPanel;
    public Button positiveButton;
    public CharSequence positiveButtonText;
    public Message positiveButtonMessage;
    public Button negativeButton;
    public CharSequence negativeButtonText;
    public Message negativeButtonMessage;
    public Button neutralButton;
    public CharSequence neutralButtonText;
    public Message neutralButtonMessage;
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;

    /**
     * Searches depth-first and stops at the first view that reports it is a text editor. For
     * example, a LinearLayout holding an EditText returns true. A plain View that is not a
     * ViewGroup only checks itself.
     */
    public static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        // Children are visited from the last index down to 0. Only the result matters, so the
        // order does not change the answer.
        while (childCount > 0) {
            childCount--;
            if (containsTextEditor(viewGroup.getChildAt(childCount))) return true;
        }
        return false;
    }

    /**
     * Prefers the first view. Example: with (null, stub) the stub is inflated and its result
     * returned; with (panel, stub) the stub is detached from its parent and panel is returned, so
     * the unused fallback never stays in the layout. Both cases cast to ViewGroup, so a non-group
     * view throws ClassCastException.
     */
    public static ViewGroup replaceViewGroup(View panel, View fallback) {
        if (panel == null) {
            return (ViewGroup) (fallback instanceof ViewStub ? ((ViewStub) fallback).inflate() : fallback);
        }
        if (fallback != null) {
            ViewParent parent = fallback.getParent();
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(fallback);
        }
        return (ViewGroup) (panel instanceof ViewStub ? ((ViewStub) panel).inflate() : panel);
    }

    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        Message message = null;
        // No Message is created for a null listener, so the button keeps its text but sends
        // nothing when clicked.
        if (listener != null) message = this.buttonHandlerRef.obtainMessage(whichButton, listener);
        // Example: setButton(-2, "Cancel", l) stores the text and Message in the negative fields.
        // Any id other than -1, -2 or -3 is logged and leaves every field unchanged.
        if (whichButton != -3) {
            if (whichButton != -2) {
                if (whichButton != -1) {
                    Logger.e("Button does not exist");
                    return;
                }
                this.positiveButtonText = text;
                this.positiveButtonMessage = message;
                return;
            }
            this.negativeButtonText = text;
            this.negativeButtonMessage = message;
            return;
        }
        this.neutralButtonText = text;
        this.neutralButtonMessage = message;
    }

    public AlertDialogController(Context context, AlertDialog dialogInterface, Window window) {
        this.finished = false;
        this.checkedItem = -1;
        this.buttonHandler = new UiHandler(1, this);
        this.context = context;
        this.dialogInterface = dialogInterface;
        this.window = window;
        ButtonHandler handler = new ButtonHandler();
        handler.dialog = new WeakReference(dialogInterface);
        this.buttonHandlerRef = handler;
        // Resource ids are read by styleable index from AlertDialogStyleable.e, and 0 is the
        // default when the theme leaves an attribute unset. Some values are read but not stored.
        TypedArray array = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        this.layoutResId = array.getResourceId(0, 0);
        array.getResourceId(2, 0);
        this.listLayoutResId = array.getResourceId(4, 0);
        array.getResourceId(5, 0);
        this.singleChoiceLayoutResId = array.getResourceId(7, 0);
        this.listItemLayoutResId = array.getResourceId(3, 0);
        // The title is shown unless the theme sets index 6 to false.
        this.showTitle = array.getBoolean(6, true);
        array.getDimensionPixelSize(1, 0);
        // The TypedArray is recycled only after the last read. Any read after this line would
        // fail.
        array.recycle();
        // This call comes last, once every field above is set.
        dialogInterface.getDelegate().requestWindowFeature(1);
    }
    public boolean finished;
}
