/*
 * Shows the digits typed so far for a direct channel jump as a badge, with a small fixed label
 * above the digit string inside a rounded, cyan-bordered panel. Because visibility depends only on
 * whether the string is empty, callers hide it by passing an empty string, which keeps the overlay
 * in composition so the exit animation can play.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.OsdBackground
import com.example.ui.theme.TextMuted

/**
 * Numeric channel-jump overlay.
 *
 * Displays the accumulated digit string in a rounded, bordered box.
 *
 * The composable is fully self-contained: it receives the current [digits] string
 * and handles its own visibility animation, showing only while [digits] is non-empty.
 */
@Composable
fun NumberJumpOverlay(
    digits: String,
    modifier: Modifier = Modifier
) {
    // Enter and exit mirror each other: the panel fades while scaling from 80% to full size on
    // show, and back down to 80% on hide.
    AnimatedVisibility(
        visible = digits.isNotEmpty(),
        modifier = modifier,
        enter = fadeIn() + scaleIn(initialScale = 0.8f),
        exit  = fadeOut() + scaleOut(targetScale = 0.8f)
    ) {
        // Clipping comes before the background so the fill follows the 16 dp corners, and the
        // border uses the same shape so it lines up with that edge. Padding comes last, so it
        // insets the content inside the border.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(OsdBackground)
                .border(2.dp, CyanAccent, RoundedCornerShape(16.dp))
                .padding(horizontal = 24.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment   = Alignment.CenterHorizontally
            ) {
                Text(
                    text       = "KANAL",
                    color      = TextMuted,
                    fontSize   = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp
                )
                // The digit string is shown as given, with no length limit or formatting applied
                // here.
                Text(
                    text       = digits,
                    color      = CyanAccent,
                    fontSize   = 44.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
