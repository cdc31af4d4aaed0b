/*
 * Holds the app's UI state as StateFlows and drives device activation, playlist loading,
 * favourites, settings and APK updates through IptvRepository and UpdateManager. Startup shows
 * cached channels, then checks device status; a successful check may fill in update info and then
 * picks a playlist source, while a failed one falls back to the cache again. Settings changes and
 * cache clearing both end by re-running that status check, so the channel list is always rebuilt
 * through the same path. Each private mutable flow has a read-only public view, and only this
 * class writes to them.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.DeviceManager
import com.example.data.IptvRepository
import com.example.data.UpdateManager
import com.example.data.model.Channel
import com.example.data.model.DeviceStatus
import com.example.data.model.UpdateInfo
import com.example.data.model.XtreamCredentials
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = IptvRepository(application)
    private val updateManager = UpdateManager(application)

    /**
     * Read once at construction and sent with every status check.
     */
    val macAddress: String = DeviceManager.getMacAddress(application)
    val deviceKey: String = DeviceManager.getDeviceKey(application)
    /**
     * Compared with the server's latest version to decide whether an update is offered.
     */
    val appVersion: String = "1.0"

    private val _currentScreen = MutableStateFlow(AppScreen.ACTIVATION)
    val currentScreen: StateFlow<AppScreen> = _currentScreen.asStateFlow()

    /**
     * The settings-backed flows start from the repository's stored values and are rewritten only
     * in saveSettings.
     */
    private val _portalUrl = MutableStateFlow(repository.portalUrl)
    val portalUrl: StateFlow<String> = _portalUrl.asStateFlow()

    private val _customM3u = MutableStateFlow(repository.customM3uUrl)
    val customM3u: StateFlow<String> = _customM3u.asStateFlow()

    private val _xtreamCredentials = MutableStateFlow(repository.xtreamCredentials)
    val xtreamCredentials: StateFlow<XtreamCredentials> = _xtreamCredentials.asStateFlow()

    private val _bufferMs = MutableStateFlow(repository.bufferSizeMs)
    val bufferMs: StateFlow<Long> = _bufferMs.asStateFlow()

    private val _deviceStatus = MutableStateFlow<DeviceStatus?>(null)
    val deviceStatus: StateFlow<DeviceStatus?> = _deviceStatus.asStateFlow()

    private val _isLoadingStatus = MutableStateFlow(false)
    val isLoadingStatus: StateFlow<Boolean> = _isLoadingStatus.asStateFlow()

    private val _channels = MutableStateFlow<List<Channel>>(emptyList())
    val channels: StateFlow<List<Channel>> = _channels.asStateFlow()

    private val _isLoadingPlaylist = MutableStateFlow(false)
    val isLoadingPlaylist: StateFlow<Boolean> = _isLoadingPlaylist.asStateFlow()

    /**
     * Read once at start and never changed here afterwards.
     */
    private val _lastChannelId = MutableStateFlow(repository.getLastChannelId())
    val lastChannelId: StateFlow<String?> = _lastChannelId.asStateFlow()

    private val _updateInfo = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = _updateInfo.asStateFlow()

    init {
        // Load cached channels on start
        val cached = repository.getCachedChannels()
        // An empty cache keeps the initial empty list, so the UI is not left with stale data.
        if (cached.isNotEmpty()) {
            _channels.value = cached
        }
        checkDeviceStatus()
    }

    fun navigateTo(screen: AppScreen) {
        _currentScreen.value = screen
    }

    /**
     * Runs asynchronously in viewModelScope, so callers see the outcome only through the flows.
     * The loading flag is cleared before the result is handled.
     */
    fun checkDeviceStatus() {
        viewModelScope.launch {
            _isLoadingStatus.value = true
            val result = repository.checkDeviceStatus(macAddress, deviceKey)
            _isLoadingStatus.value = false

            result.fold(
                onSuccess = { status ->
                    _deviceStatus.value = status
                    if (status.latestVersion.isNotBlank() && UpdateManager.isNewerVersion(status.latestVersion, appVersion)) {
                        // A blank apkUrl from the server falls back to the fixed APK path under
                        // the current portal URL.
                        val apkDownloadUrl = if (status.apkUrl.isNotBlank()) status.apkUrl else "${repository.portalUrl}/anartv-iptv.apk"
                        _updateInfo.value = UpdateInfo(
                            hasUpdate = true,
                            latestVersion = status.latestVersion,
                            currentVersion = appVersion,
                            apkUrl = apkDownloadUrl,
                            changeLog = status.changeLog.ifBlank { "Yeni versiyada təkmilləşdirmələr və daha sürətli yayım." }
                        )
                    }
                    if (status.status == "active" && status.playlistUrl.isNotBlank()) {
                        loadPlaylist(status.playlistUrl)
                    } else {
                        // If Xtream is configured, load it automatically on open
                        if (_xtreamCredentials.value.isValid()) {
                            loadPlaylist(_xtreamCredentials.value.toM3uUrl())
                        } else if (_customM3u.value.isNotBlank()) {
                            loadPlaylist(_customM3u.value)
                        }
                    }
                },
                onFailure = {
                    // If offline, fall back to the cached channel list
                    val cached = repository.getCachedChannels()
                    if (cached.isNotEmpty()) {
                        _channels.value = cached
                    }
                }
            )
        }
    }

    fun checkForUpdateManually() {
        viewModelScope.launch {
            // A failed check, or a result with no update, leaves any existing update info
            // unchanged.
            val result = repository.checkForUpdate(appVersion)
            if (result.isSuccess) {
                val info = result.getOrThrow()
                if (info.hasUpdate) {
                    _updateInfo.value = info
                }
            }
        }
    }

    fun startApkUpdate() {
        // Does nothing unless update info is present.
        val currentInfo = _updateInfo.value ?: return
        val apkUrl = currentInfo.apkUrl.ifBlank { "${repository.portalUrl}/anartv-iptv.apk" }
        viewModelScope.launch {
            // Resets progress and clears any earlier error before the download starts.
            _updateInfo.value = currentInfo.copy(isDownloading = true, progressPercent = 0, errorMessage = null)
            val res = updateManager.downloadAndInstallApk(apkUrl) { progress ->
                _updateInfo.value = _updateInfo.value?.copy(progressPercent = progress)
            }
            // Only failure is handled here. On success the download state is left as it stands.
            res.onFailure { error ->
                _updateInfo.value = _updateInfo.value?.copy(isDownloading = false, errorMessage = error.message ?: "Yükləmə xətası baş verdi")
            }
        }
    }

    fun dismissUpdate() {
        _updateInfo.value = null
    }

    fun loadPlaylist(url: String = "") {
        viewModelScope.launch {
            _isLoadingPlaylist.value = true
            // With a blank url, a received device status always supplies its playlist URL. The
            // Xtream and custom M3U fallbacks apply only while no status has arrived.
            val targetUrl = url.ifBlank {
                val statusPlaylist = _deviceStatus.value?.playlistUrl
                statusPlaylist ?: if (_xtreamCredentials.value.isValid()) {
                    _xtreamCredentials.value.toM3uUrl()
                } else {
                    _customM3u.value
                }
            }

            val result = repository.fetchPlaylist(targetUrl)
            // On failure the previous channels are kept, and the loading flag is still cleared.
            _isLoadingPlaylist.value = false

            result.onSuccess { channelList ->
                _channels.value = channelList
            }
        }
    }

    fun toggleFavorite(channel: Channel) {
        // The repository returns the new favourite state. It is copied onto every channel with
        // that id, and the new list is emitted.
        val updatedFav = repository.toggleFavorite(channel.id)
        _channels.value = _channels.value.map {
            if (it.id == channel.id) {
                it.copy(isFavorite = updatedFav)
            } else {
                it
            }
        }
    }

    /**
     * Null credentials leave the stored Xtream settings untouched. The other three values are
     * always overwritten.
     */
    fun saveSettings(portal: String, customM3uUrl: String, bufferDurationMs: Long, xtreamCreds: XtreamCredentials? = null) {
        repository.portalUrl = portal
        repository.customM3uUrl = customM3uUrl
        repository.bufferSizeMs = bufferDurationMs
        if (xtreamCreds != null) {
            repository.xtreamCredentials = xtreamCreds
            _xtreamCredentials.value = xtreamCreds
        }

        // Update reactive states
        _portalUrl.value = repository.portalUrl
        _customM3u.value = repository.customM3uUrl
        _bufferMs.value = repository.bufferSizeMs

        // Refresh status with new configurations
        checkDeviceStatus()
    }

    fun clearCache() {
        // Deletes only this file in the app cache directory. A missing file is skipped.
        val cacheFile = File(getApplication<Application>().cacheDir, "cached_playlist.m3u")
        if (cacheFile.exists()) {
            cacheFile.delete()
        }
        // The list is emptied before the status check runs, so the UI shows no channels until a
        // playlist or the cache fallback refills it.
        _channels.value = emptyList()
        checkDeviceStatus()
    }
}
