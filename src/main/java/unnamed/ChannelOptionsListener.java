/*
 * Acts on a choice from a channel's options dialog. Index 0 opens a rename dialog, 1 reports the
 * channel as dead, and 2 deletes it from the shared AppData lists. Any other index does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Toast;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChannelOptionsListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final Channel channel;
    /**
     * Toasts use owner as their context, while the report, the deletion and the rename use
     * activity.
     */
    public final MainActivity owner;

    public ChannelOptionsListener(MainActivity activity, Channel channel, MainActivity owner) {
        this.activity = activity;
        this.channel = channel;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity2 = activity;
        Channel channel2 = channel;
        if (which != 0) {
            if (which == 1) {
                List<Channel> listOf = ActivityExtensions.asChannelList(channel2);
                RequestSigner.reportChannels(activity2, listOf, "User Reported Dead");
                Toast.makeText(owner, "Reported '" + channel2.getName() + "' to Admin!", 0).show();
            } else if (which == 2) {
                // The URL is added to the deleted set, and a copy of that set is saved on the
                // worker dispatcher. The channel is then removed from the full list and from every
                // category list, and the tabs are rebuilt.
                AppData.INSTANCE.getDeletedChannelUrls().add(channel2.getUrl());
                // The copy gives the background save its own list while the shared set can keep
                // changing.
                ArrayList<String> newList = new ArrayList<>(AppData.INSTANCE.getDeletedChannelUrls());
                CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(activity), DispatcherHolder.io, new LoadPendingAction(activity2, (ArrayList) newList, 4), 2);
                AppData.INSTANCE.getAllChannels().remove(channel2);

                Iterator it = AppData.INSTANCE.getCategoryMap().values().iterator();
                while (it.hasNext()) {
                    ((List) it.next()).remove(channel2);
                }
                PlaylistUtils.rebuildTabs(activity2);
                Toast.makeText(owner, "Channel Deleted", 0).show();
            }
        } else {
            // Rename is skipped once the activity is no longer alive, and any failure while
            // building the dialog is swallowed.
            if (!MainScreenSetup.isAlive(activity2)) return;
            try {
                EditText editText = new EditText(activity2);
                editText.setText(channel2.getName());
                // -1 is opaque white.
                editText.setTextColor(-1);
                editText.setHintTextColor(Color.parseColor("#64748B"));
                editText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                // The rename callback gets the editor and the channel, and reads the new name when
                // Save is pressed.
                MainScreenSetup.showDialog(activity2, "Edit Channel Name", null, editText, "Save", true, new ChannelRenameCallback(editText, channel2, activity2, activity2, 1), 2);
            } catch (Throwable th) {
            }
        }
    }
}
