package com.example.chitraiptv

import unnamed.PlaylistCollection
import unnamed.mh1

/**
 * Holds the data part of a server reply: saved playlists, which may be null, plus total and live
 * user counts.
 */
data class ApiData(
    @mh1("savedPlaylists")
    val savedPlaylists: PlaylistCollection?,

    @mh1("total_users")
    val totalUsers: Int,

    @mh1("live_users")
    val liveUsers: Int
)
