package com.example.chitraiptv

import unnamed.mh1

/**
 * Reply whose data is a single nullable string rather than a structured object.
 */
data class UserDataResponse(
    @mh1("status")
    val status: String,
    @mh1("data")
    val data: String?
)
