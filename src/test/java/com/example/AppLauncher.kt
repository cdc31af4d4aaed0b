package com.example

import android.app.Application
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.IptvRepository
import com.example.ui.MainViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Starts the app as Android would: MainActivity launched by Robolectric, with the portal URL of
 * -Dportal=... entered in the app's own settings store first. Prints the texts of the first screen
 * once the status check has ended. Not part of the test run: README names its command.
 */
@RunWith(AndroidJUnit4::class)
class AppLauncher {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        System.getProperty("portal")?.let { IptvRepository(app).portalUrl = it }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var viewModel: MainViewModel? = null
            scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
            rule.waitUntil(30_000) { !viewModel!!.isLoadingStatus.value }
            rule.waitForIdle()
            rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it) }
        }
    }
}
