package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.XtreamCredentials
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.DarkBg
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

@Composable
fun SettingsScreen(
    portalUrl: String,
    customM3u: String,
    bufferMs: Long,
    xtreamCredentials: XtreamCredentials,
    macAddress: String,
    deviceKey: String,
    appVersion: String,
    onSaveSettings: (String, String, Long, XtreamCredentials) -> Unit,
    onCheckForUpdate: () -> Unit,
    onClearCache: () -> Unit,
    onBack: () -> Unit
) {
    var portal by remember { mutableStateOf(portalUrl) }
    var m3u by remember { mutableStateOf(customM3u) }
    var buffer by remember { mutableStateOf(bufferMs.toString()) }
    var host by remember { mutableStateOf(xtreamCredentials.host) }
    var user by remember { mutableStateOf(xtreamCredentials.username) }
    var pass by remember { mutableStateOf(xtreamCredentials.password) }

    BackHandler(onBack = onBack)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBg)
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("AYARLAR", color = CyanAccent, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Field("Portal ünvanı", portal) { portal = it }
        Field("Xüsusi M3U ünvanı", m3u) { m3u = it }
        Field("Bufer (ms)", buffer) { buffer = it }
        Field("Xtream server", host) { host = it }
        Field("Xtream istifadəçi adı", user) { user = it }
        Field("Xtream şifrə", pass) { pass = it }
        Text("MAC: $macAddress", color = TextSecondary, fontSize = 16.sp)
        Text("Cihaz açarı: $deviceKey", color = TextSecondary, fontSize = 16.sp)
        Text("Versiya: $appVersion", color = TextSecondary, fontSize = 16.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = {
                    // A buffer that is not a number keeps the current value
                    onSaveSettings(portal, m3u, buffer.trim().toLongOrNull() ?: bufferMs, XtreamCredentials(host, user, pass))
                },
                colors = ButtonDefaults.buttonColors(containerColor = CyanAccent, contentColor = Color.Black)
            ) {
                Text("YADDA SAXLA", fontWeight = FontWeight.Bold)
            }
            OutlinedButton(onClick = onCheckForUpdate) { Text("YENİLƏMƏNİ YOXLA", color = TextPrimary) }
            OutlinedButton(onClick = onClearCache) { Text("KEŞİ TƏMİZLƏ", color = TextPrimary) }
            OutlinedButton(onClick = onBack) { Text("GERİ", color = TextPrimary) }
        }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) = OutlinedTextField(
    value = value,
    onValueChange = onChange,
    label = { Text(label) },
    singleLine = true,
    modifier = Modifier.fillMaxWidth()
)
