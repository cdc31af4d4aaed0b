package com.example.ui.screens

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.example.MainActivity
import com.example.resetViewModelFactory
import com.example.data.DeviceManager
import com.example.data.IptvRepository
import com.example.ui.MainViewModel
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h720dp")
class ActivationSettingsScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()
    private lateinit var scenario: ActivityScenario<MainActivity>
    @Volatile private var portalOk = true
    @Volatile private var m3uOk = true
    @Volatile private var m3uHits = 0

    @Before
    fun setUp() {
        resetViewModelFactory()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/api/device" -> if (portalOk) MockResponse().setBody("""{"status":"unregistered","message":"Admin gözlənilir"}""")
                    else MockResponse().setResponseCode(500)
                "/api/check-update" -> MockResponse().setBody("""{"latestVersion":"9.9","hasUpdate":true,"changeLog":"Yeni kanallar"}""")
                "/list.m3u" -> { m3uHits++; if (m3uOk) MockResponse().setBody(M3U) else MockResponse().setResponseCode(404) }
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // The app is pointed at the stand-in through its own settings, before it starts
        IptvRepository(ctx).portalUrl = server.url("/").toString()
    }

    @After
    fun tearDown() {
        scenario.close()
        server.shutdown()
        resetViewModelFactory()
    }

    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    // The view model's results arrive through the paused main looper
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    private fun waitText(text: String, substring: Boolean = false) =
        waitFor { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun viewModel(): MainViewModel {
        lateinit var vm: MainViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        return vm
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun activationShowsRefusedStatusAndRefreshAsksAgain() {
        launch()
        waitText("Admin gözlənilir")
        rule.onNodeWithText("EXAMPLE PLAYER").assertExists()
        rule.onNodeWithText(DeviceManager.getMacAddress(ctx)).assertExists()
        assertTrue(rule.onAllNodesWithText("KANALLARA KEÇ").fetchSemanticsNodes().isEmpty())

        val before = server.requestCount
        portalOk = false
        click("YENİLƏ")
        waitText("admin tərəfindən aktivləşdirilməlidir", substring = true)
        assertTrue(server.requestCount > before)
    }

    @Test
    fun settingsBackThenSaveNormalizesPortalAndLoadsCustomM3u() {
        launch()
        waitText("Admin gözlənilir")
        click("AYARLAR")
        waitText("YADDA SAXLA")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText("YENİLƏ")

        click("AYARLAR")
        waitText("YADDA SAXLA")
        // An unreachable portal falls back to the custom playlist
        rule.onNodeWithText("Portal ünvanı").performTextReplacement("127.0.0.1:1")
        rule.onNodeWithText("Xüsusi M3U ünvanı").performTextReplacement(server.url("/list.m3u").toString())
        click("YADDA SAXLA")
        val vm = viewModel()
        waitFor { vm.channels.value.isNotEmpty() }
        assertEquals("https://127.0.0.1:1", IptvRepository(ctx).portalUrl)
        assertEquals("Xüsusi Pleyist", vm.deviceStatus.value?.serverName)
        assertEquals(listOf("Kanal Bir", "Kanal İki"), vm.channels.value.map { it.name })
    }

    @Test
    fun checkForUpdateShowsDialogAndClearCacheEmptiesList() {
        IptvRepository(ctx).customM3uUrl = server.url("/list.m3u").toString()
        launch()
        val vm = viewModel()
        waitFor { vm.channels.value.isNotEmpty() }
        click("AYARLAR")
        click("YENİLƏMƏNİ YOXLA")
        waitText("Yeni kanallar")
        rule.onNodeWithText("Yeni Versiya (v9.9)").assertExists()
        rule.onNodeWithText("SONRAYA QALSIN").performClick()

        m3uOk = false
        val hits = m3uHits
        click("KEŞİ TƏMİZLƏ")
        waitFor { m3uHits > hits && !vm.isLoadingPlaylist.value }
        assertTrue(vm.channels.value.isEmpty())
        assertFalse(File(ctx.cacheDir, "cached_playlist.m3u").exists())
    }

    private companion object {
        const val M3U = "#EXTM3U\n#EXTINF:-1 tvg-id=\"a\" group-title=\"Xəbər\",Kanal Bir\nhttp://127.0.0.1/a.ts\n" +
            "#EXTINF:-1 tvg-id=\"b\" group-title=\"İdman\",Kanal İki\nhttp://127.0.0.1/b.ts\n"
    }
}
