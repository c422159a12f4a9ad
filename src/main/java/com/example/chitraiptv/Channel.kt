package com.example.chitraiptv

import unnamed.mh1

/**
 * Describes one stream entry by name, url and logo. A new entry starts online, not a favorite and
 * unlocked, with no backup URLs and both DRM fields null. Apart from backupUrls, every field can
 * be changed after creation.
 */
data class Channel(
    @mh1("name")
    var name: String,
    @mh1("url")
    var url: String,
    @mh1("logo")
    var logo: String,
    @mh1("isOnline")
    var isOnline: Boolean = true,
    @mh1("isFavorite")
    var isFavorite: Boolean = false,
    @mh1("isLocked")
    var isLocked: Boolean = false,

    @mh1("backupUrls")
    val backupUrls: MutableList<String> = ArrayList(),
    @mh1("drmScheme")
    var drmScheme: String? = null,
    @mh1("drmLicenseUrl")
    var drmLicenseUrl: String? = null
)
