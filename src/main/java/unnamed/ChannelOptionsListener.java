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
        MainActivity mainActivity = activity;
        Channel targetChannel = channel;
        if (which != 0) {
            if (which == 1) {
                List<Channel> reported = ActivityExtensions.asChannelList(targetChannel);
                RequestSigner.reportChannels(mainActivity, reported, "User Reported Dead");
                Toast.makeText(owner, "Reported '" + targetChannel.getName() + "' to Admin!", 0).show();
            } else if (which == 2) {
                // The URL is added to the deleted set, and a copy of that set is saved on the
                // worker dispatcher. The channel is then removed from the full list and from every
                // category list, and the tabs are rebuilt.
                AppData.INSTANCE.getDeletedChannelUrls().add(targetChannel.getUrl());
                // The copy gives the background save its own list while the shared set can keep
                // changing.
                ArrayList<String> deletedUrls = new ArrayList<>(AppData.INSTANCE.getDeletedChannelUrls());
                CoroutineLauncher.launch(ActivityExtensions.getLifecycleScope(activity), DispatcherHolder.io, new LoadPendingAction(mainActivity, (ArrayList) deletedUrls, 4), 2);
                AppData.INSTANCE.getAllChannels().remove(targetChannel);

                Iterator it = AppData.INSTANCE.getCategoryMap().values().iterator();
                while (it.hasNext()) {
                    ((List) it.next()).remove(targetChannel);
                }
                PlaylistUtils.rebuildTabs(mainActivity);
                Toast.makeText(owner, "Channel Deleted", 0).show();
            }
        } else {
            // Rename is skipped once the activity is no longer alive, and any failure while
            // building the dialog is swallowed.
            if (!MainScreenSetup.isAlive(mainActivity)) return;
            try {
                EditText nameInput = new EditText(mainActivity);
                nameInput.setText(targetChannel.getName());
                // -1 is opaque white.
                nameInput.setTextColor(-1);
                nameInput.setHintTextColor(Color.parseColor("#64748B"));
                nameInput.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#34D399")));
                // The rename callback gets the editor and the channel, and reads the new name when
                // Save is pressed.
                MainScreenSetup.showDialog(mainActivity, "Edit Channel Name", null, nameInput, "Save", true, new ChannelRenameCallback(nameInput, targetChannel, mainActivity, mainActivity, 1), 2);
            } catch (Throwable th) {
            }
        }
    }
}
