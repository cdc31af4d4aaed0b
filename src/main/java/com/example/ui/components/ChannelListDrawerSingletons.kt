/*
 * Provides ready-made composable lambdas for the icon and placeholder slots. Each is a property of
 * a singleton object, so callers get the same instance on every recomposition, and each always
 * draws one fixed icon or text in theme colours.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextSecondary

// Slot content lambdas for the channel list drawer, held once so Compose sees a stable lambda identity.
object ChannelListDrawerSingletons {
    /**
     * Has a content description so screen readers announce it, unlike the decorative searchIcon.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Bağla",
            tint = TextSecondary
        )
    }

    val searchPlaceholder: @Composable () -> Unit = {
        Text("Kanal axtar...", color = TextMuted, fontSize = 13.sp)
    }

    /**
     * Decorative icon: a null contentDescription keeps it out of accessibility announcements, and
     * the explicit 18 dp size replaces the Icon default.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = TextSecondary
        )
    }

    /**
     * Uses the same Close glyph as closeIcon but with its own description, so screen readers can
     * tell the two actions apart.
     */
    val clearIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Təmizlə",
            tint = TextSecondary
        )
    }
}
