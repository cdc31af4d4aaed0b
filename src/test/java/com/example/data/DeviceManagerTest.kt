package com.example.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceManagerTest {

    @Test
    fun identityIsWellFormedAndKept() {
        val app = RuntimeEnvironment.getApplication()
        val mac = DeviceManager.getMacAddress(app)
        val key = DeviceManager.getDeviceKey(app)
        assertTrue(mac, mac.matches(Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}")))
        assertTrue(key.isNotBlank())
        assertEquals(mac, DeviceManager.getMacAddress(app))
        assertEquals(key, DeviceManager.getDeviceKey(app))
    }
}
