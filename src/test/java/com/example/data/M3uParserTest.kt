package com.example.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class M3uParserTest {

    @Test
    fun parsesM3uPlusEntries() {
        val text = """
            #EXTM3U x-tvg-url="http://epg/x.xml"
            #EXTINF:-1 tvg-id="aztv.az" tvg-name="AzTV" tvg-logo="http://l/a.png" group-title="Yerli, Xəbər" tvg-chno="7",AzTV HD
            #EXTVLCOPT:http-user-agent=VLC
            http://s/1.ts
            junk line
            #EXTINF:-1 tvg-name="Idman" group-title="",Idman TV

            http://s/2.ts
            #EXTINF:-1 tvg-id="aztv.az",Film
            # comment
            http://s/3.ts
            #EXTINF:-1,No url
        """.trimIndent()
        val list = M3uParser.parse(text)
        assertEquals(listOf("AzTV HD", "Idman TV", "Film"), list.map { it.name })
        assertEquals(listOf(7, 2, 3), list.map { it.number })
        assertEquals(listOf("http://s/1.ts", "http://s/2.ts", "http://s/3.ts"), list.map { it.streamUrl })
        assertEquals(listOf("Yerli, Xəbər", "Digər", "Digər"), list.map { it.group })
        assertEquals("http://l/a.png", list[0].logoUrl)
        assertNull(list[1].logoUrl)
        assertEquals("aztv.az", list[0].id)
        assertEquals(3, list.map { it.id }.toSet().size)
        assertEquals(list.map { it.id }, M3uParser.parse(text).map { it.id })
    }

    @Test
    fun emptyOrBrokenTextGivesNoChannels() {
        for (text in listOf("", "garbage\nhttp://x/1.ts", "#EXTM3U\n#EXTINF:-1,Only title", "<html>404</html>")) {
            assertTrue(M3uParser.parse(text).isEmpty())
        }
    }
}
