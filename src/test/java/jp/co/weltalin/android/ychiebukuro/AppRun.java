/*
 * Drives the app under Robolectric the way a device would, keeping its own back stack of
 * ActivityControllers in a static list that every public entry point shares. server() and
 * pointSettingsAt() run first so that every host the app reads from system properties leads to one
 * local server. launch() or open() then clears the stack, starts the first activity and hands
 * control to follow(), which loops settle(), brings up the activities Robolectric recorded as
 * started and unwinds the finishing ones until a round changes nothing. The other helpers sign in
 * through the login WebView, walk through the tutorial to home, and lay the view tree out on a
 * 1080 by 1920 screen to read what it shows.
 */
package jp.co.weltalin.android.ychiebukuro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.weltalin.yconnect.YJLoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs the app in Robolectric as a device would: the stand-in server for every host, the launcher
 * started from the manifest's MAIN/LAUNCHER intent, and each activity the app starts brought up in
 * turn on a stack, results handed back to the activity below. Test helper, and the start's engine.
 */
public final class AppRun {
    /** The client id the app signs in with here (a setting of the sign-in SDK; the redirect scheme is the app's own). */
    public static final String CLIENT_ID = "standin-client";

    /**
     * Null until the first server() call; after that the same server serves every test in the JVM,
     * so the settings keep pointing at one port throughout.
     */
    private static StandInServer server;
    /**
     * Bottom to top: index 0 is the first activity opened and the last is the one in front; open()
     * empties it, start() pushes onto it, and finish() removes at any index.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private AppRun() {
    }

    /**
     * Starts the stand-in server (once per JVM) and points every setting at it. Call it before the
     * app's Application is created: from a test's @BeforeClass.
     */
    public static StandInServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the OS pick a free port; the data directory is the stubs.dir property,
            // or the relative path stubs when it is unset, with data appended, e.g. stubs/data.
            server = StandInServer.start(0, Paths.get(System.getProperty("stubs.dir", "stubs"), "data"));
            // url("") gives the bare base that each path below is appended to.
            pointSettingsAt(server.url(""));
        }
        return server;
    }

    /** Every host setting of the app and its SDKs, pointed at a stand-in server at base. */
    public static void pointSettingsAt(String base) {
        // These are system properties, so only code that reads them after this call sees them;
        // each is the base plus a fixed path, e.g. a base B gives B/ads for ads.url.
        System.setProperty("forceupdate.url", base + "/forceupdate/force_update.json");
        System.setProperty("mfn.url", base + "/mfn/v1/experiment");
        System.setProperty("yas.url", base + "/analytics/yas");
        System.setProperty("yssens.url", base + "/analytics/sens");
        System.setProperty("yjpv.url", base + "/analytics/pv");
        System.setProperty("ads.url", base + "/ads");
        System.setProperty("acookie.url", base + "/acookie");
        // The sign-in SDK's hosts take the bare base with no path, unlike the others.
        System.setProperty("yconnect.url", base);
        System.setProperty("yconnect.client_id", CLIENT_ID);
        System.setProperty("yconnect.passport.url", base);
        System.setProperty("powerconnect.url", base + "/powerconnect/power_connect.json");
        System.setProperty("chiebukuro.api.url", base + "/chiebukuro");
        System.setProperty("chiebukuro.maintenance.url", base + "/static/maintenance.json");
        System.setProperty("chiebukuro.versioncheck.url", base + "/static/update.json");
        System.setProperty("chiebukuro.blog.url", base + "/static/blog.xml");
        System.setProperty("chiebukuro.appealfunction.url", base + "/static/appeal_function_v1.json");
        System.setProperty("chiebukuro.hintkeyword.url", base + "/static/hint_keyword.json");
    }

    /**
     * As a new process starts, for a class whose tests sign in different users (call it from @Before):
     * Robolectric makes a new application for each test but keeps the statics, and the sign-in SDK's
     * token store (and the app's token helper) would go on with the preferences of the first test's
     * application, the queued-work services with its job scheduler.
     */
    public static void newProcess() {
        // Nulling the static field named instance on each class drops the object bound to the
        // first test's application; each class must declare a static field with exactly that name,
        // and a missing one ends in IllegalStateException.
        try {
            for (Class<?> type : new Class<?>[] {jp.co.weltalin.yconnect.secret.TokenStorage.class,
                    jp.co.weltalin.android.ychiebukuro.network.SharedLoginHelper.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Clears the queued job work and JobIntentService's per-service enqueuers, the
        // process-wide job state.
        JobsOnDevice.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher as a device does and follows the app to the screen it settles on. */
    public static Activity launch() {
        // The MAIN/LAUNCHER intent resolved from the manifest; it is null when the package
        // declares no launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(launcher);
    }

    /** Starts the activity that an intent resolves to (a link, a notification's intent) and follows. */
    public static Activity open(Intent intent) {
        // the manifest's install-time permissions, which a device grants on install
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // Each open starts a fresh stack: the controllers of earlier activities are dropped
        // without being paused or destroyed.
        stack.clear();
        start(intent);
        return follow();
    }

    /** The activity on top of the stack, or null when the app has left the screen. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app work until it is quiet, bringing up each activity it starts. Returns the top one. */
    public static Activity follow() {
        // At most 50 rounds, so an app that keeps starting or finishing activities still returns;
        // each round runs the looper first, so that the activities a click or callback started
        // have been recorded.
        for (int round = 0; round < 50; round++) {
            settle();
            boolean moved = false;
            // Robolectric hands the started activities out newest first: they go on the stack in the order started
            List<Intent> started = new ArrayList<>();
            Intent next;
            // getNextStartedActivity pops the newest first, and inserting at 0 reverses that: A
            // then B started gives [A, B], so B ends on top.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                start(intent);
                moved = true;
            }
            // Walks from the top down so that removing index i leaves the indexes below it valid;
            // finish() also hands each finished activity's result to the one below.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    moved = true;
                }
            }
            // A round that neither started nor finished anything means the app is quiet, since
            // settle already ran at its start.
            if (!moved) {
                break;
            }
        }
        return top();
    }

    private static void start(Intent intent) {
        Class<? extends Activity> type = resolve(intent);
        if (type == null) {
            return; // not one of this app's screens (a browser, a store): the device would leave the app
        }
        // The explicit copy keeps the extras and flags but names the class, so Robolectric builds
        // exactly that activity.
        Intent explicit = new Intent(intent).setComponent(new ComponentName(app(), type));
        // With CLEAR_TOP and an instance of the same class already on the stack, everything above
        // it is destroyed top first and that instance gets onNewIntent, then restart and resume;
        // with no such instance the flag has no effect and a new activity is pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i + 1) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                    }
                    stack.get(i).newIntent(explicit).restart().resume();
                    return;
                }
            }
        }
        // The current top is paused before the new activity is set up, so onPause comes before the
        // next onCreate.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        // setup() takes the new activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, explicit).setup();
        stack.add(controller);
        // The activity now below is stopped only if it is not finishing; a finishing one is left
        // for follow() to tear down through finish().
        if (stack.size() > 1 && !stack.get(stack.size() - 2).get().isFinishing()) {
            stack.get(stack.size() - 2).stop();
        }
    }

    private static void finish(int index) {
        // onTop is worked out after the removal: when the removed controller was the last, index
        // equals the new size, e.g. index 2 from a stack of 3 leaves size 2.
        ActivityController<? extends Activity> done = stack.remove(index);
        Activity finished = done.get();
        boolean onTop = index == stack.size();
        // The finished activity is torn down completely before the one below hears its result.
        done.pause().stop().destroy();
        // The bottom activity has no activity below it to take a result.
        if (index > 0) {
            Activity below = stack.get(index - 1).get();
            // receiveResult matches the finished activity's own start intent against the request
            // the one below recorded with startActivityForResult; when no request matches,
            // Robolectric throws and the catch treats it as a plain start.
            Intent request = finished.getIntent();
            int code = shadowOf(finished).getResultCode();
            try {
                shadowOf(below).receiveResult(request, code, shadowOf(finished).getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // started with startActivity: no result goes back
            }
            // Only a finished top uncovers the activity below, so only then is that activity
            // restarted and resumed; an activity removed from the middle leaves the top as it is.
            if (onTop && !below.isFinishing()) {
                stack.get(index - 1).restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> resolve(Intent intent) {
        // Explicit intents resolve by their component, implicit ones through the package manager's
        // manifest data; either way a class outside this app's package gives null, and start()
        // skips it.
        try {
            if (intent.getComponent() != null) {
                if (!intent.getComponent().getPackageName().equals(app().getPackageName())) {
                    return null;
                }
                // A component in the app's package whose class does not exist ends as
                // IllegalStateException.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            }
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) {
                return null;
            }
            return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the app's background work has come back and nothing is due. */
    public static void settle() {
        // Returns once the main looper has had no work for more than 400 ms of wall time, which
        // gives background threads that long to post back; e.g. a response posted at 1 s resets
        // quietSince, so the earliest return is at about 1.4 s. After 15 s it returns without
        // reporting that work was still coming.
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            // the screen's clock moves on too, so animations and scrolls run to their end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each pass moves the looper's clock 16 ms per 10 ms of real sleep, so delayed posts
            // come due faster than wall time, and the sleep gives other threads time to post.
            sleep(10);
        }
    }

    /** Waits (running the main looper) until done is true, at most ten seconds. */
    public static boolean await(BooleanSupplier done) {
        // Polls every 20 ms and runs the looper after each sleep, so posted callbacks can make
        // done true; it returns false only when ten seconds pass first, and it never throws.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored rather than thrown, so an interrupted sleep just ends
            // early and the caller's loop goes on.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Signs a user of the sign-in stand-in in through the login screen that the app has just
     * opened (the top activity shows the SDK's web login): the stand-in's redirect goes to the
     * screen's WebView as the browser would hand it, then the app is followed.
     */
    public static Activity signInOnLoginScreen(String yid) throws IOException {
        // Precondition: the top activity holds a WebView that has already loaded the login page.
        Activity login = top();
        WebView webView = findWebView(login.getWindow().getDecorView());
        // The last URL the SDK loaded is the login page on the local server; a yid adds a query
        // parameter, e.g. page?x=1 becomes page?x=1&yid=<yid>, and a null yid leaves the URL
        // unchanged.
        String page = shadowOf(webView).getLastLoadedUrl();
        if (yid != null) {
            page = Uri.parse(page).buildUpon().appendQueryParameter("yid", yid).build().toString();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header, the redirect to the app's own
        // scheme, can be read; a response without one throws with its status code.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        if (location == null) {
            throw new IllegalStateException(page + " gave " + connection.getResponseCode() + " and no redirect");
        }
        // Calling onPageStarted with the redirect URL is how the SDK's WebViewClient sees the
        // browser reach it; the wait that follows lasts until the login activity is finishing, at
        // most ten seconds.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);
        await(login::isFinishing);
        return follow();
    }

    /**
     * Depth first with children in order, so the first WebView in tree order is returned, and null
     * when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The launcher, through the first-run tutorial picking nothing, to home. */
    public static Activity home() {
        // Clicks the tutorial's next button until follow() settles on an activity of another
        // class; the loop ends only then.
        Activity screen = launch();
        while (screen instanceof jp.co.weltalin.android.ychiebukuro.activity.TutorialActivity) {
            screen.findViewById(R.id.tutorial_next).performClick();
            screen = follow();
        }
        return screen;
    }

    /**
     * Home with a user of the sign-in stand-in signed in (yid as signInOnLoginScreen takes it), the
     * way a user gets there: the launcher, through the first-run tutorial picking nothing, home's
     * post button to the login screen, then back from the question form to home.
     */
    public static Activity signedInHome(String yid) throws IOException {
        // home() must show top_post_button; the click opens the login screen, which follow()
        // brings up. signInOnLoginScreen returns the screen the app settled on after sign-in,
        // which is finished here, and the last follow() hands its result down and resumes home.
        home().findViewById(R.id.top_post_button).performClick();
        follow();
        signInOnLoginScreen(yid).finish();
        return follow();
    }

    /** The view with the id that the screen shows (not one on a pager's page off the screen), or null. */
    public static View shown(View root, int id) {
        texts(root); // a layout pass puts each view in its place
        // Returns the first match in tree order; the search does not descend into a view that has
        // the id, so a nested view with the same id inside it is never returned.
        List<View> found = new ArrayList<>();
        findShown(root, 0, 0, id, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void findShown(View view, int x, int y, int id, List<View> found) {
        // Screen positions add up: x and y are the parent's origin less its scroll, plus this
        // view's left or top and its translation. E.g. a pager's page at left 1080 in an
        // unscrolled pager has left 1080 and is skipped, while a pager scrolled by 1080 brings it
        // to 0.
        int left = x + view.getLeft() + (int) view.getTranslationX();
        int top = y + view.getTop() + (int) view.getTranslationY();
        // A hidden view or one off the 1080 by 1920 screen has its whole subtree skipped.
        if (view.getVisibility() != View.VISIBLE || left >= 1080 || top >= 1920
                || left + view.getWidth() <= 0 || top + view.getHeight() <= 0) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findShown(((ViewGroup) view).getChildAt(i), left - view.getScrollX(), top - view.getScrollY(), id, found);
            }
        }
    }

    public static boolean signedIn() {
        return YJLoginManager.isLoggedIn(app());
    }

    /** What the screen shows: the activity, its title, the texts of its visible views, a dialog over it, the last toast. */
    public static String describe(Activity activity) {
        // A null activity, which top() returns once the app has left the screen, gives a fixed
        // line rather than an exception.
        StringBuilder out = new StringBuilder();
        if (activity == null) {
            return "(no screen of the app)";
        }
        out.append("screen: ").append(activity.getClass().getSimpleName()).append('\n');
        CharSequence title = activity.getTitle();
        // The support action bar's title, when the bar exists and its title is not null, replaces
        // the window title.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        out.append("title: ").append(title).append('\n');
        out.append("text:\n");
        for (String text : texts(activity.getWindow().getDecorView())) {
            out.append("  ").append(text).append('\n');
        }
        // Only the most recent dialog Robolectric recorded is checked, and only while it is
        // showing; an earlier dialog under it is not listed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                out.append("  ").append(text).append('\n');
            }
        }
        // ShadowToast keeps the latest toast's text, so it is reported whether or not the toast
        // would still be on the screen.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** The texts of the views that are shown, in the order of the view tree, after a layout pass. */
    public static List<String> texts(View root) {
        // Measures and lays out the root at exactly 1080 by 1920, the same screen size that
        // collect and findShown clip against; the sizes must change together.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // a drawing pass: scrolling views (a pager turning its page) take their place in it
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        List<String> found = new ArrayList<>();
        // The root starts at origin 0, 0 because it was laid out there.
        collect(root, 0, 0, found);
        return found;
    }

    /** x and y: where the view's parent puts its own (0, 0) on the screen. */
    private static void collect(View view, int x, int y, List<String> found) {
        // An invisible or gone view hides its whole subtree, so this check comes before any child
        // is visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int left = x + view.getLeft() + (int) view.getTranslationX();
        int top = y + view.getTop() + (int) view.getTranslationY();
        if (left >= 1080 || top >= 1920 || left + view.getWidth() <= 0 || top + view.getHeight() <= 0) {
            return; // off the screen, as a pager's other pages are
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped; the others are trimmed and line breaks become spaces so
            // each view gives one line, e.g. " Ask\nnow " gives "Ask now".
            if (text != null && text.toString().trim().length() > 0) {
                found.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), left - view.getScrollX(), top - view.getScrollY(), found);
            }
        }
    }
}
