/*
 * Finds a Chrome build that offers the Custom Tabs service, checks whether it is new enough to
 * use, pre-connects to it and opens URLs in a tab. The static checks all go through
 * findChromePackage, which caches its first hit for the life of the process. warmUp binds to the
 * service, creates a session and asks it to pre-load the URI. It then reports the outcome once to
 * a ChromeCustomTabsListener and unbinds. launchCustomTabWithFlags builds its intent with the
 * session stored on the shared singleton, so warmUp is meant to run before a launch.
 */
package jp.co.weltalin.yconnect.sso.chrome;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.weltalin.yconnect.signature.AppLogger;

public class ChromeCustomTabsHelper {
  private static final String logTag = "a";

  /**
   * Single shared instance. session, contextRef and listener live on it, so each warmUp replaces
   * whatever the previous call left.
   */
  private static ChromeCustomTabsHelper instance;
  private CustomTabsSession session;
  /**
   * Held weakly so the long-lived singleton does not keep the caller's Context, often an Activity,
   * from being collected. It is cleared after unbinding.
   */
  private WeakReference<Context> contextRef;

  /**
   * Set by warmUp and nulled after its first notification, so each warmUp reports at most once
   * through this field.
   */
  private ChromeCustomTabsListener listener;

  private static final String[] chromePackageNames = {
      "com.android.chrome", // stable
      "com.chrome.beta",    // beta
      "com.chrome.dev"      // dev
  };

  /**
   * Process-wide cache of the first matching package. Only a non-empty result is stored, so a
   * failed lookup runs again on the next call.
   */
  private static String cachedPackageName;

  /**
   * Getter of instance.
   * @return instance
   */
  public static ChromeCustomTabsHelper getInstance() {
    // Created on first use and then reused for the rest of the process.
    if (instance == null) {
      instance = new ChromeCustomTabsHelper();
    }
    return instance;
  }

  /**
   * Check whether a ChromeCustomTabs is usable.
   * @param context     context
   * @param useAnyChrome if 'true', ChromeCustomTabs is treated as usable without further checks
   * @return 'true' if ChromeCustomTabs is usable, otherwise 'false'
   */
  public static boolean isCustomTabsUsable(Context context, boolean useAnyChrome) {
    // With useAnyChrome the package and version checks are skipped entirely, so this returns true
    // even when no Chrome is installed.
    if (useAnyChrome) {
      return true;
    }
    return isCustomTabsAvailable(context);
  }

