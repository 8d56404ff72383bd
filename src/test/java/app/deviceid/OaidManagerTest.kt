/*
 * Checks that OaidManager keeps the OAID in memory and in preferences, reloads it from preferences
 * only while the in-memory value is empty, and that both HeaderInterceptor and AuthInterceptor
 * send it. The in-memory value and the stored value under OAID_KEY are shared state, so this test
 * clears both before it checks the reload.
 */
package app.deviceid

import app.account.sentThrough
import app.ads.api.AuthInterceptor
import app.net.api.ApiHeaders
import app.net.api.HeaderInterceptor
import app.view.ext.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OaidManagerTest {

    @Test
    fun theDeviceOaidIsStoredReloadedWhileEmptyAndSentByBothInterceptors() {
        val app = RuntimeEnvironment.getApplication()
        // the app's start asked the MSA service; its answer is kept and stored
        val oaid = OaidManager.getOaid()
        assertTrue(oaid.isNotEmpty())
        // The value obtained at start must already be stored under OAID_KEY.
        assertEquals(oaid, PreferenceUtils.get(app, OaidManager.OAID_KEY, ""))

        // Clearing memory and storage together makes getOaid return "", because there is nothing
        // to reload.
        OaidManager.setOaid("")
        PreferenceUtils.put(app, OaidManager.OAID_KEY, "")
        assertEquals("", OaidManager.getOaid())
        PreferenceUtils.put(app, OaidManager.OAID_KEY, "stored-oaid")
        assertEquals("stored-oaid", OaidManager.getOaid())
        PreferenceUtils.put(app, OaidManager.OAID_KEY, "later-oaid")
        // Once memory holds "stored-oaid", a later change to preferences is not picked up, because
        // the reload happens only while memory is empty.
        assertEquals("stored-oaid", OaidManager.getOaid())

        assertEquals("stored-oaid", sentThrough(HeaderInterceptor()).getHeader(ApiHeaders.OAID))
        // AuthInterceptor puts the OAID in the form-encoded body as the field oaid=…, so the test
        // splits the body on "&" to find it.
        assertTrue(sentThrough(AuthInterceptor()).body.readUtf8().split("&").contains("oaid=stored-oaid"))
    }
}
