package com.example.ui.components

import android.view.KeyEvent as NativeKeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.performTextInput
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.M3uParser
import com.example.ui.screens.MainPlayerScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp")
class PlayerOverlaysTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val calls = mutableListOf<String>()
    private var channels by mutableStateOf(
        M3uParser.parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-id="a" tvg-chno="1" group-title="Xəbər",Alpha TV
            http://127.0.0.1:1/a.ts
            #EXTINF:-1 tvg-id="b" tvg-chno="2" group-title="Spor",Beta Spor
            http://127.0.0.1:1/b.ts
            #EXTINF:-1 tvg-id="c" tvg-chno="3" group-title="Xəbər",Gamma News
            http://127.0.0.1:1/c.ts
            """.trimIndent()
        )
    )

    @Before
    fun show() = rule.setContent {
        MainPlayerScreen(
            channels = channels, initialChannelId = null, bufferMs = 5000,
            onToggleFavorite = { ch -> channels = channels.map { if (it.id == ch.id) it.copy(isFavorite = !it.isFavorite) else it } },
            onRefreshPlaylist = { calls += "refresh" }, onOpenSettings = { calls += "settings" }, onExit = { calls += "exit" }
        )
    }

    private fun text(t: String) = rule.onNodeWithText(t)
    private fun key(code: Int) = rule.onRoot().performKeyPress(KeyEvent(NativeKeyEvent(NativeKeyEvent.ACTION_DOWN, code)))

    @Test
    fun drawerFiltersByGroupFavouritesAndSearch() {
        text("Kanallar").performClick()
        rule.onNode(hasText("Xəbər") and hasText("2")).assertExists()
        text("Spor").performClick()
        text("Beta Spor").assertExists()
        text("Alpha TV").assertDoesNotExist()

        text("Bütün Kanallar").performClick()
        rule.onAllNodesWithContentDescription("Sevimli")[2].performClick()
        text("Sevimlilər").performClick()
        text("Gamma News").assertExists()
        text("Alpha TV").assertDoesNotExist()

        text("Bütün Kanallar").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("beta")
        text("Beta Spor").assertExists()
        text("Gamma News").assertDoesNotExist()
        rule.onNodeWithContentDescription("Təmizlə").performClick()
        rule.onNodeWithContentDescription("Təmizlə").assertDoesNotExist()
        text("Alpha TV").assertExists()
        text("Gamma News").assertExists()
        rule.onNode(hasSetTextAction()).performTextInput("1")
        text("Alpha TV").assertExists()
        text("Beta Spor").assertDoesNotExist()
    }

    @Test
    fun drawerSelectionPlaysAndCloseDismisses() {
        text("Kanallar").performClick()
        text("Beta Spor").performClick()
        text("Bütün Kanallar").assertDoesNotExist()
        text("Beta Spor").assertExists() // the banner
        text("Kanallar").performClick()
        rule.onNodeWithContentDescription("Bağla").performClick()
        text("Bütün Kanallar").assertDoesNotExist()
    }

    private fun playerView(v: View): PlayerView? = v as? PlayerView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { playerView(g.getChildAt(it)) } }

    @Test
    fun menuButtonsReachTheirCallbacks() {
        rule.onAllNodesWithText("Original (Fit)")[0].performClick() // [1] is the banner's
        rule.onAllNodesWithText("Tam Ekran (Stretch)").assertCountEquals(2)
        rule.waitForIdle()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView(rule.activity.window.decorView)!!.resizeMode)
        text("Yenilə").performClick()
        text("Ayarlar").performClick()
        text("Çıxış").performClick()
        assertEquals(listOf("refresh", "settings", "exit"), calls)
        text("Səs").performClick()
        text("Səs Zolaqları Siyahısı").assertExists()
    }

    @Test
    fun digitsJumpUpDownWrapAroundAndCentreToggles() {
        text("Alpha TV").assertExists()
        key(NativeKeyEvent.KEYCODE_DPAD_UP)
        text("Gamma News").assertExists()
        key(NativeKeyEvent.KEYCODE_DPAD_DOWN)
        text("Alpha TV").assertExists()
        key(NativeKeyEvent.KEYCODE_2)
        text("2").assertExists() // NumberJumpOverlay
        rule.mainClock.advanceTimeBy(1600)
        text("Beta Spor").assertExists()
        key(NativeKeyEvent.KEYCODE_DPAD_CENTER)
        text("Kanallar").assertDoesNotExist()
        key(NativeKeyEvent.KEYCODE_DPAD_CENTER)
        text("Kanallar").performClick()
        key(NativeKeyEvent.KEYCODE_DPAD_CENTER)
        text("Bütün Kanallar").assertDoesNotExist()
    }
}
