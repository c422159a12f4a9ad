/*
 * Startup and screen glue of the main screen. setupNavigation builds the drawer menu and wires the
 * header buttons and the search box; loadChannels creates the channel lists, restores what the
 * app saved in AppPrefs and shows the cached channels; showLogin hands over to the login screen.
 * It also holds what the screens share: the liveness check, the one dialog builder all dialogs
 * use, the notice bar, the drawer header texts, recent channels and the event-server picker.
 */
package unnamed

import android.content.Intent
import android.content.SharedPreferences
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.chitraiptv.AppData.INSTANCE as AppData
import com.example.chitraiptv.Channel
import com.example.chitraiptv.DynamicServer
import com.example.chitraiptv.LoginActivity
import com.example.chitraiptv.MainActivity
import com.example.chitraiptv.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray

object MainScreenSetup {
    /** The one Gson instance the saved lists are written and read with. */
    @JvmField
    val gson = Gson()

    /** Recent channels kept, newest first. */
    private const val MAX_RECENT_CHANNELS = 20

    /** UI work is only done while the activity is neither finishing nor destroyed. */
    @JvmStatic
    fun isAlive(activity: MainActivity): Boolean = !activity.isFinishing && !activity.isDestroyed

    /**
     * Shows or hides the notice bar, or the bare text when there is no bar. The text scrolls only
     * while it is selected.
     */
    @JvmStatic
    fun setNoticeState(bar: View?, text: TextView?, visible: Boolean) {
        (bar ?: text)?.visibility = if (visible) View.VISIBLE else View.GONE
        text?.isSelected = visible
    }

