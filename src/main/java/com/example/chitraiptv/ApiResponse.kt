package com.example.chitraiptv

import com.google.gson.annotations.SerializedName

/**
 * Top-level reply made of a status string and an ApiData payload that may be null.
 */
data class ApiResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("data")
    val data: ApiData?
)
