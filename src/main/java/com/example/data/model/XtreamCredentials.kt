/*
 * Turns an Xtream host, username and password into an M3U playlist URL, and reports whether all
 * three are non-blank.
 */
package com.example.data.model

import java.net.URLEncoder

data class XtreamCredentials(
    val host: String = "",
    val username: String = "",
    val password: String = ""
) {
    fun toM3uUrl(): String {
        val cleanHost = host.trim().trimEnd('/')
        // URL-encoding stops characters such as & in a password from splitting the query string.
        return "$cleanHost/get.php?username=${URLEncoder.encode(username.trim(), "UTF-8")}&password=${URLEncoder.encode(password.trim(), "UTF-8")}&type=m3u_plus&output=ts"
    }

    fun isValid(): Boolean {
        return host.isNotBlank() && username.isNotBlank() && password.isNotBlank()
    }
}
