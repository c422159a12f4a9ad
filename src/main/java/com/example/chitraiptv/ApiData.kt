package com.example.chitraiptv

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Holds the data part of a server reply: saved playlists, which may be null, plus total and live
 * user counts.
 */
data class ApiData(
    @SerializedName("savedPlaylists")
    val savedPlaylists: JsonElement?,

    @SerializedName("total_users")
    val totalUsers: Int,

    @SerializedName("live_users")
    val liveUsers: Int
)
