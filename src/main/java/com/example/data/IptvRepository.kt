/*
 * Stores the app's IPTV settings in a private SharedPreferences file and uses HTTP to get a
 * device's status, check for updates and download the M3U channel list. Setters clean up input
 * before saving, and getters fall back to defaults, so callers never get null. Network calls run
 * on the IO dispatcher and return a Result. When the portal or playlist host fails, they fall back
 * to saved Xtream credentials, a custom M3U url, or the last playlist written to the cache
 * directory. Favorite ids are applied to each parsed Channel, for both fresh downloads and the
 * cache.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.example.data.model.Channel
import com.example.data.model.DeviceStatus
import com.example.data.model.UpdateInfo
import com.example.data.model.XtreamCredentials
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Holds one OkHttpClient and one preferences file. Every method reads its settings when it is
 * called, so a changed portalUrl or custom url takes effect on the next request.
 */
class IptvRepository(private val context: Context) {

    companion object {
        const val DEFAULT_PORTAL_URL = "https://iptv-portal.example"
        private const val KEY_PORTAL_URL = "portal_url"
        private const val KEY_CUSTOM_M3U = "custom_m3u_url"
        private const val KEY_XTREAM_HOST = "xtream_host"
        private const val KEY_XTREAM_USER = "xtream_user"
        private const val KEY_XTREAM_PASS = "xtream_pass"
        private const val KEY_BUFFER_MS = "buffer_duration_ms"
        private const val KEY_LAST_CHANNEL = "last_played_channel"
        private const val KEY_FAVORITES = "favorite_channel_ids"
        
        private const val CACHE_FILE_NAME = "cached_playlist.m3u"
    }

    /**
     * Redirects are followed, so a playlist or portal url that answers with a 3xx still returns
     * the final body.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    private val prefs = context.getSharedPreferences("anar_iptv_settings", Context.MODE_PRIVATE)

    /**
     * A stored value that is blank after trimming is replaced by the default. For example, "  "
     * trims to "", and ifEmpty turns that into DEFAULT_PORTAL_URL.
     */
    var portalUrl: String
        get() = prefs.getString(KEY_PORTAL_URL, DEFAULT_PORTAL_URL)?.trim()?.ifEmpty { DEFAULT_PORTAL_URL } ?: DEFAULT_PORTAL_URL
        set(value) {
            val clean = if (value.isNotBlank() && !value.startsWith("http://") && !value.startsWith("https://")) "https://$value" else value
            prefs.edit().putString(KEY_PORTAL_URL, clean.trimEnd('/')).apply()
        }

    var customM3uUrl: String
        get() = prefs.getString(KEY_CUSTOM_M3U, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOM_M3U, value.trim()).apply()

    /**
     * Missing fields read back as empty strings, and all three are trimmed on save. Whether they
     * are used is decided by isValid in checkDeviceStatus and fetchPlaylist.
     */
    var xtreamCredentials: XtreamCredentials
        get() = XtreamCredentials(
            host = prefs.getString(KEY_XTREAM_HOST, "") ?: "",
            username = prefs.getString(KEY_XTREAM_USER, "") ?: "",
            password = prefs.getString(KEY_XTREAM_PASS, "") ?: ""
        )
        set(value) {
            prefs.edit()
                .putString(KEY_XTREAM_HOST, value.host.trim())
                .putString(KEY_XTREAM_USER, value.username.trim())
                .putString(KEY_XTREAM_PASS, value.password.trim())
                .apply()
        }

    /**
     * Defaults to 5000 ms when nothing has been saved. Any value passed in is stored without a
     * range check.
     */
    var bufferSizeMs: Long
        get() = prefs.getLong(KEY_BUFFER_MS, 5000L)
        set(value) = prefs.edit().putLong(KEY_BUFFER_MS, value).apply()

    fun getLastChannelId(): String? = prefs.getString(KEY_LAST_CHANNEL, null)
    fun setLastChannelId(id: String) = prefs.edit().putString(KEY_LAST_CHANNEL, id).apply()

    /**
     * Callers get the stored set, or an empty set when none exists. toggleFavorite copies it
     * before changing it, so the stored set is replaced rather than mutated.
     */
    fun getFavoriteIds(): Set<String> {
        return prefs.getStringSet(KEY_FAVORITES, emptySet()) ?: emptySet()
    }

