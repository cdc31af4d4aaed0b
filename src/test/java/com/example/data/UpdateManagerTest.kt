package com.example.data

import android.content.Intent
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {

    @Test
    fun comparesDottedVersions() {
        assertTrue(UpdateManager.isNewerVersion("1.10", "1.9"))
        assertTrue(UpdateManager.isNewerVersion("1.0.1", "1.0"))
        assertTrue(UpdateManager.isNewerVersion("2", "1.9.9"))
        assertTrue(UpdateManager.isNewerVersion("1.1", "1.x"))
        assertFalse(UpdateManager.isNewerVersion("1.9", "1.10"))
        assertFalse(UpdateManager.isNewerVersion("1.0", "1.0"))
        assertFalse(UpdateManager.isNewerVersion("1.0", "1.0.0"))
        assertFalse(UpdateManager.isNewerVersion("1.0.0", "1.0"))
        assertFalse(UpdateManager.isNewerVersion("1.x", "1.0"))
    }

    @Test
    fun downloadsApkAndStartsInstaller() {
        val app = RuntimeEnvironment.getApplication()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(100_000))))
            server.enqueue(MockResponse().setResponseCode(404))
            val progress = mutableListOf<Int>()
            val ok = runBlocking {
                UpdateManager(app).downloadAndInstallApk(server.url("/app.apk").toString()) { progress += it }
            }
            assertTrue(ok.isSuccess)
            assertEquals(100, progress.last())
            assertEquals(progress.sorted(), progress)
            assertEquals(100_000L, File(app.cacheDir, "updates/update.apk").length())
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("application/vnd.android.package-archive", intent.type)
            assertEquals("content", intent.data!!.scheme)
            assertEquals("com.example.fileprovider", intent.data!!.authority)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

            val failed = runBlocking { UpdateManager(app).downloadAndInstallApk(server.url("/x.apk").toString()) {} }
            assertEquals("Yükləmə alınmadı (HTTP 404)", failed.exceptionOrNull()?.message)
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }
}
