package com.example.data

import com.example.data.model.Channel
import java.util.UUID

object M3uParser {

    private val attrRegex = Regex("""([\w-]+)="([^"]*)"""")

    fun parse(text: String): List<Channel> {
        val channels = mutableListOf<Channel>()
        val ids = mutableSetOf<String>()
        var info: String? = null
        for (raw in text.lineSequence()) {
            val line = raw.trim()
            if (line.startsWith("#EXTINF", ignoreCase = true)) info = line
            else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                channels += entry(info, line, channels.size + 1, ids)
                info = null
            }
        }
        return channels
    }

    private fun entry(info: String, url: String, position: Int, ids: MutableSet<String>): Channel {
        val attrs = attrRegex.findAll(info).associate { it.groupValues[1].lowercase() to it.groupValues[2].trim() }
        // The title follows the first comma outside quoted attribute values
        var quoted = false
        var comma = -1
        for ((i, c) in info.withIndex()) {
            if (c == '"') quoted = !quoted
            else if (c == ',' && !quoted) { comma = i; break }
        }
        val name = (if (comma >= 0) info.substring(comma + 1).trim() else "")
            .ifEmpty { attrs["tvg-name"].orEmpty() }.ifEmpty { "Kanal $position" }
        val tvgId = attrs["tvg-id"].orEmpty()
        val id = if (tvgId.isNotEmpty() && ids.add(tvgId)) tvgId
        else UUID.nameUUIDFromBytes("$name|$url".toByteArray()).toString()
        return Channel(
            id = id,
            number = attrs["tvg-chno"]?.toIntOrNull() ?: position,
            name = name,
            streamUrl = url,
            logoUrl = attrs["tvg-logo"]?.ifEmpty { null },
            group = attrs["group-title"]?.ifEmpty { null } ?: "Digər"
        )
    }
}
