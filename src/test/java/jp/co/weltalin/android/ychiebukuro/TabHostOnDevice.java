/*
 * Declares Robolectric shadows for TabHost and its TabSpec that add no behaviour of their own:
 * TabHost gets only what ShadowViewGroup provides and Spec is empty, so the framework's own tab
 * code runs.
 */
package jp.co.weltalin.android.ychiebukuro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The framework's own TabHost, as a device runs it: Robolectric's shadow keeps the tabs in a list of
 * its own and puts no tab on the TabWidget, where the app's TabHostView finds them
 * (robolectric.properties names these shadows for every run).
 */
@Implements(TabHost.class)
public class TabHostOnDevice extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
