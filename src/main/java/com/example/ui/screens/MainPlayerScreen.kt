/*
 * Shows a full-screen TV player for a channel list, driven by remote-control keys, touches and
 * back presses. A VideoPlayerController remembered for the screen's lifetime does the playback.
 * Its state flows (buffering, current channel, resolution, aspect ratio, error, audio tracks) feed
 * the overlays stacked in one Box. Local flags showOsd, showChannelDrawer and showAudioDialog
 * decide which overlays are visible, and the handlers flip them. Three effects start the initial
 * channel, hide the OSD after 5 seconds and commit typed channel numbers after 1.5 seconds.
 */
package com.example.ui.screens

import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import com.example.data.model.Channel
import com.example.ui.components.ChannelListDrawer
import com.example.ui.components.NumberJumpOverlay
import com.example.ui.components.OsdChannelBanner
import com.example.ui.components.QuickActionMenu
import com.example.ui.player.VideoPlayerController
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.OsdBackground
import com.example.ui.theme.RedWarning
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.delay

@Composable
fun MainPlayerScreen(
    channels: List<Channel>,
    initialChannelId: String?,
    bufferMs: Long,
    onToggleFavorite: (Channel) -> Unit,
    onRefreshPlaylist: () -> Unit,
    onOpenSettings: () -> Unit,
    onExit: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Attached to the root modifier below and paired with focusable(true), so the Box itself
    // receives the key events that onKeyEvent handles.
    val focusRequester = remember { FocusRequester() }

    // Player controller, kept for the lifetime of this screen
    val playerController = remember { VideoPlayerController(context, bufferMs) }

    // Free the player when the screen leaves the composition
    DisposableEffect(Unit) {
        // Keyed on Unit, so this runs once; the controller is released only when the screen leaves
        // composition. Because the remember above has no keys, a later change to bufferMs does not
        // create a new controller.
        onDispose {
            playerController.release()
        }
    }

    // Observables
    val isBuffering by playerController.isBuffering.collectAsState()
    // The current channel comes from the controller, not local state; neighbour navigation, the
    // error retry and the banner all read it from here.
    val currentChannel by playerController.currentChannel.collectAsState()
    val resolution by playerController.videoResolution.collectAsState()
    val aspectRatio by playerController.aspectRatio.collectAsState()
    val errorMessage by playerController.errorMessage.collectAsState()
    val audioTracks by playerController.audioTracks.collectAsState()

    // OSD Visibility states
    var showOsd by remember { mutableStateOf(true) }
    // While the drawer is open, the quick menu and banner stay hidden and the OSD auto-hide timer
    // does not run.
    var showChannelDrawer by remember { mutableStateOf(false) }
    var showAudioDialog by remember { mutableStateOf(false) }
    // Kept at screen level so the drawer's chosen group survives the drawer closing and reopening;
    // the initial value is the label passed to ChannelListDrawer.
    var selectedGroup by remember { mutableStateOf("Bütün Kanallar") }

    // Digit Key Input Overlay State
    var numberDigits by remember { mutableStateOf("") }

    // Auto-play initial channel once loaded
    LaunchedEffect(channels) {
        // Re-runs whenever the channel list changes, but the null check means a refreshed list
        // never interrupts a channel that is already playing. If initialChannelId is null or
        // matches no id, the first channel is used.
        if (channels.isNotEmpty() && currentChannel == null) {
            val targetChannel = channels.find { it.id == initialChannelId } ?: channels[0]
            playerController.playChannel(targetChannel)
        }
    }

    // Auto-hide OSD timer (5 seconds)
    LaunchedEffect(showOsd, showChannelDrawer) {
        // Any change to either key cancels the pending delay and starts over. Setting showOsd to
        // true while it is already true is not a state change, so it does not restart the 5 second
        // count.
        if (showOsd && !showChannelDrawer) {
            delay(5000)
            showOsd = false
        }
    }

    // Request focus on mount so TV remotes / D-Pad can track key events properly
    LaunchedEffect(Unit) {
        try {
            // requestFocus can throw if the requester is not yet attached to a node, and any
            // exception is swallowed so composition continues.
            focusRequester.requestFocus()
        } catch (e: Exception) {
            // Ignored
        }
    }

    // Digit jump debounce timer (1.5 seconds)
    LaunchedEffect(numberDigits) {
        // Each added digit changes numberDigits, which cancels this effect's delay and restarts
        // it. The jump therefore fires 1.5 seconds after the last key, e.g. pressing 1 then 2
        // plays channel number 12.
        if (numberDigits.isNotEmpty()) {
            delay(1500)
            // toIntOrNull drops leading zeros, so typing 0, 0, 7 gives "007" and looks for channel
            // number 7.
            val channelNum = numberDigits.toIntOrNull()
            if (channelNum != null) {
                // Find matching channel by number
                val matchingCh = channels.find { it.number == channelNum }
                if (matchingCh != null) {
                    playerController.playChannel(matchingCh)
                    showOsd = true
                }
            }
            // Clearing restarts this effect with an empty string, and that run does nothing.
            numberDigits = ""
        }
    }

    // Navigation handler for neighbors
    val playNextChannel = {
        if (channels.isNotEmpty() && currentChannel != null) {
            // Wraps around the list, e.g. with 10 channels index 9 goes to 0. If the current
            // channel is no longer in the list (idx -1, for example after a refresh), playback
            // restarts from index 0.
            val idx = channels.indexOfFirst { it.id == currentChannel!!.id }
            val nextIdx = if (idx == -1 || idx == channels.size - 1) 0 else idx + 1
            playerController.playChannel(channels[nextIdx])
            showOsd = true
        }
    }

    val playPreviousChannel = {
        if (channels.isNotEmpty() && currentChannel != null) {
            val idx = channels.indexOfFirst { it.id == currentChannel!!.id }
            // Mirror of the next-channel step: index 0 wraps to the last index (9 for 10
            // channels), and a channel missing from the list (idx -1) also jumps to the last
            // entry.
            val prevIdx = if (idx == -1 || idx == 0) channels.size - 1 else idx - 1
            playerController.playChannel(channels[prevIdx])
            showOsd = true
        }
    }

    // Back Press Exit / Close Drawer / hide OSD mapping
    BackHandler {
        // Back peels one layer at a time: it closes the drawer first, then hides the OSD, and only
        // exits once both are gone.
        if (showChannelDrawer) {
            showChannelDrawer = false
        } else if (showOsd) {
            showOsd = false
        } else {
            onExit()
        }
    }

    // Key Event Handling Wrapper for remote control keys
    val keyEventMod = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .focusRequester(focusRequester)
        .focusable(true)
        .onKeyEvent { keyEvent ->
            if (keyEvent.type == KeyEventType.KeyDown) {
                // Returning true consumes the key. Unlisted keys and every non-KeyDown event
                // return false so they can reach other handlers.
                when (keyEvent.key) {
                    // Up moves to the lower list index and Down to the higher one, both wrapping
                    // at the ends.
                    Key.DirectionUp -> {
                        playPreviousChannel()
                        true
                    }
                    Key.DirectionDown -> {
                        playNextChannel()
                        true
                    }
                    // Mirrors the touch handler on the video surface: it closes an open drawer,
                    // otherwise it toggles the OSD.
                    Key.DirectionCenter, Key.Enter -> {
                        if (showChannelDrawer) {
                            showChannelDrawer = false
                        } else {
                            showOsd = !showOsd
                        }
                        true
                    }
                    // Left and Right seek inside the current stream rather than switching
                    // channels; the OSD is shown so the change is visible.
                    Key.DirectionRight -> {
                        playerController.seekForward()
                        showOsd = true
                        true
                    }
                    Key.DirectionLeft -> {
                        playerController.seekBackward()
                        showOsd = true
                        true
                    }
                    // Rewind and fast-forward reuse the same seek calls as the Left and Right
                    // arrows.
                    Key.MediaRewind -> {
                        playerController.seekBackward()
                        showOsd = true
                        true
                    }
                    Key.MediaFastForward -> {
                        playerController.seekForward()
                        showOsd = true
                        true
                    }
                    Key.MediaPlayPause -> {
                        // Reads the player's own isPlaying flag at key time. Pausing goes through
                        // the controller, while resuming calls play on the player directly.
                        if (playerController.player.isPlaying) {
                            playerController.pause()
                        } else {
                            playerController.player.play()
                        }
                        showOsd = true
                        true
                    }
                    // Stop leaves the screen the same way as the exit menu action and a final back
                    // press.
                    Key.MediaStop -> {
                        onExit()
                        true
                    }
                    // The media next and previous keys reuse the neighbour navigation used by Down
                    // and Up.
                    Key.MediaNext -> {
                        playNextChannel()
                        true
                    }
                    Key.MediaPrevious -> {
                        playPreviousChannel()
                        true
                    }
                    // Each digit appends to the buffer and takeLast(3) keeps only the newest
                    // three, e.g. "123" plus 4 becomes "234".
                    Key.NumPad0, Key.Zero -> { numberDigits = (numberDigits + "0").takeLast(3); true }
                    Key.NumPad1, Key.One -> { numberDigits = (numberDigits + "1").takeLast(3); true }
                    Key.NumPad2, Key.Two -> { numberDigits = (numberDigits + "2").takeLast(3); true }
                    Key.NumPad3, Key.Three -> { numberDigits = (numberDigits + "3").takeLast(3); true }
                    Key.NumPad4, Key.Four -> { numberDigits = (numberDigits + "4").takeLast(3); true }
                    Key.NumPad5, Key.Five -> { numberDigits = (numberDigits + "5").takeLast(3); true }
                    Key.NumPad6, Key.Six -> { numberDigits = (numberDigits + "6").takeLast(3); true }
                    Key.NumPad7, Key.Seven -> { numberDigits = (numberDigits + "7").takeLast(3); true }
                    Key.NumPad8, Key.Eight -> { numberDigits = (numberDigits + "8").takeLast(3); true }
                    Key.NumPad9, Key.Nine -> { numberDigits = (numberDigits + "9").takeLast(3); true }
                    else -> false
                }
            } else false
        }

    // The caller's modifier comes first, then the full-size black background, focus target and key
    // handler.
    Box(
        modifier = modifier.then(keyEventMod),
        contentAlignment = Alignment.TopStart
    ) {
        // ExoPlayer view embedded using AndroidView
        val interactionSource = remember { MutableInteractionSource() }

        // The factory builds the PlayerView once. Its built-in controller is turned off because
        // this screen's own overlays replace it.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    this.player = playerController.player
                    this.useController = false
                    this.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                        // Close the drawer, otherwise toggle OSD on single click/touch
                        if (showChannelDrawer) {
                            // The tap behaves like the centre key: it closes the drawer if it is
                            // open, otherwise it toggles the OSD.
                            showChannelDrawer = false
                        } else {
                            showOsd = !showOsd
                        }
                    }
                ),
            update = { playerView ->
                playerView.player = playerController.player
                playerView.resizeMode = playerController.getResizeMode()
            }
        )

        // BUFFERING INDICATOR
        AnimatedVisibility(
            visible = isBuffering,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Centred rounded panel with a spinner and two status lines, shown only while
            // isBuffering is true.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(OsdBackground)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    CircularProgressIndicator(
                        color = CyanAccent,
                        strokeWidth = 4.dp,
                        modifier = Modifier.size(42.dp)
                    )
                    // Fixed status text shown under the spinner while buffering.
                    Text(
                        text = "Kanal Bağlantısına Qoşulur...",
                        color = TextPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Anten ünvanı analiz edilir",
                        color = TextSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // ERROR DISPLAY OVERLAY
        AnimatedVisibility(
            visible = errorMessage != null && !isBuffering,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Shown only when there is an error and no buffering, so the buffering panel always
            // takes precedence over the error panel.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(OsdBackground)
                    .padding(24.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A decorative warning icon, hidden from accessibility with a null content
                    // description.
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = RedWarning
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // The fallback text can appear while the panel fades out after errorMessage
                    // becomes null, since AnimatedVisibility keeps composing its content during
                    // the exit animation.
                    Text(
                        text = errorMessage ?: "Yayımda xəta baş verdi",
                        color = TextPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(6.dp))

                    // Names the failing channel, or shows only the prefix when no channel is
                    // current.
                    Text(
                        text = "Kanal: " + (currentChannel?.name ?: ""),
                        color = TextSecondary,
                        fontSize = 13.sp
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Retry replays the current channel through the controller and does nothing
                    // when there is no current channel.
                    Button(
                        onClick = { currentChannel?.let { playerController.playChannel(it) } },
                        colors = ButtonDefaults.buttonColors(containerColor = CyanAccent, contentColor = Color.Black),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Text("Yenidən Axtar")
                    }
                }
            }
        }

        // QUICK ACTION MENU STRIP (Top Center)
        QuickActionMenu(
            visible = showOsd && !showChannelDrawer,
            currentAspectRatio = aspectRatio,
            onChannelsClick = { showChannelDrawer = true },
            onAspectClick = { playerController.cycleAspectRatio() },
            onAudioClick = { showAudioDialog = true },
            onRefreshClick = onRefreshPlaylist,
            onSettingsClick = onOpenSettings,
            onExitClick = onExit,
            modifier = Modifier.align(Alignment.TopCenter)
        )

        // OSD CHANNEL BANNER (Bottom)
        OsdChannelBanner(
            visible = showOsd && !showChannelDrawer,
            currentChannel = currentChannel,
            resolution = resolution,
            aspectRatio = aspectRatio,
            isBuffering = isBuffering,
            onToggleFavorite = onToggleFavorite,
            modifier = Modifier.align(Alignment.BottomCenter)
        )

        // SIDEBAR DRAWER (Left)
        ChannelListDrawer(
            visible = showChannelDrawer,
            channels = channels,
            currentChannel = currentChannel,
            selectedGroup = selectedGroup,
            onGroupSelected = { selectedGroup = it },
            onChannelSelected = {
                playerController.playChannel(it)
                showChannelDrawer = false
                showOsd = true
            },
            onToggleFavorite = onToggleFavorite,
            onDismiss = { showChannelDrawer = false },
            modifier = Modifier.align(Alignment.CenterStart)
        )

        // DIGIT INPUTS OVERLAY (Top Right)
        NumberJumpOverlay(
            digits = numberDigits,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(28.dp)
        )

        // AUDIO TRACKS SELECTION DIALOG
        if (showAudioDialog) {
            // Modal list of the controller's audio tracks. Dismissing it, or pressing the confirm
            // button, only clears showAudioDialog.
            AlertDialog(
                onDismissRequest = { showAudioDialog = false },
                confirmButton = {
                    TextButton(onClick = { showAudioDialog = false }) {
                        // The confirm slot holds just this close action.
                        Text("Bağla")
                    }
                },
                title = {
                    Text(
                        text = "Səs Zolaqları Siyahısı",
                        style = MaterialTheme.typography.titleMedium,
                        color = CyanAccent,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                },
                containerColor = OsdBackground,
                text = {
                    Column {
                        // An empty track list shows a single fixed line instead of entries.
                        if (audioTracks.isEmpty()) {
                            Text(
                                text = "Standart Səs Zolağı aktivdir",
                                color = TextSecondary
                            )
                        } else {
                            // Entries are numbered from 1 in the order the controller lists them.
                            audioTracks.forEachIndexed { idx, trackName ->
                                Text(
                                    text = "${idx + 1}. $trackName",
                                    color = CyanAccent,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { showAudioDialog = false }
                                        .padding(vertical = 8.dp)
                                )
                            }
                        }
                    }
                }
            )
        }
    }
}
