/*
 * Drives home through the app's own launch path and checks it against the requests it sends to the
 * test server. Most feed checks take a count of matching server hits with feedPagesAsked before an
 * action and compare it after that action, so earlier requests don't affect the result. The menu
 * icon, the drawer and the ad container are read straight from fields of TopActivity. Each test
 * starts with AppRun.newProcess() and a fresh home. The overlay-banner bucket is assigned once for
 * the whole class, before any launch.
 */
package jp.co.weltalin.android.ychiebukuro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import jp.co.weltalin.android.ads.BannerAdView;
import jp.co.weltalin.android.ychiebukuro.AppRun;
import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: its tabs, the feed's reload and paging, the notice icon, the drawer and the banner ad. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    @BeforeClass
    public static void standIn() throws IOException {
        // the overlay banner experiment puts the user in the bucket that shows the banner
        AppRun.server().assignBucket("mfn_8615", "ovl_01");
    }

    @Before
    public void newProcess() {
        // Runs before every test, so each one launches home on its own rather than reusing the
        // previous test's screens.
        AppRun.newProcess();
    }

    /** The launcher, through the first-run tutorial (picking nothing), to home. */
    private static TopActivity home() {
        Activity screen = AppRun.home();
        assertTrue(AppRun.describe(screen), screen instanceof TopActivity);
        return (TopActivity) screen;
    }

    /**
     * Counts feed requests whose query has page set to exactly the given number. It matches
     * "page=N&" inside the query or "page=N" at its end, so for page 1 a query ending in "page=12"
     * is not counted, while "x=1&page=1&y=2" is.
     */
    private static int feedPagesAsked(int page) throws IOException {
        int n = 0;
        for (standin.StandInServer.Hit hit : AppRun.server().hits("/chiebukuro/feed/get")) {
            if (hit.query().contains("page=" + page + "&") || hit.query().endsWith("page=" + page)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theTabsListTheirQuestionsAndTheFeedReloadsAndPages() throws Exception {
        TopActivity home = home();
        ViewPager pager = home.viewPager;
        // Tab 0 is the recommended tab, whose feed is the one paged below.
        assertEquals("おすすめ", pager.getAdapter().getPageTitle(0));
        // a guest has no notices
        assertEquals(R.drawable.ic_notice, shadowOf(home.optionsMenuItem.getIcon()).getCreatedFromResId());

        // pull to refresh: the feed asks for its first page again
        int firstPages = feedPagesAsked(1);
        // No swipe gesture is simulated. The private mListener field of SwipeRefreshLayout is read
        // by reflection and its onRefresh is called directly, so the test depends on that field
        // name in the library.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) AppRun.shown(home.getWindow().getDecorView(), R.id.pullToRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the spinner on first means isRefreshing() being false afterwards shows that home
        // itself ended the refresh.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        AppRun.follow();
        // Exactly one more first-page request: the pull reloads the feed from page 1 and asks for
        // nothing else on that page.
        assertEquals(firstPages + 1, feedPagesAsked(1));
        assertFalse(pull.isRefreshing());

        // scrolling to the end brings the next page
        RecyclerView feed = pull.findViewById(R.id.recyclerView);
        int secondPages = feedPagesAsked(2);
        // Scrolling to the last row is what asks for the next page, so the request for page 2
        // rises by exactly one.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppRun.follow();
        assertEquals(secondPages + 1, feedPagesAsked(2));
        // Scrolls to the new last row after page 2 has been appended, so the text read next
        // includes the newly added rows.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        AppRun.follow();
        String shown = AppRun.texts(feed).toString();
        assertTrue(shown, shown.contains("風邪をひいたとき、お風呂に入ってもいいのでしょうか？"));

        // the hurry tab: the open questions that ask for haste; the new tab: all open questions of the last day
        pager.setCurrentItem(1);
        AppRun.follow();
        assertEquals("回答急募！", pager.getAdapter().getPageTitle(1));
        List<String> hurry = AppRun.texts(home.getWindow().getDecorView());
        assertTrue(hurry.toString(), hurry.contains("至急お願いします。炊飯器が壊れてしまいました。鍋でご飯を炊く方法を教えてください…"));
        // The hurry tab lists only questions that ask for haste, so an ordinary open question must
        // be absent.
        assertFalse(hurry.toString(), hurry.contains("Pythonで大きなCSVファイルを少しずつ読み込むにはどうすればいいですか？"));
        pager.setCurrentItem(2);
        AppRun.follow();
        assertEquals("新着Q&A", pager.getAdapter().getPageTitle(2));
        List<String> newest = AppRun.texts(home.getWindow().getDecorView());
        assertTrue(newest.toString(), newest.contains("Pythonで大きなCSVファイルを少しずつ読み込むにはどうすればいいですか？"));
        // The new tab is limited to the last day's open questions, so an older one must not
        // appear.
        assertFalse(newest.toString(), newest.contains("ギターを始めたいのですが、最初はアコースティックギターとエレキギターのどちらがい…"));
    }

    @Test
    public void aSignedInUserWithNewsSeesTheNoticeIconLit() throws Exception {
        // the stand-in's user has unread notices: answers to the user's questions
        AppRun.signedInHome(null);
        // home, opened again, asks for the notices with the user's token
        TopActivity home = (TopActivity) AppRun.launch();

        // Home asked for the notice list, which is only possible with a signed-in user's token.
        assertFalse(AppRun.server().hits("/chiebukuro/notice/list_for_ios_v4").isEmpty());
        // The lit icon is checked by the drawable resource it was created from, while a guest sees
        // the plain one.
        assertEquals(R.drawable.ic_notice_new, shadowOf(home.optionsMenuItem.getIcon()).getCreatedFromResId());
    }

    /** The toolbar's menu button; the drawer slides open frame by frame as the screen is drawn. */
    private static boolean openDrawer(TopActivity home) {
        shadowOf(home).clickMenuItem(android.R.id.home);
        // Advances the main looper 16 ms per pass and walks the view tree each time. It stops as
        // soon as the drawer reports open, or after 100 passes (1.6 s of looper time), so a drawer
        // that never opens makes the caller's assertion fail instead of hanging.
        for (int frame = 0; frame < 100 && !home.drawerLayout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            AppRun.texts(home.getWindow().getDecorView());
        }
        return home.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void theDrawerOpensAndItsItemsGoWhereTheySay() {
        TopActivity home = home();

        assertTrue(openDrawer(home));
        // Choosing a drawer item closes the drawer, so each item below opens it again first.
        home.findViewById(R.id.category_item).performClick();
        Activity categories = AppRun.follow();
        assertTrue(AppRun.describe(categories), categories instanceof SearchCategoryActivity);

        categories.finish();
        // Finishing the category screen and following returns to home before the drawer is used
        // again.
        AppRun.follow();
        assertTrue(openDrawer(home));
        home.findViewById(R.id.help_item).performClick();
        // Help leaves the app, so its intent is taken from the started activities and checked by
        // the URL it carries.
        Intent help = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals("https://qa.service.example/topic/guide/top/", help.getDataString());

        assertTrue(openDrawer(home));
        home.findViewById(R.id.about_app_item).performClick();
        Activity about = AppRun.follow();
        assertTrue(AppRun.describe(about), about instanceof AboutAppActivity);
    }

    @Test
    public void theBannerAdShowsFromTheAdsStandIn() throws Exception {
        TopActivity home = home();
        // The banner is added asynchronously after the ad lookup, so the test waits for a child in
        // the container.
        AppRun.await(() -> home.adContainer.getChildCount() > 0);

        assertEquals(View.VISIBLE, home.adContainer.getVisibility());
        assertTrue(((ViewGroup) home.adContainer).getChildAt(0) instanceof BannerAdView);
        assertTrue(AppRun.server().hits("/ads").stream().anyMatch(hit -> hit.path().endsWith("/lookup")
                && hit.query().contains("adunitid=YOUR_AD_UNIT_ID")));
    }

    @Test
    public void homeResumedOverSixHoursAfterItsLastRefreshAsksForItsTabsAgain() throws Exception {
        TopActivity home = home();
        int feed = feedPagesAsked(1);
        int hurry = AppRun.server().hits("/chiebukuro/bridge/search").size();
        // Backdates the last refresh by 7 hours, past the six-hour limit, so the next resume must
        // reload.
        new AppPreferences(home).lastRefreshTopTime().set(System.currentTimeMillis() - 7 * 60 * 60 * 1000L);

        // the user looks at another screen and comes back, where the sign-in promotion opens over home
        home.findViewById(R.id.top_search_box).performClick();
        // Opening search and finishing it makes home resume. The screen that follow() then returns
        // is the sign-in promotion over home.
        AppRun.follow().finish();
        AppRun.follow();
        assertEquals(feed + 1, feedPagesAsked(1));
        // Both the recommended feed and the hurry tab's search are asked for again, one request
        // each.
        assertEquals(hurry + 1, AppRun.server().hits("/chiebukuro/bridge/search").size());

        // that was the last refresh: home, shown again when the promotion is closed, asks for nothing
        AppRun.top().finish();
        // Closing the promotion resumes home again. Because the refresh time was just renewed, the
        // feed count stays the same.
        assertTrue(AppRun.follow() == home);
        assertEquals(feed + 1, feedPagesAsked(1));
    }
}
