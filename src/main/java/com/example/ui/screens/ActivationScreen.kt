package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.DeviceStatus
import com.example.ui.theme.CyanAccent
import com.example.ui.theme.DarkBg
import com.example.ui.theme.GreenActive
import com.example.ui.theme.RedWarning
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

@Composable
fun ActivationScreen(
    macAddress: String,
    deviceKey: String,
    deviceStatus: DeviceStatus?,
    portalUrl: String,
    isLoadingStatus: Boolean,
    channelsLoaded: Boolean,
    onRefreshStatus: () -> Unit,
    onNavigateToPlayer: () -> Unit,
    onNavigateToSettings: () -> Unit
) {
    val isActive = deviceStatus?.status == "active"
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(DarkBg)
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Before the first answer the model's default title is shown
        Text(
            text = (deviceStatus ?: DeviceStatus(status = "", macAddress = macAddress)).title,
            color = CyanAccent,
            fontSize = 32.sp,
            fontWeight = FontWeight.Black
        )
        Text("MAC ÜNVANI", color = TextMuted, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(macAddress, color = TextPrimary, fontSize = 40.sp, fontWeight = FontWeight.Bold)
        Text("CİHAZ AÇARI", color = TextMuted, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(deviceKey, color = TextPrimary, fontSize = 40.sp, fontWeight = FontWeight.Bold)
        Text("Portal: $portalUrl", color = TextSecondary, fontSize = 16.sp)

        if (isLoadingStatus) {
            CircularProgressIndicator(color = CyanAccent)
        }
        deviceStatus?.let { s ->
            if (isActive) {
                Text("Status: AKTİV", color = GreenActive, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Server: ${s.serverName}", color = TextSecondary, fontSize = 16.sp)
                Text("Bitmə tarixi: ${s.expireDate}", color = TextSecondary, fontSize = 16.sp)
                Text("Qalan gün: ${s.daysLeft}", color = TextSecondary, fontSize = 16.sp)
            } else {
                Text("Status: ${s.status.uppercase()}", color = RedWarning, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(s.message, color = TextSecondary, fontSize = 16.sp, textAlign = TextAlign.Center)
            }
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The player is reachable only with an active status and a loaded list
            if (isActive && channelsLoaded) {
                Button(
                    onClick = onNavigateToPlayer,
                    colors = ButtonDefaults.buttonColors(containerColor = CyanAccent, contentColor = Color.Black)
                ) {
                    Text("KANALLARA KEÇ", fontWeight = FontWeight.Bold)
                }
            }
            OutlinedButton(onClick = onRefreshStatus) {
                Text("YENİLƏ", color = TextPrimary)
            }
            OutlinedButton(onClick = onNavigateToSettings) {
                Text("AYARLAR", color = TextPrimary)
            }
        }
    }
}
