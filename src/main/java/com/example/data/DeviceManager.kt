package com.example.data

import android.content.Context
import kotlin.random.Random

object DeviceManager {

    private fun stored(context: Context, key: String, make: () -> String): String {
        val prefs = context.getSharedPreferences("device_identity", Context.MODE_PRIVATE)
        return prefs.getString(key, null) ?: make().also { prefs.edit().putString(key, it).apply() }
    }

    // Random locally-administered unicast MAC, kept once made
    fun getMacAddress(context: Context): String = stored(context, "mac_address") {
        val bytes = Random.nextBytes(6)
        bytes[0] = (bytes[0].toInt() and 0xFC or 0x02).toByte()
        bytes.joinToString(":") { "%02X".format(it) }
    }

    fun getDeviceKey(context: Context): String = stored(context, "device_key") {
        List(8) { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
    }
}
