/*
 * Drives one native ad through its whole life against a local server. A temporary data directory
 * holds the ad response and the measurement script, and NativeAdView requests the ad and reports
 * back through an AdEventListener. The test then reads the ad's fields and opens and closes a
 * measurement session on it. MeasurementHelper is activated before the request, and the impression
 * beacon is expected only after fetchNextAd hands the ad out.
 */
package jp.co.weltalin.android.ads;

import static jp.co.weltalin.android.ads.BannerAdViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.weltalin.android.ads.nativead.YJNativeAdData;
import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {

    @Test
    public void nativeAdCarriesTheServedFieldsAndIsMeasured() throws Exception {
        Path data = Files.createTempDirectory("native");
        Files.createDirectories(data.resolve("ads"));
        Files.writeString(data.resolve("ads/omsdk.js"), "var omid = {};");
        Files.writeString(data.resolve("ads/native1.json"), "{\"adtype\":\"native_infeed\","
                + "\"omsdk_js\":\"{server}/ads/omsdk.js\",\"ads\":[{"
                + "\"title\":\"Native title\",\"description\":\"Native text\",\"principal\":\"Advertiser\","
                + "\"image\":{\"standard\":{\"url\":\"https://img.example/n1.png\",\"width\":300,\"height\":200}},"
                + "\"lp_url\":\"https://lp.example/n1\",\"imps_url\":\"{server}/ads/beacon/imps?ad=native1\","
                + "\"verification_scripts\":[{\"js\":\"https://verify.example/v.js\",\"vendor_key\":\"v\",\"params\":\"p\"}]}]}");
        StandInServer server = StandInServer.start(0, data);
        // ads.url is set before NativeAdView is built, so the request goes to the local server's
        // /ads/v2/ads path.
        System.setProperty("ads.url", server.url("/ads/v2/ads"));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric denies permissions that were not granted, so INTERNET is granted for the
        // SDK's network call.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(MeasurementHelper.activate(app));

        List<ErrorInfo> errors = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag this method reads, since
        // captured locals must be effectively final.
        boolean[] ready = {false};
        NativeAdView client = new NativeAdView(app, "native1");
        client.setListener(new AdEventListener() {
            @Override
            public void onAdReady() {
                ready[0] = true;
            }

            @Override
            public void onAdError(ErrorInfo errorInfo) {
                errors.add(errorInfo);
            }
        });
        client.requestAd();
        // Stops on either callback, so a load error fails on the next assert with the collected
        // ErrorInfo list as its message instead of waiting out a timeout.
        await(() -> ready[0] || !errors.isEmpty());

        assertTrue(errors.toString(), ready[0]);
        assertTrue(client.hasNextAd());
        // Loading the ad alone must not send any beacon.
        assertTrue(server.hits("/ads/beacon/").isEmpty());
        YJNativeAdData ad = client.fetchNextAd();
        assertEquals("Native title", ad.getTitle());
        assertEquals("Native text", ad.getDescription());
        assertEquals("https://img.example/n1.png", ad.getStandardImageUrl());
        // The response holds a single ad, so one fetch empties the queue.
        assertFalse(client.hasNextAd());
        await(() -> !server.hits("/ads/beacon/imps").isEmpty());
        // The beacon's query string is the one written into imps_url in the response.
        assertEquals("ad=native1", server.hits("/ads/beacon/imps").get(0).query());

        View adView = new View(app);
        // The session exists only while measuring: it is present after startMeasurement and
        // finishMeasurement clears it again.
        assertTrue(MeasurementHelper.startMeasurement(ad, adView));
        assertNotNull(ad.getOmidAdSession().getAdSession());
        assertTrue(MeasurementHelper.finishMeasurement(Collections.singletonList(ad)));
        assertEquals(null, ad.getOmidAdSession().getAdSession());
        server.stop();
    }
}
