package com.example.ui.player

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import com.example.data.IptvRepository
import com.example.data.model.AspectRatioMode
import com.example.data.model.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@OptIn(UnstableApi::class)
class VideoPlayerController(context: Context, bufferMs: Long) {

    private val repository = IptvRepository(context)
    private val buffer = bufferMs.toInt()

    // bufferMs is the minimum buffer; playback starts after half of it
    val player: ExoPlayer = ExoPlayer.Builder(context)
        .setLoadControl(
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(buffer, buffer * 2, buffer / 2, buffer)
                .build()
        )
        .setSeekForwardIncrementMs(SEEK_STEP_MS)
        .setSeekBackIncrementMs(SEEK_STEP_MS)
        .build()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering
    private val _currentChannel = MutableStateFlow<Channel?>(null)
    val currentChannel: StateFlow<Channel?> = _currentChannel
    private val _videoResolution = MutableStateFlow("")
    val videoResolution: StateFlow<String> = _videoResolution
    private val _aspectRatio = MutableStateFlow(AspectRatioMode.FIT)
    val aspectRatio: StateFlow<AspectRatioMode> = _aspectRatio
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage
    private val _audioTracks = MutableStateFlow<List<String>>(emptyList())
    val audioTracks: StateFlow<List<String>> = _audioTracks

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                _isBuffering.value = playbackState == Player.STATE_BUFFERING
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                _videoResolution.value =
                    if (videoSize.width > 0) "${videoSize.width}x${videoSize.height}" else ""
            }

            override fun onPlayerError(error: PlaybackException) {
                _errorMessage.value = "Yayım açılmadı. Kanal hazırda əlçatan deyil."
            }

            override fun onTracksChanged(tracks: Tracks) {
                _audioTracks.value = tracks.groups
                    .filter { it.type == C.TRACK_TYPE_AUDIO }
                    .flatMap { group -> (0 until group.length).map { group.getTrackFormat(it) } }
                    .mapIndexed { i, format -> format.label ?: format.language ?: "Səs Zolağı ${i + 1}" }
            }
        })
    }

    fun playChannel(channel: Channel) {
        _currentChannel.value = channel
        _errorMessage.value = null
        repository.setLastChannelId(channel.id)
        player.setMediaItem(MediaItem.fromUri(channel.streamUrl))
        player.prepare()
        player.play()
    }

    fun pause() = player.pause()

    fun seekForward() = player.seekForward()

    fun seekBackward() = player.seekBack()

    fun cycleAspectRatio() {
        val modes = AspectRatioMode.entries
        _aspectRatio.value = modes[(_aspectRatio.value.ordinal + 1) % modes.size]
    }

    fun getResizeMode(): Int = when (_aspectRatio.value) {
        AspectRatioMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        AspectRatioMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
        AspectRatioMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        AspectRatioMode.FOUR_THREE -> AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
    }

    fun release() = player.release()

    private companion object {
        const val SEEK_STEP_MS = 10_000L
    }
}
