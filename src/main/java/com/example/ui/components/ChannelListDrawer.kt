package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.Channel
import com.example.data.model.ChannelGroup
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.DarkSurfaceElevated
import com.example.ui.theme.OrangeAccent
import com.example.ui.theme.OsdBackground
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

private const val ALL = "Bütün Kanallar"
private const val FAVORITES = "Sevimlilər"

@Composable
fun ChannelListDrawer(
    visible: Boolean,
    channels: List<Channel>,
    currentChannel: Channel?,
    selectedGroup: String,
    onGroupSelected: (String) -> Unit,
    onChannelSelected: (Channel) -> Unit,
    onToggleFavorite: (Channel) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(visible = visible, modifier = modifier) {
        var query by remember { mutableStateOf("") }
        val groups = listOf(ChannelGroup(ALL, channels.size), ChannelGroup(FAVORITES, channels.count { it.isFavorite })) +
            channels.groupingBy { it.group }.eachCount().map { ChannelGroup(it.key, it.value) }
        val q = query.trim()
        val shown = channels.filter {
            (selectedGroup == ALL || (selectedGroup == FAVORITES && it.isFavorite) || it.group == selectedGroup) &&
                (it.name.contains(q, ignoreCase = true) || it.number.toString() == q)
        }
        Column(
            Modifier
                .width(600.dp)
                .fillMaxHeight()
                .background(OsdBackground)
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Kanallar", color = CyanAccent, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss, content = ChannelListDrawerSingletons.closeIcon)
            }
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = ChannelListDrawerSingletons.searchPlaceholder,
                leadingIcon = ChannelListDrawerSingletons.searchIcon,
                trailingIcon = if (query.isEmpty()) null else {
                    { IconButton(onClick = { query = "" }, content = ChannelListDrawerSingletons.clearIcon) }
                }
            )
            Row(Modifier.padding(top = 12.dp)) {
                LazyColumn(Modifier.width(200.dp)) {
                    items(groups) { g ->
                        val selected = g.name == selectedGroup
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .background(if (selected) DarkSurfaceElevated else OsdBackground)
                                .clickable { onGroupSelected(g.name) }
                                .padding(10.dp)
                        ) {
                            Text(g.name, color = if (selected) CyanAccent else TextPrimary, fontSize = 14.sp, modifier = Modifier.weight(1f))
                            Text("${g.count}", color = TextMuted, fontSize = 12.sp)
                        }
                    }
                }
                LazyColumn(Modifier.weight(1f).padding(start = 12.dp)) {
                    items(shown) { ch ->
                        val current = ch.id == currentChannel?.id
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .background(if (current) DarkSurfaceElevated else OsdBackground)
                                .clickable { onChannelSelected(ch) }
                                .padding(horizontal = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("${ch.number}", color = if (current) CyanAccent else TextSecondary, fontSize = 14.sp, modifier = Modifier.width(44.dp))
                            Text(ch.name, color = if (current) CyanAccent else TextPrimary, fontSize = 15.sp, maxLines = 1, modifier = Modifier.weight(1f))
                            IconButton(onClick = { onToggleFavorite(ch) }) {
                                Icon(
                                    if (ch.isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                                    contentDescription = "Sevimli",
                                    tint = if (ch.isFavorite) OrangeAccent else TextMuted
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
