package com.example

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.DeviceManager
import com.example.data.IptvRepository
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun startShowsActivationScreenWithDeviceIdentity() {
        resetViewModelFactory()
        val server = MockWebServer().apply { enqueue(MockResponse().setResponseCode(404)) }
        val app = ApplicationProvider.getApplicationContext<Application>()
        IptvRepository(app).portalUrl = server.url("/").toString()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText(DeviceManager.getMacAddress(app), substring = true).assertIsDisplayed()
            rule.onNodeWithText(DeviceManager.getDeviceKey(app), substring = true).assertIsDisplayed()
        }
        server.shutdown()
    }
}

// AndroidViewModelFactory keeps the first Application it saw in a static; each Robolectric test has its own
fun resetViewModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java
    .getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
