/*
 * Keeps a cookie current by re-checking on every activity resume and on login changes, then
 * sending queued requests. init must run first with an Application context; it stores the context
 * and registers the lifecycle and login callbacks. A resume waits two seconds, compares the
 * current GAID and opt-out with stored GAID, OPTOUT and EXPIRE, and queues a request only when
 * something changed or expired. handleRequest sends requests one at a time through a queue guarded
 * by a priority and a requesting flag. saveCookieWithExpire persists the cookie name, value and
 * list and sets them in the WebView, rolling back through restoreWebViewCookies on failure.
 */
package acookie.store

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException

class InitInteractor(
    private val appContext: AppContextProvider,
    private val ackRequest: AckRequest,
    internal val appPref: PrefStore,
    internal val preIdPref: PrefStore,
    private val wvCookie: WebCookies,
    private val reqQueue: InitEventQueueApi,
    private val gaidInfo: GaidInfo,
    private val isRequesting: RequestingFlag,
    private val requestingPriority: RequestingPriority,
    internal val loginAccessToken: LoginAccessToken,
    private val loginObserver: ILoginObserver,
    private val isDebug: DebugFlag
) : BaseBean {
    /**
     * Sets the debug switch both globally and on the injected flag; a non-Application context is
     * only logged, so no resume checks or login callbacks are installed.
     */
    override fun init(input: InitInput) {
        DebugConfig.isDebug = input.isDebug
        appContext.setContext(input.applicationContext)
        isDebug.setDebug(input.isDebug)
        val context = input.applicationContext
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(LifecycleCallbacks(context))
            // Each of the three login observer callbacks launches its own check on GlobalScope, so
            // the checks run asynchronously.
            loginObserver.setCallbacks({ GlobalScope.launch { InitCheckLambda(InitCheckCapture(this@InitInteractor, context))() } }, { GlobalScope.launch { InitCheckSecondLambda(InitCheckSecondCapture(this@InitInteractor, context))() } }, { GlobalScope.launch { InitCheckThirdLambda(InitCheckThirdCapture(this@InitInteractor, context))() } })
            val debugMessage = "Initialized. isDebug=" + input.isDebug
            if (DebugConfig.isDebug) {
                Log.d("YJACookieLibrary", debugMessage)
            }
        } else {
            Log.e("YJACookieLibrary", "Failed to init YJACookieLibrary because context is not Application.")
        }
    }


    /**
     * Only onActivityResumed does work, and it uses the Application context passed from init
     * rather than the activity.
     */
    private inner class LifecycleCallbacks internal constructor(private val context: Context) : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            loginObserver.notifyResumed()
            GlobalScope.launch {
                appPref.get(context, "YJACOOKIELIBRARY", 0)
                // Waits two seconds inside the coroutine before reading the GAID and opt-out.
                delay(2000)
                val gaid = gaidInfo.getGaid(context)
                val optOut = gaidInfo.getOptOut(context)
                val prevGaid = appPref.get(context, "GAID", null as String?)
                val prevOptOut = appPref.get(context, "OPTOUT", false)
                val expire = appPref.get(context, "EXPIRE", 0L)
                val prevType = appPref.getInt(context, "TYPE", 0)
                val nextType: Int
                // Skips the request only when a non-empty GAID and a non-null opt-out both match
                // the stored values and the current time in seconds is at or before EXPIRE; with
                // EXPIRE 1000 and now 1001 a request is made.
                if (!gaid.isNullOrEmpty() && gaid == prevGaid && optOut != null && optOut == prevOptOut && System.currentTimeMillis() / 1000 <= expire) {
                    val message = DebugConfig.isDebug
                    if (message) {
                        Log.d("YJACookieLibrary", "No request required.")
                    }
                } else {
                    val accessToken = loginAccessToken.getToken(context)
                    val isLogoutFlag = loginAccessToken.isEmpty(context)
                    val isUpdatedGaid = gaid.isNullOrEmpty() || gaid != prevGaid
                    val isUpdatedOptOut = optOut == null || optOut != prevOptOut
                    // Type is chosen in order: a changed GAID or opt-out while stored TYPE is 0
                    // gives 0; otherwise no access token gives 2, isEmpty true gives 0, else 1.
                    // For example, stored TYPE 1 with no token yields 2.
                    nextType = if ((isUpdatedGaid || isUpdatedOptOut) && prevType == 0) {
                        0
                    } else if (accessToken.isNullOrEmpty()) {
                        2
                    } else if (isLogoutFlag) {
                        0
                    } else {
                        1
                    }
                    // Resume-triggered requests always use priority 0.
                    handleRequest(RequestQueueElement(context, nextType, 0))
                }
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) { /* Do nothing. */
        }

        override fun onActivityStopped(activity: Activity) { /* Do nothing. */
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { /* Do nothing. */
        }

        override fun onActivityDestroyed(activity: Activity) { /* Do nothing. */
        }

    }

    /**
     * An element is dropped only when the running priority is strictly higher; equal priority is
     * accepted. With priority 1 in progress a new priority 0 element is dropped, while the idle
     * value -1 admits it.
     */
    internal fun handleRequest(element: RequestQueueElement) {
        when {
            (requestingPriority.getPriority() > element.priority) -> {
                if (DebugConfig.isDebug) {
                    Log.d("YJACookieLibrary", "Canceled new request because of priority.")
                }
                return
            }
            else -> { reqQueue.offer(element) }
        }

        // The element is left in the queue and is sent only by a later pass through the draining
        // loop below.
        if (isRequesting.isRequesting()) {
            if (DebugConfig.isDebug) {
                Log.d("YJACookieLibrary", "Canceled new request because another request exists.")
            }
            return
        }

        // Elements are handled one at a time: priority and requesting flag are set for each and
        // reset to -1 and false after fetch returns.
        while (reqQueue.peek() != null) {
            val queueIndex = reqQueue.poll() ?: break
            requestingPriority.setPriority(queueIndex.priority)
            val appPref = this.appPref
            val context = queueIndex.context
            var cookies: String? = null
            isRequesting.setRequesting(true)
            // If the expiry cannot be reset, the stored cookies are dropped and no request is sent.
            val isExpireReset = try {
                // cookies is still null at this point, so null is written to EXPIRE.
                appPref.put(context, "EXPIRE", cookies)
                true
            } catch (e: Exception) {
                restoreWebViewCookies(queueIndex.context)
                false
            }
            if (isExpireReset) {
                appPref.get(queueIndex.context, "YJACOOKIELIBRARY", 0)
                preIdPref.get(queueIndex.context, "YJACOOKIELIBRARY", 0)
                // Missing values fall back to an empty cookie value, an empty GAID and opt-out
                // false; the token is sent only when isEmpty reports false.
                val cookieValue = appPref.get(queueIndex.context, "ACOOKIE_VALUE", "")
                val preId =
                    preIdPref.get(queueIndex.context, "ACOOKIE_PRE_ID", null as String?)
                val gaid = gaidInfo.getGaid(queueIndex.context) ?: ""
                val optOut = gaidInfo.getOptOut(queueIndex.context) ?: false
                if (!loginAccessToken.isEmpty(queueIndex.context)) {
                    cookies = loginAccessToken.getToken(queueIndex.context)
                }
                val isDebug = isDebug.isDebug()
                // The callback receives this interactor plus the element, GAID and opt-out used
                // for this request.
                val callback =
                    AcookieRequestCallback(this, queueIndex, gaid, optOut)
                ackRequest.fetch(queueIndex.context, cookieValue, preId, gaid, optOut, cookies, queueIndex.type, queueIndex.priority, isDebug, callback)
            }
            requestingPriority.setPriority(-1)
            isRequesting.setRequesting(false)
        }
    }

    /**
     * A null expire falls back to ExpireTime.calcExpire(). Any failure in saveCookies, including
     * the NullPointerException it throws for a missing name, value or list, clears stored and
     * WebView cookies yet still writes a fresh expiry.
     */
    fun saveCookieWithExpire(context: Context, name: String?, value: String?, cookieList: List<String>?, expire: Long?) {
        try {
            saveCookies(context, name, value, cookieList)
            val realExpire = expire ?: ExpireTime.calcExpire()
            appPref.put(context, "EXPIRE", realExpire)
        } catch (e: Exception) {
            restoreWebViewCookies(context)
            appPref.put(context, "EXPIRE", ExpireTime.calcExpire())
        }
    }

    /**
     * Clears name and value, then removes each cookie in the COOKIES list from the WebView by
     * name, domain and path; a failed removal is logged and the rest continue, and COOKIES is
     * cleared afterwards.
     */
    internal fun restoreWebViewCookies(context: Context) {
        appPref.put(context, "ACOOKIE_NAME", null as String?)
        appPref.put(context, "ACOOKIE_VALUE", null as String?)
        val cookies = appPref.get(context, "COOKIES", null as String?)

        for (cookie in CookieParser.parseCookies(cookies)) {
            val attributes = CookieParser.splitCookieAttributes(cookie)
            val name = attributes["name"] ?: ""
            val domain = attributes["domain"] ?: ""
            val path = attributes["path"] ?: ""
            try {
                wvCookie.removeCookie("https://www.portal.example/", name, domain, path)
            } catch (e: Exception) { Log.w("YJACookieLibrary", "Failed to save cookies.") }
        }
        appPref.put(context, "COOKIES", null as String?)
    }

    /**
     * Writes and checks are interleaved, so an empty value leaves the new name stored until
     * saveCookieWithExpire's rollback clears it.
     */
    private fun saveCookies(context: Context, name: String?, value: String?, cookieList: List<String>?) {
        if (name.isNullOrEmpty()) throw NullPointerException()
        appPref.put(context, "ACOOKIE_NAME", name)
        if (value.isNullOrEmpty()) throw NullPointerException()
        appPref.put(context, "ACOOKIE_VALUE", value)

        if (cookieList.isNullOrEmpty()) throw NullPointerException()
        // Cookies are set in the WebView before the stored list is merged.
        for (cookie in cookieList) wvCookie.setCookie("https://www.portal.example/", cookie)

        var index = 0
        val prev = appPref.get(context, "COOKIES", null as String?)
        val prevCookieList = CookieParser.parseCookies(prev)
        for (cookie in cookieList) {
            val attributes = CookieParser.splitCookieAttributes(cookie)
            val name2 = attributes["name"] ?: ""
            val domain = attributes["domain"] ?: ""
            val path = attributes["path"] ?: ""
            index = -1
            // A stored cookie with the same name, domain and path is replaced in place, otherwise
            // the new one is appended; stored "a=1; Path=/" and new "a=2; Path=/" leave one entry,
            // "a=2; Path=/".
            for ((tmpIndex, prevCookie) in prevCookieList.withIndex()) {
                val prevAttributes = CookieParser.splitCookieAttributes(prevCookie)
                val prevName = prevAttributes["name"]
                val prevDomain = prevAttributes["domain"]
                val prevPath = prevAttributes["path"]
                if (prevName == name2 && prevDomain == domain && prevPath == path) {
                    index = tmpIndex
                    break
                }
            }
            if (index == -1) prevCookieList.add(cookie) else prevCookieList[index] = cookie
        }
        var cookiesJsonSting: String? = null
        try {
            val cookieJsonArray = JSONArray()
            for (cookie in prevCookieList) cookieJsonArray.put(cookie)
            cookiesJsonSting = cookieJsonArray.toString()
        } catch (e: JSONException) { Log.w("YJACookieLibrary", "Failed to create cookies string from cookie list.") }

        // The merged list is written only when serialisation gave a non-empty string; otherwise
        // the previous COOKIES value stays.
        if (!cookiesJsonSting.isNullOrEmpty()) appPref.put(context, "COOKIES", cookiesJsonSting)
    }
}
