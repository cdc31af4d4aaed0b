package com.example.ui.player

import android.content.Context
import android.os.Looper
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_1
import android.view.KeyEvent.KEYCODE_7
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_ENTER
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.IptvRepository
import com.example.data.model.AspectRatioMode
import com.example.data.model.Channel
import com.example.ui.screens.MainPlayerKeyHandler
import com.example.ui.screens.PlayerReleaseEffect
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class VideoPlayerControllerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun playChannelSavesLastChannelAndShowsStreamError() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        server.start()
        val controller = VideoPlayerController(context, 5000)
        val channel = Channel("ch7", 7, "Yeddi", server.url("/live/7.ts").toString())

        controller.playChannel(channel)
        assertEquals(channel, controller.currentChannel.value)
        assertEquals("ch7", IptvRepository(context).getLastChannelId())

        val end = System.currentTimeMillis() + 10_000
        while (controller.errorMessage.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertNotNull(controller.errorMessage.value)
        assertFalse(controller.isBuffering.value)

        controller.playChannel(channel)
        assertNull(controller.errorMessage.value)
        PlayerReleaseEffect(controller).dispose()
        assertTrue(controller.player.isReleased)
        server.shutdown()
    }

    @Test
    fun aspectRatioCyclesWithDistinctResizeModes() {
        val controller = VideoPlayerController(context, 5000)
        val seen = List(4) {
            val step = controller.aspectRatio.value to controller.getResizeMode()
            controller.cycleAspectRatio()
            step
        }
        assertEquals(AspectRatioMode.entries.toList(), seen.map { it.first })
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, seen[0].second)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, seen[2].second)
        assertEquals(4, seen.map { it.second }.toSet().size)
        assertEquals(AspectRatioMode.FIT, controller.aspectRatio.value)
        controller.release()
    }

    @Test
    fun keyHandlerRules() {
        val controller = VideoPlayerController(context, 5000)
        val osd = mutableStateOf(false)
        val drawer = mutableStateOf(false)
        val digits = mutableStateOf("")
        var previous = 0
        var next = 0
        var exits = 0
        val handler = MainPlayerKeyHandler(
            { previous++ }, { next++ }, controller, { exits++ }, osd, drawer, digits
        )
        fun press(code: Int, action: Int = ACTION_DOWN) =
            handler(KeyEvent(android.view.KeyEvent(action, code)))

        assertFalse(press(KEYCODE_DPAD_UP, ACTION_UP))
        assertTrue(press(KEYCODE_DPAD_UP) && press(KEYCODE_DPAD_DOWN))
        assertEquals(1 to 1, previous to next)
        assertTrue(press(KEYCODE_DPAD_RIGHT))
        assertEquals(AspectRatioMode.FILL, controller.aspectRatio.value)
        osd.value = false

        assertTrue(press(KEYCODE_ENTER))
        assertTrue(osd.value && !drawer.value)
        assertTrue(press(KEYCODE_ENTER))
        assertTrue(drawer.value)
        assertFalse(press(KEYCODE_DPAD_UP) || press(KEYCODE_DPAD_DOWN) || press(KEYCODE_DPAD_RIGHT))
        assertEquals(1 to 1, previous to next)
        assertEquals(AspectRatioMode.FILL, controller.aspectRatio.value)

        assertTrue(press(KEYCODE_BACK))
        assertTrue(osd.value && !drawer.value)
        assertTrue(press(KEYCODE_BACK))
        assertEquals(0, exits)
        assertFalse(osd.value)
        assertTrue(press(KEYCODE_BACK))
        assertEquals(1, exits)

        assertTrue(press(KEYCODE_1) && press(KEYCODE_7))
        assertEquals("17", digits.value)
        controller.release()
    }
}
