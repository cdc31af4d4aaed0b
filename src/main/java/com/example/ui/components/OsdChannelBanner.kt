package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AspectRatioMode
import com.example.data.model.Channel
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.GreenActive
import com.example.ui.theme.OrangeAccent
import com.example.ui.theme.OsdBackground
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

@Composable
fun OsdChannelBanner(
    visible: Boolean,
    currentChannel: Channel?,
    resolution: String,
    aspectRatio: AspectRatioMode,
    isBuffering: Boolean,
    onToggleFavorite: (Channel) -> Unit,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(visible = visible && currentChannel != null, modifier = modifier) {
        val ch = currentChannel ?: return@AnimatedVisibility
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(OsdBackground)
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("${ch.number}", color = CyanAccent, fontSize = 32.sp, fontWeight = FontWeight.Black)
            Column(Modifier.weight(1f)) {
                Text(ch.name, color = TextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(ch.group, color = TextSecondary, fontSize = 13.sp)
                    if (resolution.isNotEmpty()) Text(resolution, color = GreenActive, fontSize = 13.sp)
                    Text(aspectRatio.label, color = TextMuted, fontSize = 13.sp)
                    if (isBuffering) Text("Yüklənir...", color = OrangeAccent, fontSize = 13.sp)
                }
            }
            IconButton(onClick = { onToggleFavorite(ch) }) {
                Icon(
                    if (ch.isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                    contentDescription = "Sevimli",
                    tint = if (ch.isFavorite) OrangeAccent else TextSecondary
                )
            }
        }
    }
}
