package com.example.chitraiptv

import com.google.gson.annotations.SerializedName

/**
 * Describes one stream entry by name, url and logo. A new entry starts online, not a favorite and
 * unlocked, with no backup URLs and both DRM fields null. Apart from backupUrls, every field can
 * be changed after creation.
 */
data class Channel(
    @SerializedName("name")
    var name: String,
    @SerializedName("url")
    var url: String,
    @SerializedName("logo")
    var logo: String,
    @SerializedName("isOnline")
    var isOnline: Boolean = true,
    @SerializedName("isFavorite")
    var isFavorite: Boolean = false,
    @SerializedName("isLocked")
    var isLocked: Boolean = false,

    @SerializedName("backupUrls")
    val backupUrls: MutableList<String> = ArrayList(),
    @SerializedName("drmScheme")
    var drmScheme: String? = null,
    @SerializedName("drmLicenseUrl")
    var drmLicenseUrl: String? = null
)
