package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AspectRatioMode
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.OsdBackground
import com.example.ui.theme.OsdSurface
import com.example.ui.theme.RedWarning
import com.example.ui.theme.TextPrimary

@Composable
fun QuickActionMenu(
    visible: Boolean,
    currentAspectRatio: AspectRatioMode,
    onChannelsClick: () -> Unit,
    onAspectClick: () -> Unit,
    onAudioClick: () -> Unit,
    onRefreshClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onExitClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(visible = visible, modifier = modifier) {
        Row(
            modifier = Modifier
                .padding(top = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OsdBackground)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ActionButton(Icons.AutoMirrored.Filled.List, "Kanallar", onChannelsClick)
            ActionButton(Icons.Default.AspectRatio, currentAspectRatio.label, onAspectClick)
            ActionButton(Icons.Default.Audiotrack, "Səs", onAudioClick)
            ActionButton(Icons.Default.Refresh, "Yenilə", onRefreshClick)
            ActionButton(Icons.Default.Settings, "Ayarlar", onSettingsClick)
            ActionButton(Icons.AutoMirrored.Filled.ExitToApp, "Çıxış", onExitClick, RedWarning)
        }
    }
}

@Composable
private fun ActionButton(icon: ImageVector, label: String, onClick: () -> Unit, tint: androidx.compose.ui.graphics.Color = CyanAccent) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(OsdSurface)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
        Text(label, color = TextPrimary, fontSize = 11.sp)
    }
}
