package com.example.chitraiptv

import com.google.gson.annotations.SerializedName

/**
 * Reply that carries only a status string and a message, which may be null.
 */
data class SimpleResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String?
)
