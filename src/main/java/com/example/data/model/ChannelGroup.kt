package com.example.data.model

/**
 * Channel Category / Group Info.
 */
data class ChannelGroup(
    val name: String,
    val count: Int
)
