/*
 * Builds bid requests under Robolectric and checks the JSON that generateBidRequest returns for a
 * banner and a rewarded placement. setUp installs a test Main dispatcher and initializes Moloco so
 * the services can read the application context, and tearDown restores Main. params fixes every
 * field except the ad type and bid floor.
 */
package com.moloco.sdk.adapter

import android.Manifest
import android.app.Activity
import android.location.LocationManager
import android.os.Build
import com.applovin.mediation.adapter.parameters.MaxAdapterParameters
import com.applovin.mediation.adapters.moloco.setPrivacy
import com.moloco.sdk.publisher.Moloco
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class BidRequestGeneratorTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        Moloco.initialize(activity)
    }

    @After
    fun tearDown() = Dispatchers.resetMain()

    private fun params(adType: AdType, bidFloor: Double?) = BidRequestParams(
        activity, "publisher", "platform", "CA", "USA", "dm", "1.0", "unit", "name", bidFloor, adType, null
    )

    @Test
    fun bannerRequestCarriesDeviceDataAndMaxConsent() = runTest {
        // The flags go through setPrivacy, so they are in Moloco.privacySettings before params()
        // reads them as its default.
        setPrivacy(mock(MaxAdapterParameters::class.java).also {
            `when`(it.hasUserConsent()).thenReturn(true)
            `when`(it.isAgeRestrictedUser).thenReturn(false)
            `when`(it.isDoNotSell).thenReturn(null)
        })
        val request = generateBidRequest(params(AdType.Banner(320, 50), 0.5))

        assertEquals(activity.packageName, request.getJSONObject("app").getString("bundle"))
        val device = request.getJSONObject("device")
        assertEquals(Build.MANUFACTURER, device.getString("make"))
        assertEquals(activity.resources.displayMetrics.widthPixels, device.getInt("w"))
        // No location permission is granted here, and the geo type is 2; the rewarded test expects
        // 1 once a location is known.
        assertEquals(2, device.getJSONObject("geo").getInt("type"))
        assertTrue(device.getString("ifa").isNotEmpty())
        val imp = request.getJSONArray("imp").getJSONObject(0)
        assertEquals(0, imp.getInt("instl"))
        assertEquals(0, imp.getJSONObject("ext").getInt("reward"))
        assertEquals(320, imp.getJSONObject("banner").getInt("w"))
        assertFalse(imp.has("video"))
        assertEquals(0.5, imp.getDouble("bidfloor"), 0.0)
        val regs = request.getJSONObject("regs")
        // Consent true is expected as gdpr 1, age restriction false as coppa 0, and the unknown
        // do-not-sell flag as a null ccpa.
        assertEquals(0, regs.getInt("coppa"))
        assertEquals(1, regs.getJSONObject("ext").getInt("gdpr"))
        assertTrue(regs.getJSONObject("ext").isNull("ccpa"))
    }

    @Test
    fun rewardedRequestCarriesVideoAndKnownLocation() = runTest {
        // Fine permission alone satisfies LocationService, which accepts fine or coarse.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = activity.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            android.location.Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 1.5
                longitude = 2.5
                accuracy = 12.7f
            }
        )
        val request = generateBidRequest(params(AdType.Rewarded, null))

        val geo = request.getJSONObject("device").getJSONObject("geo")
        assertEquals(1, geo.getInt("type"))
        // An accuracy of 12.7 comes back as 12, so the fraction is dropped, not rounded.
        assertEquals(12, geo.getInt("accuracy"))
        val imp = request.getJSONArray("imp").getJSONObject(0)
        // Rewarded is expected with instl 1, reward 1 and a video object, where the banner had 0,
        // 0 and no video.
        assertEquals(1, imp.getInt("instl"))
        assertEquals(1, imp.getJSONObject("ext").getInt("reward"))
        assertEquals(7, imp.getJSONObject("video").getInt("pos"))
        // A null bid floor leaves bidfloor out of the request entirely.
        assertFalse(imp.has("bidfloor"))
    }
}
