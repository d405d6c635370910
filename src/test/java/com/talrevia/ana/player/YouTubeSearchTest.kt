/*
 * Checks that parsing a search response prefers the medium thumbnail, drops non-video items and
 * repeated ids, gives an empty thumbnail when none is present, and returns an empty list for a
 * body without items.
 */
package com.talrevia.ana.player

import org.junit.Assert.assertEquals
import org.junit.Test

class YouTubeSearchTest {
    @Test fun parsesTheApiShapeAndDropsRepeatedAndNonVideoItems() {
        val json = """{"items":[
            {"id":{"videoId":"a1"},"snippet":{"title":"One","channelTitle":"Ch","thumbnails":{"default":{"url":"d"},"medium":{"url":"m"}}}},
            {"id":{"kind":"youtube#channel","channelId":"c"},"snippet":{"title":"A channel"}},
            {"id":{"videoId":"a1"},"snippet":{"title":"One again"}},
            {"id":{"videoId":"b2"},"snippet":{"title":"Two","channelTitle":"Ch2"}}]}"""
        assertEquals(listOf(SearchResult("a1", "One", "Ch", "m"), SearchResult("b2", "Two", "Ch2", "")), YouTubeSearch.parse(json))
        assertEquals(emptyList<SearchResult>(), YouTubeSearch.parse("{}"))
    }
}
