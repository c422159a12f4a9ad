/*
 * One click listener class serves many controls on the main activity, and the action code given at
 * construction picks what a click does. The actions are: closing the notice or image dialog,
 * toggling orientation, stepping channels with wraparound, play or pause, mute, resize mode,
 * showing stored announcements, refreshing or importing a playlist, opening the drawer, and
 * toggling search. All state it reads or flips lives on the activity, so the listener holds only
 * the code and the activity.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.example.chitraiptv.AppData;
import com.example.chitraiptv.Channel;
import com.example.chitraiptv.MainActivity;
import com.example.chitraiptv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ControlClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 16 each have a case; any other value falls to default and toggles the search
     * container.
     */
    public final int action;
    public final MainActivity activity;

    public ControlClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Codes 0 and 1 both close the notice dialog if one exists; a null dialog is ignored.
            case 0:
                AlertDialog noticeDialogForButton = this.activity.noticeDialog;
                if (noticeDialogForButton != null) {
                    noticeDialogForButton.dismiss();
                    return;
                }
                return;
            case 1:
                AlertDialog noticeDialogForIcon = this.activity.noticeDialog;
                if (noticeDialogForIcon != null) {
                    noticeDialogForIcon.dismiss();
                    return;
                }
                return;
            case 2:
                // Codes 2, 3 and 4 all close the image dialog if one exists.
                AlertDialog imageDialogForImage = this.activity.imageDialog;
                if (imageDialogForImage != null) {
                    imageDialogForImage.dismiss();
                    return;
                }
                return;
            case 3:
                AlertDialog imageDialogForButton = this.activity.imageDialog;
                if (imageDialogForButton != null) {
                    imageDialogForButton.dismiss();
                    return;
                }
                return;
            case 4:
                AlertDialog imageDialogForBackdrop = this.activity.imageDialog;
                if (imageDialogForBackdrop != null) {
                    imageDialogForBackdrop.dismiss();
                    return;
                }
                return;
            case 5:
                PlayerScreenHelper.toggleOrientation(this.activity);
                return;
            case 6:
                // An empty channel list returns early; otherwise the wrap below would produce -1.
                if (!AppData.INSTANCE.getCurrentTabList().isEmpty()) {
                    this.activity.getPlayerView().hideController();
                    MainActivity mainActivity = this.activity;
                    // Steps to the previous channel with wraparound. An index of 0 or less is
                    // replaced by the list size before the decrement, so it lands on the last
                    // channel. With 5 channels, index 0 gives 4 and index 3 gives 2.
                    int index = mainActivity.selectedChannelIndex;
                    if (index <= 0) {
                        index = AppData.INSTANCE.getCurrentTabList().size();
                    }
                    mainActivity.selectedChannelIndex = index - 1;
                    // getOrNull returns null for an index outside the list, and then no channel is
                    // selected.
                    Channel previousChannel = (Channel) ListUtils.getOrNull(this.activity.selectedChannelIndex, AppData.INSTANCE.getCurrentTabList());
                    if (previousChannel != null) {
                        PlaybackControllerBase.selectChannel(this.activity, previousChannel);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                if (!AppData.INSTANCE.getCurrentTabList().isEmpty()) {
                    this.activity.getPlayerView().hideController();
                    MainActivity mainActivity = this.activity;
                    // Steps to the next channel with wraparound: any index at or past the last
                    // position resets to 0. With 5 channels, index 3 becomes 4 and index 4 becomes
                    // 0.
                    mainActivity.selectedChannelIndex = mainActivity.selectedChannelIndex < AppData.INSTANCE.getCurrentTabList().size() - 1 ? this.activity.selectedChannelIndex + 1 : 0;
                    Channel nextChannel = (Channel) ListUtils.getOrNull(this.activity.selectedChannelIndex, AppData.INSTANCE.getCurrentTabList());
                    if (nextChannel != null) {
                        PlaybackControllerBase.selectChannel(this.activity, nextChannel);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                // Pauses when the player is playing, otherwise plays. Without a player nothing
                // happens.
                if (this.activity.hasExoPlayer() && this.activity.getExoPlayer().isPlaying()) {
                    this.activity.getExoPlayer().pause();
                } else if (this.activity.hasExoPlayer()) {
                    this.activity.getExoPlayer().play();
                }
                return;
            case 9:
                PlayerScreenHelper.toggleChannelOverlay(this.activity);
                return;
            case 10:
                PlayerScreenHelper.closeChannelOverlay(this.activity);
                return;
            case 11:
                // Here isMuted works as a mute flag. True sets the volume to 0 and shows
                // the silent icon; false sets the volume back to 1. The clicked view must be an
                // ImageButton for the icon swap.
                if (this.activity.hasExoPlayer()) {
                    MainActivity mainActivity = this.activity;
                    mainActivity.isMuted = !mainActivity.isMuted;
                    this.activity.getExoPlayer().setVolume(this.activity.isMuted ? 0.0f : 1.0f);
                    ((ImageButton) view).setImageResource(this.activity.isMuted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
                    return;
                }
                return;
            // isZoomed flips between resize mode 3, shown as "Zoom/Fill View", and mode 0,
            // shown as "Fit to Screen". The on-screen message always names the mode just chosen.
            case 12:
                MainActivity mainActivity = this.activity;
                mainActivity.isZoomed = !mainActivity.isZoomed;
                this.activity.getPlayerView().setResizeMode(this.activity.isZoomed ? 3 : 0);
                PlayerScreenHelper.showOsdMessage(this.activity, this.activity.isZoomed ? "Zoom/Fill View" : "Fit to Screen", false);
                return;
            // Shows announcements stored in the AppPrefs preferences. A non-empty JSON array under
            // MULTI_NOTICES becomes a scrolling list of cards in one dialog, headed by a warning
            // card when the package expires within four days. If that dialog is not shown,
            // NOTICE_TEXT is shown instead, and if that is empty too, a toast appears.
            case 13:
                MainActivity activity = this.activity;
                // Nothing is shown once MainScreenSetup.isAlive reports the activity gone.
                if (MainScreenSetup.isAlive(activity)) {
                    SharedPreferences prefs = activity.getSharedPreferences("AppPrefs", 0);
                    String savedNoticesJson = prefs.getString("MULTI_NOTICES", "[]");
                    // A null result is replaced by the same default, so later parsing and length
                    // checks never see null.
                    if (savedNoticesJson == null) savedNoticesJson = "[]";
                    String savedSingleNotice = prefs.getString("NOTICE_TEXT", "");
                    if (savedSingleNotice == null) savedSingleNotice = "";

                    float density = activity.getResources().getDisplayMetrics().density;

                    // Font load failures are swallowed. With a null font, titles fall back to bold
                    // and the content keeps the stock typeface.
                    Typeface bnFont = null;
                    try {
                        bnFont = ResourcesCompat.getFont(activity, R.font.noto_sans_bengali);
                    } catch (Throwable ignored) {
                    }

                    Typeface bnBoldFont = null;
                    try {
                        bnBoldFont = ResourcesCompat.getFont(activity, R.font.noto_sans_bengali_bold);
                    } catch (Throwable ignored) {
                    }

                    boolean hasMulti = false;
                    // Any failure while parsing the array or building views is printed and leaves
                    // hasMulti false, so the single-notice fallback still runs.
                    try {
                        JSONArray notices = new JSONArray(savedNoticesJson);
                        if (notices.length() > 0) {
                            ScrollView scrollView = new ScrollView(activity);
                            // The scroll height is 400 dp in pixels; density 2.0 gives 800 px.
                            int maxH = (int) (400 * density);
                            scrollView.setLayoutParams(new ViewGroup.LayoutParams(-1, maxH));

                            LinearLayout container = new LinearLayout(activity);
                            container.setOrientation(LinearLayout.VERTICAL);
                            container.setPadding(0, 10, 0, 10);

                            String pName = prefs.getString("PACKAGE_NAME", "");
                            if (pName == null) pName = "";
                            String eDateStr = prefs.getString("EXPIRY_DATE", "");
                            if (eDateStr == null) eDateStr = "";

                            Date expiryDate = null;
                            try {
                                // A blank date or "Lifetime" leaves expiryDate null, so no expiry
                                // warning is built for it.
                                if (!StringHelper.isBlank(eDateStr) && !eDateStr.equalsIgnoreCase("Lifetime")) {
                                    // Tries the date-time pattern first and the date-only pattern
                                    // if that yields null. Parse errors land in the catch and
                                    // leave expiryDate null.
                                    expiryDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(eDateStr);
                                    if (expiryDate == null) {
                                        expiryDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(eDateStr);
                                    }
                                }
                            } catch (Throwable ignored) {
                            }

                            boolean nearExpiry = false;
                            int daysLeft = 999;
                            if (expiryDate != null) {
                                // Whole days left, found by truncating division after subtracting
                                // 1 ms. An expiry exactly 2 days ahead gives 1, and 86399999 ms
                                // ahead gives 0. Truncation toward zero also gives 0 for an expiry
                                // less than a day past.
                                long diff = expiryDate.getTime() - System.currentTimeMillis() - 1L;
                                daysLeft = (int) (diff / 86400000L);

                                // The warning covers 0 to 3 days left. daysLeft stays 999 when
                                // there is no date, which never qualifies.
                                if (daysLeft >= 0 && daysLeft < 4) {
                                    nearExpiry = true;
                                }
                            }

                            if (nearExpiry) {
                                String timeWarn;
                                // 0 reads "today", 1 reads "tomorrow", and 2 or 3 read "in N
                                // days".
                                if (daysLeft == 0) timeWarn = "today";
                                else if (daysLeft == 1) timeWarn = "tomorrow";
                                else timeWarn = "in " + daysLeft + " days";

                                String formattedDate = eDateStr;
                                try {
                                    // Reformats the expiry date for display, keeping the raw
                                    // stored string if formatting throws.
                                    formattedDate = new SimpleDateFormat("dd MMM, yyyy", Locale.US).format(expiryDate);
                                } catch (Throwable ignored) {
                                }

                                LinearLayout warnCard = new LinearLayout(activity);
                                warnCard.setOrientation(LinearLayout.VERTICAL);
                                warnCard.setBackgroundResource(R.drawable.bg_glass_card);
                                warnCard.setPadding(30, 30, 30, 30);
                                LinearLayout.LayoutParams warnParams = new LinearLayout.LayoutParams(-1, -2);
                                warnParams.bottomMargin = 25;
                                warnCard.setLayoutParams(warnParams);
                                warnCard.setFocusable(true);
                                // The warning card passes 0 to FocusHighlighter; notice cards pass
                                // 1.
                                warnCard.setOnFocusChangeListener(new FocusHighlighter(warnCard, 0));

                                TextView warnTitle = new TextView(activity);
                                warnTitle.setText("\u26A0\uFE0F Package Expiring Soon");
                                warnTitle.setTextColor(Color.parseColor("#EF4444"));
                                warnTitle.setTextSize(16);
                                warnTitle.setTypeface(null, Typeface.BOLD);

                                TextView warnDesc = new TextView(activity);
                                warnDesc.setText("Your " + pName + " package expires " + timeWarn + " (" + formattedDate + "). Please renew to keep watching.");
                                warnDesc.setTextColor(Color.parseColor("#E2E8F0"));
                                warnDesc.setTextSize(14);
                                warnDesc.setPadding(0, 15, 0, 0);

                                warnCard.addView(warnTitle);
                                warnCard.addView(warnDesc);
                                container.addView(warnCard);
                            }

                            // One card per array element. A missing title, description or date
                            // defaults to empty, and a missing type defaults to "info".
                            for (int i = 0; i < notices.length(); i++) {
                                JSONObject notice = notices.getJSONObject(i);
                                String title = notice.optString("title", "");
                                String content = notice.optString("description", "");
                                String type = notice.optString("notice_type", "info");

                                // Starts from the default colour and switches for "warning" or
                                // "alert" types as matched by RequestSigner.areEqual; the colour
                                // applies only to the title.
                                int mainColor = Color.parseColor("#3B82F6");
                                if (RequestSigner.areEqual(type, "warning")) {
                                    mainColor = Color.parseColor("#F59E0B");
                                } else if (RequestSigner.areEqual(type, "alert")) {
                                    mainColor = Color.parseColor("#EF4444");
                                }

                                LinearLayout card = new LinearLayout(activity);
                                card.setOrientation(LinearLayout.VERTICAL);
                                card.setBackgroundResource(R.drawable.bg_glass_card);
                                card.setPadding(30, 30, 30, 30);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                                params.bottomMargin = 25;
                                card.setLayoutParams(params);
                                card.setFocusable(true);
                                card.setOnFocusChangeListener(new FocusHighlighter(card, 1));

                                TextView cardTitle = new TextView(activity);
                                cardTitle.setText(title);
                                cardTitle.setTextColor(mainColor);
                                cardTitle.setTextSize(16);
                                if (bnBoldFont != null) {
                                    cardTitle.setTypeface(bnBoldFont);
                                } else {
                                    cardTitle.setTypeface(null, Typeface.BOLD);
                                }

                                String rawDate = notice.optString("date", "");
                                String noticeDate = StringHelper.trim(rawDate).toString();

                                TextView dateText = new TextView(activity);
                                dateText.setText(noticeDate);
                                dateText.setTextColor(Color.parseColor("#94A3B8"));
                                dateText.setTextSize(12);
                                dateText.setPadding(0, 6, 0, 0);
                                // The date line is GONE (8) when the cleaned date is empty and
                                // VISIBLE (0) otherwise.
                                dateText.setVisibility(noticeDate.length() == 0 ? 8 : 0);

                                TextView cardContent = new TextView(activity);
                                // The description is rendered as HTML, mode 0 being
                                // Html.FROM_HTML_MODE_LEGACY.
                                cardContent.setText(Html.fromHtml(content, 0));
                                cardContent.setTextColor(Color.parseColor("#E2E8F0"));
                                cardContent.setTextSize(14);
                                if (bnFont != null) {
                                    cardContent.setTypeface(bnFont);
                                }
                                cardContent.setPadding(0, 15, 0, 0);

                                // Links become clickable only when the raw description contains
                                // "<a href" as tested by StringHelper.contains.
                                if (StringHelper.contains(content, "<a href", true)) {
                                    cardContent.setMovementMethod(LinkMovementMethod.getInstance());
                                }

                                card.addView(cardTitle);
                                card.addView(dateText);
                                card.addView(cardContent);
                                container.addView(card);
                            }
                            scrollView.addView(container);

                            // Reached only for a non-empty array. Setting hasMulti then skips both
                            // fallbacks below.
                            MainScreenSetup.showDialog(activity, "Announcements", null, scrollView, "Got it", false, new NoOpDialogAction(2));
                            hasMulti = true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // The single notice is also rendered as HTML and is used only when the list
                    // dialog was not shown.
                    if (!hasMulti && savedSingleNotice != null && savedSingleNotice.length() > 0) {
                        MainScreenSetup.showDialog(activity, "Notice", Html.fromHtml(savedSingleNotice, 0), null, "OK", false, new NoOpDialogAction(2));
                        return;
                    }
                    if (!hasMulti) {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(activity, "No new notices.", 0).show();
                        return;
                    }
                    return;
                }
                return;
            case 14:
                PlaylistUtils.refreshPlaylist(this.activity);
                return;
            // Opens the system picker for any openable file through the activity's launcher, then
            // closes the info dialog if one exists. An unset launcher goes to
            // RequestSigner.throwUninitialized, and the throw null ends the case even if that call
            // returns.
            case 15:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.addCategory("android.intent.category.OPENABLE");
                ActivityResultLauncher launcher = this.activity.filePickerLauncher;
                if (launcher != null) {
                    launcher.launch(intent);
                } else {
                    RequestSigner.throwUninitialized("filePickerLauncher");
                    throw null;
                }
                AlertDialog infoDialog = this.activity.infoDialog;
                if (infoDialog != null) {
                    infoDialog.dismiss();
                }
                return;
            // Opens the drawer only when the activity has one.
            case 16:
                if (this.activity.hasDrawerLayout()) {
                    this.activity.getDrawerLayout().open();
                    return;
                }
                return;
            default:
                // Toggles the search container between VISIBLE (0) and GONE (8), and only when the
                // activity has a search view.
                if (this.activity.hasSearchView()) {
                    this.activity.getSearchContainer().setVisibility(this.activity.getSearchContainer().getVisibility() == 0 ? 8 : 0);
                    return;
                }
                return;
        }
    }
}
