/*
 * Checks XtreamVod's parsers for streams and categories on JSON arrays that mix valid, malformed
 * and incomplete entries, comparing against whole VodItem and VodCategory values.
 */
package pt.tvplayer.android.network

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.data.VodItem

@RunWith(RobolectricTestRunner::class)
class XtreamVodTest {
    @Test
    fun streamsSkipEntriesWithoutANumericIdAndKeepTheirFields() {
        val items = XtreamVod.parseStreams(
            """[{"stream_id":"7","name":"M","stream_icon":"i","category_id":"10","container_extension":"mkv",
                 "rating":"7.2","added":"123"},
                {"stream_id":"abc"}, "not an object", {"name":"NoId"}, {"stream_id":0}]"""
        )
        // A non-numeric id, a non-object element and a missing id are each skipped. Id 0 is kept
        // with the name "VOD" and the constructor's defaults for every other field.
        assertEquals(listOf(VodItem(7, "M", "i", "10", "mkv", "7.2", "123"), VodItem(0, "VOD")), items)
    }

    @Test
    fun categoriesNeedAnIdAndDefaultTheirName() {
        val categories = XtreamVod.parseCategories(
            """[{"category_id":"10","category_name":"Ação"},{"category_name":"NoId"},{"category_id":"11"}]"""
        )
        // An entry without an id is dropped, and a missing name becomes "Outros".
        assertEquals(listOf(VodCategory("10", "Ação"), VodCategory("11", "Outros")), categories)
    }
}
