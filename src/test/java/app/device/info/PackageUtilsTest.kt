/*
 * Checks how PackageUtils.getDeviceIdentifier chooses the identifier it returns. On the default
 * SDK with no IMEI, it generates a "~" followed by 24 digits and returns that same value again on
 * later calls. With the SDK set to P, a device id set on the TelephonyManager shadow and
 * READ_PHONE_STATE granted, it returns that IMEI. After the permission is denied it still returns
 * the same IMEI. SDK_INT is a static field shared by every later test in the process, so it is
 * restored in a finally block.
 */
package app.device.info

import android.Manifest.permission.READ_PHONE_STATE
import android.os.Build
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PackageUtilsTest {

    @Test
    fun theIdentifierIsTheImeiElseTheCachedOneElseAGeneratedOne() {
        val app = RuntimeEnvironment.getApplication()
        val generated = PackageUtils.getDeviceIdentifier(app)
        // The identifier is passed as the assertion message, so a failing run shows the value that
        // did not match.
        assertTrue(generated, generated.matches(Regex("~\\d{24}")))
        // A second call must return the identical generated value rather than generating a new
        // one.
        assertEquals(generated, PackageUtils.getDeviceIdentifier(app))

        // the IMEI is read below Android Q, with READ_PHONE_STATE
        val sdk = Build.VERSION.SDK_INT
        // This writes Build.VERSION.SDK_INT by reflection so the code takes its below-Q branch;
        // the value stays changed until the finally block restores it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("866123456789012")
            shadowOf(app).grantPermissions(READ_PHONE_STATE)
            assertEquals("866123456789012", PackageUtils.getDeviceIdentifier(app))
            shadowOf(app).denyPermissions(READ_PHONE_STATE)
            // With the permission now denied, the IMEI that was read while it was granted is still
            // returned.
            assertEquals("866123456789012", PackageUtils.getDeviceIdentifier(app))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
