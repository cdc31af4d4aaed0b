/*
 * Builds the app's single Compose tree. It picks one of three screens from the view model's
 * current screen value and lays an update dialog over whichever screen is showing. IptvApp
 * collects every flow the screens need, so a change in MainViewModel recomposes the tree and
 * passes fresh values down. The screens hold no navigation of their own; they only call back into
 * the view model, and navigateTo is the only call here that changes currentScreen. The update
 * dialog reads updateInfo and, while a download runs, hides both buttons and ignores dismiss
 * requests, so it stays open showing progress until that state changes.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.AppScreen
import com.example.ui.MainViewModel
import com.example.ui.screens.ActivationScreen
import com.example.ui.screens.MainPlayerScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.RedWarning
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/** The start: shows the app inside its theme. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MyApplicationTheme wraps the whole tree, so every screen and the update dialog resolve
        // their colors and typography from the same theme.
        setContent { MyApplicationTheme { IptvApp() } }
    }
}

/**
 * By default the view model comes from viewModel(), which returns the instance scoped to the
 * activity, so it outlives configuration changes. A caller such as a preview can pass its own
 * instance instead.
 */
@Composable
fun IptvApp(mainViewModel: MainViewModel = viewModel()) {
    // Each collectAsState turns a view-model flow into Compose state, and reading it through "by"
    // subscribes this composable. A new value in any of these ten flows therefore recomposes
    // IptvApp and the screen it shows.
    val currentScreen by mainViewModel.currentScreen.collectAsState()
    val portalUrl by mainViewModel.portalUrl.collectAsState()
    val customM3u by mainViewModel.customM3u.collectAsState()
    val xtreamCredentials by mainViewModel.xtreamCredentials.collectAsState()
    val bufferMs by mainViewModel.bufferMs.collectAsState()
    val deviceStatus by mainViewModel.deviceStatus.collectAsState()
    val isLoadingStatus by mainViewModel.isLoadingStatus.collectAsState()
    val channels by mainViewModel.channels.collectAsState()
    val lastChannelId by mainViewModel.lastChannelId.collectAsState()
    val updateInfo by mainViewModel.updateInfo.collectAsState()

    // Box stacks its children, so the dialog composed after the when block draws above whichever
    // screen is active.
    Box(modifier = Modifier.fillMaxSize()) {
        // Only the selected screen is in composition. Switching currentScreen drops the previous
        // screen, and any state it remembered internally is lost unless the view model keeps it.
        when (currentScreen) {
            AppScreen.ACTIVATION -> {
                // macAddress and deviceKey are read directly rather than collected, so a change to
                // them alone does not trigger recomposition here. channelsLoaded is only true when
                // the channel list has at least one entry.
                ActivationScreen(
                    macAddress = mainViewModel.macAddress,
                    deviceKey = mainViewModel.deviceKey,
                    deviceStatus = deviceStatus,
                    portalUrl = portalUrl,
                    isLoadingStatus = isLoadingStatus,
                    channelsLoaded = channels.isNotEmpty(),
                    onRefreshStatus = { mainViewModel.checkDeviceStatus() },
                    onNavigateToPlayer = { mainViewModel.navigateTo(AppScreen.PLAYER) },
                    onNavigateToSettings = { mainViewModel.navigateTo(AppScreen.SETTINGS) }
                )
            }
            AppScreen.PLAYER -> {
                // lastChannelId seeds the player's first channel. onExit always returns to
                // activation, not to whichever screen opened the player.
                MainPlayerScreen(
                    channels = channels,
                    initialChannelId = lastChannelId,
                    bufferMs = bufferMs,
                    onToggleFavorite = { ch -> mainViewModel.toggleFavorite(ch) },
                    onRefreshPlaylist = { mainViewModel.loadPlaylist() },
                    onOpenSettings = { mainViewModel.navigateTo(AppScreen.SETTINGS) },
                    onExit = { mainViewModel.navigateTo(AppScreen.ACTIVATION) }
                )
            }
            AppScreen.SETTINGS -> {
                // onSaveSettings forwards the four edited values to saveSettings unchanged and in
                // the same order as the screen supplies them.
                SettingsScreen(
                    portalUrl = portalUrl,
                    customM3u = customM3u,
                    bufferMs = bufferMs,
                    xtreamCredentials = xtreamCredentials,
                    macAddress = mainViewModel.macAddress,
                    deviceKey = mainViewModel.deviceKey,
                    appVersion = mainViewModel.appVersion,
                    onSaveSettings = { p, c, b, x ->
                        mainViewModel.saveSettings(p, c, b, x)
                    },
                    onCheckForUpdate = {
                        mainViewModel.checkForUpdateManually()
                    },
                    onClearCache = {
                        mainViewModel.clearCache()
                    },
                    onBack = {
                        // Navigate back to player or activation depending on state
                        val target = if (channels.isNotEmpty() && deviceStatus?.status == "active") {
                            // Both conditions must hold. For example, a loaded list of 50 channels
                            // with status "active" returns to the player.
                            AppScreen.PLAYER
                        } else {
                            // An empty channel list, any other status string, or a null
                            // deviceStatus lands here. With a null deviceStatus the safe call
                            // yields null, which never equals "active".
                            AppScreen.ACTIVATION
                        }
                        mainViewModel.navigateTo(target)
                    }
                )
            }
        }

        // Update Modal Dialog
        updateInfo?.let { info ->
            if (info.hasUpdate) {
                // The dialog is composed only when updateInfo is non-null and hasUpdate is true;
                // otherwise nothing is drawn over the screen.
                AlertDialog(
                    onDismissRequest = { 
                        // Close dialog only while no download is running
                        if (!info.isDownloading) {
                            mainViewModel.dismissUpdate()
                        }
                    },
                    confirmButton = {
                        if (!info.isDownloading) {
                            // This button disappears as soon as isDownloading turns true, so the
                            // dialog offers no way to start a second download while one is
                            // running.
                            Button(
                                onClick = { mainViewModel.startApkUpdate() },
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = CyanAccent,
                                    contentColor = Color.Black
                                )
                            ) {
                                Text("YÜKLƏ VƏ YENİLƏ", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            }
                        }
                    },
                    dismissButton = {
                        if (!info.isDownloading) {
                            // This button is hidden during a download as well. Together with the
                            // guarded onDismissRequest, nothing in the dialog can close it until
                            // isDownloading is false again.
                            OutlinedButton(
                                onClick = { mainViewModel.dismissUpdate() },
                                shape = RoundedCornerShape(8.dp)
                            ) {
                                Text("SONRAYA QALSIN", fontSize = 12.sp)
                            }
                        }
                    },
                    title = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon is purely decorative next to the title text, so it carries
                            // no content description.
                            Icon(imageVector = Icons.Default.SystemUpdate, contentDescription = null, modifier = Modifier.size(24.dp), tint = CyanAccent)
                            Spacer(modifier = Modifier.width(8.dp))
                            // The title puts a "v" in front of latestVersion exactly as the view
                            // model supplies it.
                            Text(
                                text = "Yeni Versiya (v${info.latestVersion})",
                                color = TextPrimary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    },
                    text = {
                        Column {
                            // This explanatory text is fixed and appears for every offered update.
                            Text(
                                text = "Tətbiqi silməyə ehtiyac yoxdur! Yeniləmə birbaşa köhnə versiyanın üzərinə yazılacaq və bütün ayarlarınız qorunacaq.",
                                color = TextSecondary,
                                fontSize = 13.sp,
                                lineHeight = 18.sp
                            )
                            Spacer(modifier = Modifier.height(10.dp))

                            // isNotBlank skips the changelog box when changeLog is empty or holds
                            // only whitespace, and with it the spacer that follows.
                            if (info.changeLog.isNotBlank()) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(Color(0x15FFFFFF))
                                        .padding(10.dp)
                                ) {
                                    Text(
                                        text = info.changeLog,
                                        color = TextMuted,
                                        fontSize = 12.sp
                                    )
                                }
                                Spacer(modifier = Modifier.height(10.dp))
                            }

                            // The percentage text and progress bar appear only while isDownloading
                            // is true.
                            if (info.isDownloading) {
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = "Yüklənir: ${info.progressPercent}%",
                                    color = CyanAccent,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(6.dp))
                                // The percent is divided by 100f to get the bar's fraction. For
                                // example, 45 becomes 0.45, and the float divisor keeps the
                                // division from being done in integers.
                                LinearProgressIndicator(
                                    progress = { info.progressPercent / 100f },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(8.dp)
                                        .clip(RoundedCornerShape(4.dp)),
                                    color = CyanAccent,
                                    trackColor = Color(0x33FFFFFF)
                                )
                            }

                            // The error line depends only on errorMessage being non-null. It can
                            // therefore appear alongside the progress bar or beneath the buttons.
                            info.errorMessage?.let { err ->
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = "Xəta: $err",
                                    color = RedWarning,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    },
                    containerColor = DarkSurface
                )
            }
        }
    }
}
