package com.example.chitraiptv

import unnamed.mh1

/**
 * Top-level reply made of a status string and an ApiData payload that may be null.
 */
data class ApiResponse(
    @mh1("status")
    val status: String,
    @mh1("data")
    val data: ApiData?
)