  /**
   * Check whether ChromeCustomTabs is available.
   * @param context context
   * @return True if ChromeCustomTabs is available.
   */
  public static boolean isCustomTabsAvailable(Context context) {
    if (isChromeVersionSupported(context)) {
      // Below API 26 a version check alone is not enough. The stable package must also carry the
      // updated-system-app flag, as isChromeUpdated checks.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        return isChromeUpdated(context);
      }
      return true;
    }
    return false;
  }

  static String getLogTag() {
    return logTag;
  }

  /**
   * Check if chrome has been updated.
   *
   * @param context context
   * @return 'true' if chrome was updated or a package other than the stable one is used,
   *     otherwise 'false'
   */
  public static boolean isChromeUpdated(Context context) {
    ApplicationInfo appInfo;
    String packageNameToUse = ChromeCustomTabsHelper.findChromePackage(context);
    if (TextUtils.isEmpty(packageNameToUse)) {
      return false;
    }
    // If it is not the official Chrome's package name, it is supposed to be updated.
    if (packageNameToUse.equals("com.android.chrome")) {
      try {
        appInfo = context.getPackageManager().getApplicationInfo(packageNameToUse, 0);
        // Check whether FLAG_UPDATED_SYSTEM_APP is set to flags
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
          return true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        AppLogger.debug(logTag, "failed to get status.");
      }
      // Reached both when the flag is clear and when the package lookup failed, so either case
      // reports false.
      AppLogger.debug(logTag, "\"" + packageNameToUse + "\" has not updated.");
      return false;
    }
    return true;
  }

  /**
   * CustomTabsのサポートバージョンかを判断します。
   * @param context アプリケーションコンテキスト
   * @return true:サポート可、false:サポート不可
   */
  public static boolean isChromeVersionSupported(Context context) {
    String packageName = findChromePackage(context);
    if (!TextUtils.isEmpty(packageName)) {
      try {
        String version = context.getPackageManager()
            .getPackageInfo(packageName, 0).versionName;
        AppLogger.debug(logTag, "versionName: " + version);
        // Only the number before the first dot is compared. For example, versionName 120.0.6099.43
        // splits to 120, and 45 <= 120 gives true; 44.0.2403.133 gives false.
        String[] versionStrings = version.split("\\.", 0);
        if (45 <= Integer.parseInt(versionStrings[0])) {
          return true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        AppLogger.debug(logTag, "failed get app version.");
      }
    }
    return false;
  }

  /**
   * Specify the package name of your ChromeCustomTabs.
   * Each PackageName is saved in cache.
   * @param context context.
   * @return PackageName.
   */
  public static String findChromePackage(Context context) {
    if (!TextUtils.isEmpty(cachedPackageName)) {
      return cachedPackageName;
    }

    String packageNameToUse;

    Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
    // Asks the package manager for every service that handles the Custom Tabs action, so an
    // installed package that does not export it is never chosen.
    List<ResolveInfo> resolveInfos = context.getPackageManager().
        queryIntentServices(serviceIntent, 0);

    if (resolveInfos != null) {
      Set<String> packageNames = new HashSet<>(Arrays.asList(chromePackageNames));

      // The first match in the order the package manager returns wins, not the order of
      // chromePackageNames; the set only filters.
      for (ResolveInfo serviceInfo : resolveInfos) {
        ServiceInfo info = serviceInfo.serviceInfo;
        if (info != null && packageNames.contains(info.packageName)) {
          packageNameToUse = info.packageName;
          AppLogger.debug(logTag, "packageNameToUse: "+packageNameToUse);
          cachedPackageName = packageNameToUse;
          return packageNameToUse;
        }
      }
    }

    // No supported package was found. A null here makes warmUp fail and the availability checks
    // return false.
    return null;
  }

  public void warmUp(
      Context context,
      final Uri uri,
      final ChromeCustomTabsListener listener) {
    AppLogger.debug(logTag, "Start ChromeCustomTabs warming up.");

    String packageNameToUse = ChromeCustomTabsHelper.findChromePackage(context);
    if (packageNameToUse == null) {
      AppLogger.debug(logTag, "Chrome's packageName is not found.");
      // The listener passed in is called directly here, because the field has not been set yet.
      listener.onCustomTabsFailed();
      return;
    }
    // Both fields are stored before binding because the connection callbacks read them, possibly
    // after this method has returned.
    this.contextRef = new WeakReference<>(context);
    this.listener = listener;
    CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
      @Override
      public void onCustomTabsServiceConnected(
          ComponentName name,
          CustomTabsClient client) {
        // warmup(0L) asks the browser process to start. The session created next is kept in the
        // shared field for later launches.
        client.warmup(0L);
        session = client.newSession(
            new CustomTabsCallback() {
              @Override
              public void onNavigationEvent(int navigationEvent, Bundle extras) {
              }

              @Override
              public void extraCallback(String callbackName, Bundle args) {
              }
            });

        // Notifying before unbinding means mayLaunchUrl is issued while the service is still
        // bound.
        notifyListener();
        // Unbind the service connection once the session has been established.
        unbindChromeService();
      }

      private void notifyListener() {
        if (ChromeCustomTabsHelper.this.listener == null) {
          AppLogger.error(logTag, "listener has been released.");
          return;
        }
        // Reports ready only when a session was created and the browser accepted the pre-load hint
        // for uri. A null session or a false return both report failure.
        boolean isSessionValid = session != null && session.mayLaunchUrl(uri, null, null);
        if (isSessionValid) {
          ChromeCustomTabsHelper.this.listener.onCustomTabsReady();
        } else {
          ChromeCustomTabsHelper.this.listener.onCustomTabsFailed();
        }
        // Cleared so that a later call of this callback finds no listener and only logs an error
        // instead of notifying twice.
        ChromeCustomTabsHelper.this.listener = null;
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // NOP
      }

      private void unbindChromeService() {
        if (ChromeCustomTabsHelper.this.contextRef == null) {
          AppLogger.info(logTag, "weakContext has been released.");
          return;
        }
        Context context = ChromeCustomTabsHelper.this.contextRef.get();
        if (context == null) {
          AppLogger.info(logTag, "context has been released.");
          return;
        }
        try {
          // Unbinds this same connection. A RuntimeException from the platform is only logged, so
          // the callback never throws.
          context.unbindService(this);
        } catch (RuntimeException e) {
          AppLogger.info(logTag, "Failed to unbind CustomTabsServiceConnection");
        }
        ChromeCustomTabsHelper.this.contextRef = null;
      }
    };
    // Binding is asynchronous. A true return only means the bind was started, and the session
    // arrives later in onCustomTabsServiceConnected.
    boolean isBind = CustomTabsClient.bindCustomTabsService(context, packageNameToUse, connection);

    if (!isBind) {
      AppLogger.debug(logTag, "Failed to bind CustomTabsService.");
      listener.onCustomTabsFailed();
    }
  }

  public void launchCustomTab(
      final Context context,
      final String packageName,
      final Uri uri) {
    // The default launch adds FLAG_ACTIVITY_NO_HISTORY, so the tab's activity is not kept in the
    // back stack once the user leaves it.
    launchCustomTabWithFlags(context, packageName, uri,
        Arrays.asList(
            Intent.FLAG_ACTIVITY_NO_HISTORY));
  }

  public void launchCustomTabWithFlags(
      final Context context,
      final String packageName,
      final Uri uri,
      final List<Integer> flags) {
    AppLogger.info(logTag, "perform ChromeCustomTabs.");

    // Uses the session from the most recent warmUp that connected. If none has connected, session
    // is still null here.
    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(session).build();

    // Pinning the package makes the URL open in the chosen Chrome build rather than in the default
    // browser.
    customTabsIntent.intent.setPackage(packageName);
    // A null list adds no extra flags. Otherwise each entry is OR-ed into the intent's flags.
    if (flags != null) {
      for (Integer flag : flags) {
        customTabsIntent.intent.addFlags(flag);
      }
    }
    customTabsIntent.launchUrl(context, uri);
  }
}
