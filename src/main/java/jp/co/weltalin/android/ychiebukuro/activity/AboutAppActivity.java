package jp.co.weltalin.android.ychiebukuro.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.R;
import jp.co.weltalin.android.ychiebukuro.bean.SimpleInfo;
import jp.co.weltalin.android.ychiebukuro.common.util.AppLogger;
import jp.co.weltalin.android.ychiebukuro.common.util.AppVersionUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.StreamUtil;
import jp.co.weltalin.android.ychiebukuro.common.util.UrlUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.UserActionLogger;
import jp.co.weltalin.android.ychiebukuro.list.adapter.AboutAppAdapter;
import jp.co.weltalin.android.ychiebukuro.storage.AppPreferences;
import jp.co.weltalin.android.ychiebukuro.ui.view.NavigationDrawerView;
import jp.co.weltalin.android.yssens.YSSensList;
import jp.co.weltalin.android.yssens.YSSensLinkModule;

public class AboutAppActivity extends NavigationDrawerActivity {

    private static final String PAGE_ID = "2080511031";

    private static final String PAGE_NAME = "app_info";

    /**
     * Row titles in display order. setupMenuList and the switch in onMenuItemClicked both match
     * these exact strings, so renaming a title means renaming its case label too. Index i here
     * must stay aligned with menuKeys[i].
     */
    private static final String[] menuTitles = {
            "バージョン情報",
            "利用規約",
            "プライバシー",
            "ソフトウェア・ガイドライン",
            "利用のルール",
            "ExampleQAをお使いのみなさまへ",
            "著作権情報"
    };

    private static final String GUIDE_TOP = "https://qa.service.example/topic/guide/top/";
    private static final String GUIDE_RULE = "https://qa.service.example/topic/guide/rule";
    private static final String ABOUT_DOC_TERMS = "https://about.service.example/docs/info/terms/";
    private static final String PRIVACY_POLICY = "https://privacy.service.example/";


    /**
     * Beacon link keys parallel to menuTitles, seven for seven. logAppInfo registers every key,
     * and onMenuItemClicked reports menuKeys[position], so a reordered title needs its key moved
     * with it.
     */
    private static String[] menuKeys = {"version", "terms", "pvpolicy", "guidline", "rule", "chieGuide", "cpright"};

    private static final String GUIDLINE = "https://about.service.example/common/terms/chapter1/#cf5th ";

    DrawerLayout drawerLayout;

    NavigationDrawerView navigationView;

    Toolbar toolbar;

    ListView listView;


    /**
     * Makes onResume log the screen only once per activity instance, not on every return to the
     * foreground.
     */
    private boolean resumeLogged = false;

    /**
     * Builds one app_info beacon module with a link per entry of menuKeys, each at position "0",
     * sends it with the screen-view track, and then sends the page name to AppLogger.
     */
    private void logAppInfo() {
        YSSensLinkModule beaconItem = new YSSensLinkModule("app_info");
        for (String key : menuKeys) {
            beaconItem.addLink(key, "0");
        }

        YSSensList ysSensList = new YSSensList();
        ysSensList.add(beaconItem.getMap());

        trackScreen(PAGE_ID, PAGE_NAME, "top", new HashMap<String, String>(), ysSensList);
        AppLogger.getInstance().sendLog(PAGE_NAME);
    }

    /**
     * drawerLayout must already be bound, because the drawer is closed from the start edge right
     * after the URL is handed to UrlUtils.
     */
    private void openUrl(String url) {
        UrlUtils.openUrl(this, url);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Passes the toolbar home item to handleToggleItem of the drawer base class; setupMenuList
     * sets the home indicator to icon_menu.
     */
    void onHomeSelected(MenuItem item) {
        handleToggleItem(item);
    }

    /**
     * Needs drawerLayout, navigationView, toolbar and listView to be bound first;
     * AboutAppActivity_.onViewChanged calls this right after binding them.
     */
    void setupMenuList() {
        super.setupDrawer(drawerLayout, navigationView, 5);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_menu);
        }
        // Each title becomes a SimpleInfo whose id is its index. Only the version row gets a body,
        // the current version name, which onMenuItemClicked later reads back to copy.
        List<SimpleInfo> informations = new ArrayList<>();
        final AboutAppAdapter adapter = new AboutAppAdapter(this);
        int i = 0;
        for (String title : menuTitles) {
            final SimpleInfo information = new SimpleInfo();
            information.setTitle(title);
            // i is only incremented inside setId below, so at this point menuTitles[i] is the same
            // string as title.
            if ("バージョン情報".equals(menuTitles[i])) {
                information.setBody(AppVersionUtil.getVersionName(this));
            }
            information.setId(i++);
            informations.add(information);
        }
        adapter.setItems(informations);
        listView.setAdapter(adapter);
        // Sent here, so the beacon goes out each time the views are bound and this method runs.
        logAppInfo();
    }

    /**
     * position comes from the list click listener. Negative values are ignored, and a title with
     * no matching case does nothing and tracks nothing.
     */
    void onMenuItemClicked(int position) {
        if (position < 0) return;
        switch (menuTitles[position]) {
            case "バージョン情報":
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager == null) return;

                // The row is read back from the adapter, so the copied text is exactly the body
                // that setupMenuList put on the version row.
                SimpleInfo simpleInfo = (SimpleInfo) listView.getItemAtPosition(position);
                ClipData clipData = ClipData.newPlainText("", simpleInfo.getBody());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(this, R.string.detailsActivity_about_app_version_copy_toast_message, Toast.LENGTH_SHORT).show();

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
            case "利用規約":
                openUrl(ABOUT_DOC_TERMS);

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
            case "プライバシー":
                openUrl(PRIVACY_POLICY);

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
            case "ソフトウェア・ガイドライン":
                openUrl(GUIDLINE);

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
            case "利用のルール":
                openUrl(GUIDE_RULE);

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
            case "ExampleQAをお使いのみなさまへ":
                openUrl(GUIDE_TOP);

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
            case "著作権情報":
                // The whole asset is read into a string before the dialog is built. On IOException
                // no dialog appears and the drawer is left open, but the action is still tracked
                // below.
                try {
                    InputStream stream = this.getAssets().open("license.txt");
                    String licenceText = StreamUtil.readStream(stream);

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.aboutAppActivity_about_works_title)
                            .setMessage(licenceText)
                            .setPositiveButton(R.string.ok, null)
                            .show();

                    drawerLayout.closeDrawer(GravityCompat.START);
                } catch (IOException e) {
                    DebugLog.logThrowable(e);
                }

                trackAction(PAGE_ID, PAGE_NAME, menuKeys[position], "0", null, null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instantiated for its side effects before the base class initializes
        new AppPreferences(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeLogged) {
            resumeLogged = true;
            UserActionLogger.logScreen("inform-about", PAGE_ID);
        }
    }
}
