package com.example.data.model

/**
 * Represents a single IPTV Live TV Channel.
 */
data class Channel(
    val id: String,
    val number: Int,
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val group: String = "Digər",
    val isFavorite: Boolean = false
)