    /**
     * The app's dialog: a title, an optional message and view, the positive button and, with
     * showCancel, a Cancel button. The positive button runs action and closes the dialog unless
     * action returns false (an empty report or name), so the user can correct the input. Links in
     * a formatted message can be clicked.
     */
    @JvmStatic
    fun showDialog(activity: MainActivity, title: String, message: CharSequence?, view: View?, positive: String, showCancel: Boolean, action: () -> Any?) {
        if (!isAlive(activity)) return
        val builder = AlertDialog.Builder(activity).setTitle(title).setPositiveButton(positive, null)
        if (message != null) builder.setMessage(message)
        if (view != null) builder.setView(view)
        if (showCancel) builder.setNegativeButton("Cancel", null)
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (action() != false) dialog.dismiss()
        }
        if (message is Spanned) {
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * showDialog with the mask of Kotlin's default arguments, counted from title: 2 leaves out
     * the message, 4 the view, 8 gives an "OK" button and 16 shows Cancel (the confirmations).
     */
    @JvmStatic
    fun showDialog(activity: MainActivity, title: String, message: CharSequence?, view: View?, positive: String, showCancel: Boolean, action: () -> Any?, mask: Int) {
        showDialog(
            activity, title,
            if ((mask and 2) != 0) null else message,
            if ((mask and 4) != 0) null else view,
            if ((mask and 8) != 0) "OK" else positive,
            (mask and 16) != 0 || showCancel,
            action
        )
    }

    /**
     * Builds the drawer menu (NavigationMenuHandler acts on the item ids), wires the header
     * buttons to ControlClickListener (16 drawer, 13 announcements, 14 refresh, any higher code
     * toggles the search box) and searches the current tab as the user types. Runs after
     * initPlayer, which has read the Data Saver state the menu shows.
     */
    @JvmStatic
    fun setupNavigation(activity: MainActivity) {
        val menu = activity.getNavView().menu
        val items = listOf(
            1 to "Smart Auto Tune",
            2 to "Data Saver (" + (if (activity.dataSaverEnabled) "ON" else "OFF") + ")",
            3 to "Refresh Playlist",
            4 to "Server Switch",
            14 to "Default TV Option (" + (if (activity.defaultTvOptionEnabled) "ON" else "OFF") + ")",
            5 to "Clear Cache",
            6 to "Clear User Data",
            16 to "Renew Subscription",
            11 to "Check for Update",
            13 to "TV Remote Guide",
            15 to "Report Bug / Issue",
            7 to "Developer Info",
            8 to "Sign Out",
            9 to "Exit"
        )
        for ((id, title) in items) menu.add(Menu.NONE, id, Menu.NONE, title)
        activity.getNavView().setNavigationItemSelectedListener(NavigationMenuHandler(activity.getNavView(), activity))

        val buttons = listOf(R.id.btnMenu to 16, R.id.btnNotices to 13, R.id.btnRefresh to 14, R.id.searchIconBtn to 17)
        for ((viewId, action) in buttons) {
            activity.findViewById<View>(viewId)?.setOnClickListener(ControlClickListener(activity, action))
        }

        activity.searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            var searchJob: Job? = null

            override fun onQueryTextSubmit(query: String?): Boolean = onQueryTextChange(query)

            override fun onQueryTextChange(newText: String?): Boolean {
                searchJob?.cancel()
                searchJob = activity.lifecycleScope.launch(Dispatchers.Default) { ChannelLoader(activity, newText, 3).invoke() }
                return true
            }
        })
        refreshHeader(activity)
        updateAppInfoText(activity)
    }

    /**
     * Startup with a signed-in user: attaches the channel grid and the player's channel list,
     * restores the saved favourites, recents, custom playlists, edited names, deleted, dead and
     * online URLs, auto-tuned picks and resume positions, then shows the channels cached at the
     * last run (or loads the current playlist when there are none) before the sync answers.
     */
    @JvmStatic
    fun loadChannels(activity: MainActivity) {
        val grid = ChannelListAdapter(activity, AppData.currentTabList)
        activity.adapter = grid
        activity.getRecyclerView().adapter = grid
        val overlay = ChannelListAdapter(activity, AppData.currentTabList)
        activity.overlayAdapter = overlay
        activity.getPlayerView().findViewById<RecyclerView>(R.id.overlayRecyclerView)?.let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = overlay
        }

        val prefs = activity.getSharedPreferences("AppPrefs", 0)
        readSaved<List<Channel>>(prefs, "FAVORITE_CHANNELS")?.let {
            AppData.favoriteChannels.clear()
            AppData.favoriteChannels.addAll(it)
        }
        readSaved<List<Channel>>(prefs, "RECENT_CHANNELS")?.let {
            AppData.recentChannels.clear()
            AppData.recentChannels.addAll(it)
        }
        readSaved<Map<String, String>>(prefs, "CUSTOM_PLAYLISTS")?.let { AppData.customPlaylists.putAll(it) }
        readSaved<Map<String, String>>(prefs, "EDITED_NAMES")?.let { AppData.editedChannelNames.putAll(it) }
        readSaved<List<String>>(prefs, "DELETED_URLS")?.let { AppData.deletedChannelUrls.addAll(it) }
        readSaved<List<String>>(prefs, "ONLINE_CHANNELS")?.let { AppData.onlineChannelUrls.addAll(it) }
        readSaved<List<String>>(prefs, "DEAD_CHANNELS")?.let { activity.deadUrls.addAll(it) }
        readSaved<Map<String, String>>(prefs, "AUTO_TUNED_CHANNEL_MAP")?.let { activity.autoTunedUrls.putAll(it) }
        readSaved<Map<String, Long>>(prefs, "VOD_RESUME_MAP")?.let { activity.resumePositions.putAll(it) }

        val cachedCategories = prefs.getString("CACHED_CATEGORY_MAP", null)
        if (!cachedCategories.isNullOrBlank()) {
            activity.lifecycleScope.launch(Dispatchers.IO) { ChannelLoader(activity, cachedCategories, 2).invoke() }
        } else {
            PlaylistUtils.loadPlaylist(activity, activity.playlistUrl)
        }
    }

    /** A saved JSON value, or null when it is missing or unreadable. */
    private inline fun <reified T> readSaved(prefs: SharedPreferences, key: String): T? = try {
        prefs.getString(key, null)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }
    } catch (e: Throwable) {
        null
    }

    /**
     * Opens the login screen with this screen's extras and closes this one. IS_LOGGED_IN is
     * cleared first, or the login screen would forward straight back here.
     */
    @JvmStatic
    fun showLogin(activity: MainActivity) {
        activity.getSharedPreferences("AppPrefs", 0).edit().putBoolean("IS_LOGGED_IN", false).apply()
        val intent = Intent(activity, LoginActivity::class.java)
        activity.intent?.extras?.let { intent.putExtras(it) }
        activity.startActivity(intent)
        activity.finish()
    }

    /** After a successful re-registration: the channel lists (when not there yet) and a sync. */
    @JvmStatic
    fun restoreState(activity: MainActivity) {
        if (!activity.hasAdapter()) loadChannels(activity)
        activity.syncPlaylist()
    }

    /**
     * A view of the drawer header, looked up in the NavigationView's header view: until the drawer
     * has been laid out, the activity does not find it.
     */
    private fun headerText(activity: MainActivity, id: Int): TextView? = activity.navView?.getHeaderView(0)?.findViewById(id)

    /** The drawer header's title: the server whose playlist is loaded. */
    @JvmStatic
    fun refreshHeader(activity: MainActivity) {
        if (!isAlive(activity)) return
        headerText(activity, R.id.navHeaderTitle)?.text = "Server: " + activity.playlistName
    }

    /** The drawer header's account lines: package and expiry saved by the last sync, mobile, version. */
    @JvmStatic
    fun updateAppInfoText(activity: MainActivity) {
        if (!isAlive(activity)) return
        val prefs = activity.getSharedPreferences("AppPrefs", 0)
        headerText(activity, R.id.navHeaderInfo)?.text =
            "Package: " + prefs.getString("USER_PACKAGE_NAME", activity.selectedCategory) +
                "\nExpiry: " + prefs.getString("USER_EXPIRY_DATE", activity.planType) +
                "\nMobile: " + AppData.userMobile +
                "\nVersion: " + activity.getAppVersion()
    }

    /**
     * Puts the notice into the scrolling bar's text: NOTICE_TEXT, or else the titles of the
     * MULTI_NOTICES announcements. The bar itself is shown by showScrollingNotice.
     */
    @JvmStatic
    fun prepareNoticeBar(activity: MainActivity) {
        val text = activity.findViewById<TextView>(R.id.scrollingNoticeText) ?: return
        val prefs = activity.getSharedPreferences("AppPrefs", 0)
        var notice = Html.fromHtml(prefs.getString("NOTICE_TEXT", "").orEmpty(), 0).toString()
        if (notice.isBlank()) {
            notice = try {
                val notices = JSONArray(prefs.getString("MULTI_NOTICES", "[]") ?: "[]")
                (0 until notices.length()).map { notices.getJSONObject(it).optString("title", "") }
                    .filter { it.isNotBlank() }.joinToString("   •   ")
            } catch (e: Throwable) {
                ""
            }
        }
        if (notice.isNotBlank()) text.text = notice.replace('\n', ' ').trim()
    }

    /**
     * After a sync or a playlist change: shows the notice bar for NOTICE_SHOW_SECONDS when
     * NOTICE_STATUS is on (showScrollingNotice checks there is a notice), else hides it.
     */
    @JvmStatic
    fun setupScrollingNotice(activity: MainActivity) {
        if (!isAlive(activity)) return
        val prefs = activity.getSharedPreferences("AppPrefs", 0)
        if (prefs.getBoolean("NOTICE_STATUS", false)) {
            activity.showScrollingNotice(prefs.getInt("NOTICE_SHOW_SECONDS", 30).coerceIn(5, 600))
        } else {
            setNoticeState(activity.findViewById(R.id.scrollingNoticeBar), activity.findViewById(R.id.scrollingNoticeText), false)
            activity.updateWatermark()
        }
    }

    /** Moves the channel to the front of the recent channels and saves them (RECENT_CHANNELS). */
    @JvmStatic
    fun addRecentChannel(activity: MainActivity, channel: Channel) {
        val recents = AppData.recentChannels
        val copy = synchronized(recents) {
            recents.removeAll { it.url == channel.url }
            recents.add(0, channel)
            while (recents.size > MAX_RECENT_CHANNELS) recents.removeAt(recents.size - 1)
            ArrayList<Any?>(recents)
        }
        activity.lifecycleScope.launch(Dispatchers.IO) { LoadPendingAction(activity, copy, 3).invoke(this) }
    }

    /**
     * The "Event" category: lists the synced Event servers, and choosing one switches to its
     * playlist as the Server Switch dialog does.
     */
    @JvmStatic
    fun showEventServerDialog(activity: MainActivity) {
        if (!isAlive(activity)) return
        val events = synchronized(activity.dynamicServers) {
            activity.dynamicServers.map { it as DynamicServer }.filter { it.type.equals("Event", ignoreCase = true) }
        }
        if (events.isEmpty()) {
            Toast.makeText(activity, "No event servers available.", Toast.LENGTH_SHORT).show()
            return
        }
        val names = events.map { if (RequestSigner.areEqual(activity.playlistUrl, it.url)) it.name + "  [Active]" else it.name }
        activity.infoDialog?.dismiss()
        val dialog = AlertDialog.Builder(activity)
            .setTitle("Event Servers")
            .setItems(names.toTypedArray()) { _, which -> PlaylistSwitchListener.switchPlaylist(activity, events[which].name, events[which].url) }
            .setNegativeButton("Close", null)
            .create()
        activity.infoDialog = dialog
        dialog.show()
    }
}
