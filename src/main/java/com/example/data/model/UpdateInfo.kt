/*
 * Holds update state: whether a newer version exists, its APK link and changelog, download
 * progress, and an error message that is null by default.
 */
package com.example.data.model

data class UpdateInfo(
    val hasUpdate: Boolean = false,
    val latestVersion: String = "",
    val currentVersion: String = "1.0",
    val apkUrl: String = "",
    val changeLog: String = "",
    val isDownloading: Boolean = false,
    val progressPercent: Int = 0,
    val errorMessage: String? = null
)
