package com.example.chitraiptv

import unnamed.mh1

/**
 * Reply that carries only a status string and a message, which may be null.
 */
data class SimpleResponse(
    @mh1("status")
    val status: String,
    @mh1("message")
    val message: String?
)
