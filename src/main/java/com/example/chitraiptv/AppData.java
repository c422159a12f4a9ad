/*
 * Process-wide holder for channel and user data, reached through the single INSTANCE. All state is
 * static, so every caller shares the same lists, maps, sets and counters. The two final
 * collections, allChannels and categoryMap, can only be filled or cleared in place, while the rest
 * can also be swapped whole through the setters. Primitive and string fields are volatile, so a
 * value written on one thread is seen by readers on others.
 */
package com.example.chitraiptv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.EmptyList;

public final class AppData {
    public static final AppData INSTANCE;
    private static final List<Channel> allChannels;
    /**
     * Wrapped around a LinkedHashMap, so categories iterate in the order they were first inserted;
     * iterating a synchronized wrapper still needs the caller to hold its lock.
     */
    private static final Map<String, List<Channel>> categoryMap;
    /**
     * Starts as Kotlin's shared empty list, so readers get an empty list rather than null until
     * the first setCurrentTabList.
     */
    private static volatile List<Channel> currentTabList;
    private static Map<String, String> customPlaylists;
    private static Set<String> deletedChannelUrls;
    private static Map<String, String> editedChannelNames;
    private static List<Channel> favoriteChannels;
    private static volatile boolean isInitialSyncComplete;
    private static volatile int liveUsersCount;
    private static Set<String> onlineChannelUrls;
    private static List<Channel> recentChannels;
    private static volatile int totalUsersCount;
    private static volatile String userMobile;
    private static volatile String webJsonData;

    static {
        AppData appData = new AppData();
        INSTANCE = appData;
        allChannels = Collections.synchronizedList(new ArrayList<>());
        categoryMap = Collections.synchronizedMap(new LinkedHashMap<>());
        recentChannels = Collections.synchronizedList(new ArrayList<>());
        favoriteChannels = Collections.synchronizedList(new ArrayList<>());
        // Set views over ConcurrentHashMap, so adds, removes and lookups need no external lock,
        // and null elements are rejected.
        onlineChannelUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());
        editedChannelNames = new ConcurrentHashMap<>();
        deletedChannelUrls = Collections.newSetFromMap(new ConcurrentHashMap<>());
        customPlaylists = new ConcurrentHashMap<>();
        currentTabList = EmptyList.INSTANCE;
        userMobile = "";
        webJsonData = "";
    }

    private AppData() {
    }

    /**
     * Returns the live shared list, not a copy, so a change made by one caller is seen by all.
     */
    public final List<Channel> getAllChannels() {
        return allChannels;
    }

    public final Map<String, List<Channel>> getCategoryMap() {
        return categoryMap;
    }

    public final List<Channel> getCurrentTabList() {
        return currentTabList;
    }

    public final Map<String, String> getCustomPlaylists() {
        return customPlaylists;
    }

    public final Set<String> getDeletedChannelUrls() {
        return deletedChannelUrls;
    }

    public final Map<String, String> getEditedChannelNames() {
        return editedChannelNames;
    }

    public final List<Channel> getFavoriteChannels() {
        return favoriteChannels;
    }

    public final int getLiveUsersCount() {
        return liveUsersCount;
    }

    public final Set<String> getOnlineChannelUrls() {
        return onlineChannelUrls;
    }

    public final List<Channel> getRecentChannels() {
        return recentChannels;
    }

    public final int getTotalUsersCount() {
        return totalUsersCount;
    }

    public final String getUserMobile() {
        return userMobile;
    }

    public final String getWebJsonData() {
        return webJsonData;
    }

    public final boolean isInitialSyncComplete() {
        return isInitialSyncComplete;
    }

    /**
     * Each setter swaps the reference itself; holders of the old collection keep seeing it, and
     * the new one is stored as given, without the synchronized or concurrent wrapping the initial
     * values have.
     */
    public final void setCurrentTabList(List<Channel> channels) {
        currentTabList = channels;
    }

    public final void setCustomPlaylists(Map<String, String> playlists) {
        customPlaylists = playlists;
    }

    public final void setDeletedChannelUrls(Set<String> urls) {
        deletedChannelUrls = urls;
    }

    public final void setEditedChannelNames(Map<String, String> names) {
        editedChannelNames = names;
    }

    public final void setFavoriteChannels(List<Channel> channels) {
        favoriteChannels = channels;
    }

    /**
     * Volatile write, so a thread that reads isInitialSyncComplete after this returns sees the new
     * value.
     */
    public final void setInitialSyncComplete(boolean complete) {
        isInitialSyncComplete = complete;
    }

    public final void setLiveUsersCount(int count) {
        liveUsersCount = count;
    }

    public final void setOnlineChannelUrls(Set<String> urls) {
        onlineChannelUrls = urls;
    }

    public final void setRecentChannels(List<Channel> channels) {
        recentChannels = channels;
    }

    public final void setTotalUsersCount(int count) {
        totalUsersCount = count;
    }

    public final void setUserMobile(String mobile) {
        userMobile = mobile;
    }

    public final void setWebJsonData(String json) {
        webJsonData = json;
    }
}
