/*
 * Checks that UrlTimestamper.addTimestamp replaces every __TS__ with the current time in
 * milliseconds and leaves URLs without the macro unchanged.
 */
package app.deviceid

import org.junit.Assert.*
import org.junit.Test

class UrlTimestamperTest {
    @Test
    fun everyMacroBecomesTheCurrentTimeAndOtherUrlsStay() {
        val before = System.currentTimeMillis()
        // Both replaced values are parsed as longs. They must be equal, so one timestamp serves
        // all occurrences, and it must fall between the times read before and after the call.
        val (a, b) = UrlTimestamper.addTimestamp("http://h/p?t=__TS__&u=__TS__").removePrefix("http://h/p?t=").split("&u=").map { it.toLong() }
        assertTrue(a == b && a in before..System.currentTimeMillis())
        assertEquals("http://h/p?t=1", UrlTimestamper.addTimestamp("http://h/p?t=1"))
    }
}
