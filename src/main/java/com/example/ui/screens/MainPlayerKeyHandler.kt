/*
 * Turns remote-control key presses into player actions, acting only on key-down. Visibility of the
 * OSD and channel drawer and the typed digits live in shared MutableState, so the host screen
 * redraws from changes made here. Channel and aspect changes and exit go out through the injected
 * callbacks and controller. A false return leaves the key unconsumed.
 */
package com.example.ui.screens

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_0
import android.view.KeyEvent.KEYCODE_9
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_MENU
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import com.example.ui.player.VideoPlayerController
import android.view.KeyEvent as ANativeKeyEvent

class MainPlayerKeyHandler(
    private val playPreviousChannel: () -> Unit,
    private val playNextChannel: () -> Unit,
    private val playerController: VideoPlayerController,
    private val onExit: () -> Unit,
    private val showOsd: MutableState<Boolean>,
    private val showChannelDrawer: MutableState<Boolean>,
    private val numberDigits: MutableState<String>
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        return handleKey(keyEvent.nativeKeyEvent)
    }

    private fun handleKey(keyEvent: ANativeKeyEvent): Boolean {
        // Key-up and repeat-less other actions return false, so each press acts once and its
        // release stays unconsumed.
        if (keyEvent.action != ACTION_DOWN) return false
        val keyCode = keyEvent.keyCode
        return when (keyCode) {
            KEYCODE_DPAD_UP -> {
                // While the drawer is open, up and down return false so the drawer itself can move
                // focus instead of changing channel.
                if (!showChannelDrawer.value) { playPreviousChannel(); true } else false
            }
            KEYCODE_DPAD_DOWN -> {
                if (!showChannelDrawer.value) { playNextChannel(); true } else false
            }
            KEYCODE_DPAD_LEFT -> {
                if (!showChannelDrawer.value) {
                    showChannelDrawer.value = true
                    showOsd.value = true; true
                } else false
            }
            KEYCODE_DPAD_RIGHT -> {
                if (!showChannelDrawer.value) {
                    playerController.cycleAspectRatio()
                    showOsd.value = true; true
                } else false
            }
            // Repeated presses step through layers: the first shows the OSD, the second opens the
            // drawer, and later presses are consumed without change.
            KEYCODE_DPAD_CENTER, KEYCODE_ENTER -> {
                if (!showOsd.value) {
                    showOsd.value = true
                } else if (!showChannelDrawer.value) {
                    showChannelDrawer.value = true
                }
                true
            }
            KEYCODE_MENU -> { showOsd.value = !showOsd.value; true }
            // Back closes the topmost layer first (drawer, then OSD) and calls onExit only when
            // neither is showing.
            KEYCODE_BACK -> {
                when {
                    showChannelDrawer.value -> { showChannelDrawer.value = false; true }
                    showOsd.value -> { showOsd.value = false; true }
                    else -> { onExit(); true }
                }
            }
            // Number keys append a digit to the pending channel number
            in KEYCODE_0..KEYCODE_9 -> {
                // Android digit keycodes are consecutive, so KEYCODE_7 minus KEYCODE_0 gives 7;
                // pending "1" becomes "17".
                val digit = (keyCode - KEYCODE_0).toString()
                numberDigits.value = numberDigits.value + digit; true
            }
            else -> false
        }
    }
}
