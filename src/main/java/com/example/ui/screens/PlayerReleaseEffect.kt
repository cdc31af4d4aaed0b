/*
 * Releases the player controller when the Compose disposable effect that returns this object is
 * disposed.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.example.ui.player.VideoPlayerController

class PlayerReleaseEffect(
    private val playerController: VideoPlayerController
) : DisposableEffectResult {
    override fun dispose() {
        playerController.release()
    }
}
