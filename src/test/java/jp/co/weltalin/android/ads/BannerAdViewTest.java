/*
 * Robolectric tests that request a BannerAdView from a server started on a temporary data
 * directory. Each test first writes the JSON for its ad unit into that directory. The listener
 * appends what each callback receives to a list, and the tests read those lists after await has
 * pumped the main looper. The WebView's client is then driven by hand to produce the load and
 * click callbacks.
 */
package jp.co.weltalin.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.android.ads.sharedlib.response.ErrorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private static Path data;
    private static StandInServer server;

    /**
     * Each list takes exactly what its callback receives: the URL passed to onAdFailed goes into
     * clicked, and the ErrorInfo passed to onAdClicked goes into errors.
     */
    private final List<Object> loaded = new ArrayList<>();
    private final List<String> clicked = new ArrayList<>();
    private final List<ErrorInfo> errors = new ArrayList<>();
    private final AdBannerListener listener = new AdBannerListener() {
        @Override
        public void onAdLoaded(BannerAdView adView) {
            loaded.add(adView);
        }

        @Override
        public void onAdFailed(BannerAdView adView, String url) {
            clicked.add(url);
        }

        @Override
        public void onAdClicked(BannerAdView adView, ErrorInfo errorInfo) {
            errors.add(errorInfo);
        }
    };

    @Before
    public void startServer() throws Exception {
        // server is static and checked for null, so the first test starts it and later tests reuse
        // it and its data directory.
        if (server == null) {
            data = Files.createTempDirectory("ads");
            Files.createDirectories(data.resolve("ads"));
            server = StandInServer.start(0, data);
        }
        // Set before every request so the banner's lookups go to this server.
        System.setProperty("ads.url", server.url("/ads/v2/ads"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Polls every 20 ms for up to 10 seconds and returns quietly on timeout, so the assertions
     * that follow report the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper runs callbacks posted there while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private BannerAdView request(String unit) {
        Application app = RuntimeEnvironment.getApplication();
        BannerAdView banner = new BannerAdView(app, unit);
        banner.setDebug(false);
        banner.setYJAdBannerListener(listener);
        banner.requestAd();
        return banner;
    }

    @Test
    public void bannerShowsTheAdFiresItsImpressionAndPassesClicksOn() throws Exception {
        // The impression URL is written with {server} so that, once requested, the beacon reaches
        // this same server, where the test finds it.
        Files.writeString(data.resolve("ads/banner1.json"), "{\"adtype\":\"ydn_banner\",\"ads\":[{"
                + "\"adhtml\":\"<html><head></head><body>Banner one</body></html>\",\"status\":\"isad\","
                + "\"image\":{\"banner\":{\"width\":320,\"height\":50}},"
                + "\"ex_imps_url\":[\"{server}/ads/beacon/imps?ad=banner1\"]}]}");
        BannerAdView banner = request("banner1");
        // The impression beacon is the last request of a successful load, so waiting for it covers
        // the lookup too.
        await(() -> !server.hits("/ads/beacon/imps").isEmpty());

        // The lookup carries the ad unit as adunitid.
        assertTrue(server.hits("/ads/v2/ads/lookup").get(0).query().contains("adunitid=banner1"));
        assertEquals("ad=banner1", server.hits("/ads/beacon/imps").get(0).query());
        assertEquals(1, banner.getChildCount());
        WebView ad = (WebView) banner.getChildAt(0);
        // shadowOf exposes the HTML that was loaded into the WebView with a base URL.
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Banner one"));
        assertTrue(errors.isEmpty());

        // Calling onPageFinished by hand simulates the page finishing; only then is the banner
        // reported as loaded.
        shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
        assertSame(banner, loaded.get(0));
        // A percent-encoded target reaches the listener decoded, with %3A%2F%2F becoming ://.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "https%3A%2F%2Flp.example%2Fbanner");
        assertEquals("https://lp.example/banner", clicked.get(0));
    }

    @Test
    public void serverErrorReachesTheErrorCallbackWithItsCode() throws Exception {
        // The JSON for this unit holds nothing but an http_status of 500.
        Files.writeString(data.resolve("ads/broken.json"), "{\"http_status\":500}");
        BannerAdView banner = request("broken");
        await(() -> !errors.isEmpty());

        assertEquals(1, errors.size());
        // The error's text doubles as the assertion message, so a mismatch shows the whole
        // ErrorInfo; the 500 must come out as Code=111.
        assertTrue(errors.get(0).toString(), errors.get(0).toString().contains("Code=111"));
        // A failed request adds no WebView and never reports a load.
        assertEquals(0, banner.getChildCount());
        assertTrue(loaded.isEmpty());
    }
}