    /**
     * Returns the new state: toggling an id that is absent adds it and returns true, and toggling
     * it again removes it and returns false.
     */
    fun toggleFavorite(channelId: String): Boolean {
        val current = getFavoriteIds().toMutableSet()
        val isFavNow = if (current.contains(channelId)) {
            current.remove(channelId)
            false
        } else {
            current.add(channelId)
            true
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getFavoriteIds call already sees the change.
        prefs.edit().putStringSet(KEY_FAVORITES, current).apply()
        return isFavNow
    }

    // Asks the portal for this device's registration status, subscription and playlist url
    suspend fun checkDeviceStatus(mac: String, key: String): Result<DeviceStatus> = withContext(Dispatchers.IO) {
        try {
            val baseUrl = portalUrl
            // For example, manufacturer "Acme" and model "Box 1" become "Acme Box 1". URL encoding
            // turns the spaces into '+' so the query string stays valid.
            val deviceModel = Build.MANUFACTURER + " " + Build.MODEL
            val modelEncoded = URLEncoder.encode(deviceModel, "UTF-8")
            val currentVer = "1.0"
            
            val url = "$baseUrl/api/device?mac=${mac.trim()}&key=${key.trim()}&model=$modelEncoded&v=$currentVer"
            
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "ANAR-TV-IPTV/1.0 (Android TV)")
                .header("Accept", "application/json")
                .build()

            val response = client.newCall(request).execute()
            // A non-2xx reply still counts as success, with an "unregistered" status and a message
            // naming the portal url. Only an exception reaches the local playlist fallbacks below.
            if (!response.isSuccessful) {
                response.close()
                return@withContext Result.success(
                    DeviceStatus(
                        status = "unregistered",
                        macAddress = mac,
                        deviceKey = key,
                        message = "Cihazınız admin tərəfindən aktivləşdirilməlidir.\nSayt: $baseUrl\nAdmin Əlaqə: +10000000000"
                    )
                )
            }

            // A missing body becomes "", and JSONObject throws on that. The exception goes to the
            // catch block, so a bad reply is handled like an unreachable portal.
            val jsonStr = response.body?.string() ?: ""
            val json = JSONObject(jsonStr)
            
            // Missing fields take the opt defaults: status "unregistered", 0 days left, latest
            // version "1.0" and empty strings elsewhere.
            val status = json.optString("status", "unregistered")
            val expireDate = json.optString("expireDate", "")
            val daysLeft = json.optInt("daysLeft", 0)
            val playlistUrl = json.optString("playlistUrl", "")
            val serverName = json.optString("serverName", "")
            val message = json.optString("message", "")
            val latestVer = json.optString("latestVersion", "1.0")
            val apkUrl = json.optString("apkUrl", "")
            val changeLog = json.optString("changeLog", "")

            Result.success(
                DeviceStatus(
                    status = status,
                    macAddress = mac,
                    deviceKey = key,
                    expireDate = expireDate,
                    daysLeft = daysLeft,
                    playlistUrl = playlistUrl,
                    serverName = serverName,
                    message = message,
                    latestVersion = latestVer,
                    apkUrl = apkUrl,
                    changeLog = changeLog
                )
            )
        } catch (e: Exception) {
            // Portal unreachable: fall back to a locally configured playlist
            val xtream = xtreamCredentials
            val custom = customM3uUrl
            // Xtream credentials take priority over a custom M3U url, and either one is reported
            // as "active". If neither is set, the original exception is returned.
            if (xtream.isValid()) {
                Result.success(
                    DeviceStatus(
                        status = "active",
                        macAddress = mac,
                        deviceKey = key,
                        playlistUrl = xtream.toM3uUrl(),
                        serverName = "Xtream Codes: ${xtream.host}",
                        message = "Xtream Codes pleyist aktivdir"
                    )
                )
            } else if (custom.isNotBlank()) {
                Result.success(
                    DeviceStatus(
                        status = "active",
                        macAddress = mac,
                        deviceKey = key,
                        playlistUrl = custom,
                        serverName = "Xüsusi Pleyist",
                        message = "Xüsusi M3U pleyist aktivdir"
                    )
                )
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Unlike checkDeviceStatus, any non-2xx reply or exception here becomes a failure; there is no
     * local fallback.
     */
    suspend fun checkForUpdate(currentVer: String = "1.0"): Result<UpdateInfo> = withContext(Dispatchers.IO) {
        try {
            val baseUrl = portalUrl
            val url = "$baseUrl/api/check-update?v=$currentVer"
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                return@withContext Result.failure(Exception("Yeniləmə serverinə qoşulmaq olmadı"))
            }
            val jsonStr = response.body?.string() ?: ""
            val json = JSONObject(jsonStr)
            
            val latestVer = json.optString("latestVersion", currentVer)
            // The comparison argument is computed on every call, even when the server sends
            // hasUpdate. Its result is used only when that field is missing.
            val hasUpdate = json.optBoolean("hasUpdate", UpdateManager.isNewerVersion(latestVer, currentVer))
            // If the server gives no apkUrl, the default is a fixed file name under the portal
            // url.
            val apkUrl = json.optString("apkUrl", "$baseUrl/anartv-iptv.apk")
            val changeLog = json.optString("changeLog", "Yeni versiyada təkmilləşdirmələr və xəta düzəlişləri.")
            
            Result.success(
                UpdateInfo(
                    hasUpdate,
                    latestVer,
                    currentVer,
                    apkUrl,
                    changeLog
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Downloads and parses the playlist, falling back to the cached copy on failure
    suspend fun fetchPlaylist(playlistUrl: String): Result<List<Channel>> = withContext(Dispatchers.IO) {
        try {
            val fallbackXtream = xtreamCredentials
            val targetUrl = if (playlistUrl.isNotBlank()) {
                playlistUrl
            } else if (fallbackXtream.isValid()) {
                fallbackXtream.toM3uUrl()
            } else {
                val custom = customM3uUrl
                if (custom.isBlank()) {
                    val deviceKey = DeviceManager.getDeviceKey(context)
                    "$portalUrl/p/$deviceKey.m3u"
                } else {
                    custom
                }
            }

            val request = Request.Builder()
                .url(targetUrl)
                .header("User-Agent", "VLC/3.0.18 LibVLC/3.0.18 (IPTV)")
                .build()

            val response = client.newCall(request).execute()
            // Any non-2xx reply returns the cached channels if there are any. Otherwise it fails
            // with a message that includes the HTTP code.
            if (!response.isSuccessful) {
                response.close()
                // Return cache
                val cached = getCachedChannels()
                if (cached.isNotEmpty()) return@withContext Result.success(cached)
                return@withContext Result.failure(Exception("Pleyist yüklənmədi (HTTP ${response.code})"))
            }

            val m3uStr = response.body?.string() ?: ""
            // A blank body is handled the same way. Because the cache is written only after this
            // check, an empty download never replaces a good cached playlist.
            if (m3uStr.isBlank()) {
                val cached = getCachedChannels()
                if (cached.isNotEmpty()) return@withContext Result.success(cached)
                return@withContext Result.failure(Exception("Pleyist boşdur"))
            }

            // Local Cache update
            try {
                // The raw text is cached before parsing, so a later parse of the cache gives the
                // same channels. A write error is ignored and the download is still returned.
                File(context.cacheDir, CACHE_FILE_NAME).writeText(m3uStr)
            } catch (ioe: Exception) {}

            val parsed = M3uParser.parse(m3uStr)
            val favIds = getFavoriteIds()
            
            // Map favorites statuses
            val finalChannels = parsed.map { channel ->
                if (favIds.contains(channel.id)) channel.copy(isFavorite = true) else channel
            }

            Result.success(finalChannels)
        } catch (e: Exception) {
            // Any exception that escapes the steps above, including a parser error, returns the
            // cached list if it is non-empty. Otherwise the original exception is returned.
            val cached = getCachedChannels()
            if (cached.isNotEmpty()) Result.success(cached) else Result.failure(e)
        }
    }

    /**
     * Runs on the caller's thread. A missing file or a read or parse error gives an empty list, so
     * an empty result means there is no usable cache.
     */
    fun getCachedChannels(): List<Channel> {
        return try {
            val cacheFile = File(context.cacheDir, CACHE_FILE_NAME)
            if (!cacheFile.exists()) return emptyList()
            val text = cacheFile.readText()
            val channels = M3uParser.parse(text)
            val favIds = getFavoriteIds()
            channels.map { channel ->
                if (favIds.contains(channel.id)) channel.copy(isFavorite = true) else channel
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
