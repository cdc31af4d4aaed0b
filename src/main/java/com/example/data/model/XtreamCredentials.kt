package com.example.data.model

data class XtreamCredentials(
    val host: String = "",
    val username: String = "",
    val password: String = ""
) {
    fun toM3uUrl(): String {
        val cleanHost = host.trim().trimEnd('/')
        return "$cleanHost/get.php?username=${username.trim()}&password=${password.trim()}&type=m3u_plus&output=ts"
    }

    fun isValid(): Boolean {
        return host.isNotBlank() && username.isNotBlank() && password.isNotBlank()
    }
}
