package com.example.chitraiptv

import com.google.gson.annotations.SerializedName

/**
 * Reply whose data is a single nullable string rather than a structured object.
 */
data class UserDataResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("data")
    val data: String?
)
