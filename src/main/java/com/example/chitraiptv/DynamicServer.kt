package com.example.chitraiptv

/**
 * Plain value holding a server's name, url and type, with no key annotations on its fields.
 */
data class DynamicServer(
    val name: String,
    val url: String,
    val type: String
)
