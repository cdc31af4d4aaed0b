package com.example.data.model

/**
 * Device info in a standard format.
 */
data class DeviceStatus(
    val status: String,
    val macAddress: String,
    val deviceKey: String = "",
    val expireDate: String = "",
    val daysLeft: Int = 0,
    val playlistUrl: String = "",
    val title: String = "EXAMPLE PLAYER",
    val serverName: String = "",
    val message: String = "",
    
    // OTA Update Configurations
    val latestVersion: String = "1.0",
    val apkUrl: String = "",
    val changeLog: String = ""
)
