/*
 * Performs one blocking lookup against the cookie service and reports the outcome through an
 * AcookieCallback. fetch passes its arguments to HttpFetcher, which has RequestBuilder assemble a
 * GET with the URL query and identifying headers and runs it on the shared OkHttpClient in CLIENT.
 * fetch then reads the body, pulls each JSON field into an AcookieResponse through ResponseParser,
 * and chooses onSuccess, onSuccessUntyped or onFailure from the HTTP status and the body's
 * response_code. Each branch of fetch ends in exactly one listener call.
 */
package acookie.client

import acookie.store.AckRequest
import acookie.store.AcookieCallback
import acookie.store.AcookieError
import acookie.store.AcookieResponse
import acookie.store.DebugConfig
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.webkit.WebSettings
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Request the A-Cookie. 访问ACOOKIE服务器，获取用户标识aCookie和PreID
 *
 * 使用OKHttp3进行同步调用,需要从网络处理中提取出来时，需要另启线程进行操作
 */
class AcookieRequester : AckRequest {

    /**
     * Process the Request
     *
     * 请求主要流程：
     * 1.构造请求头
     * 2.构造请求
     * 3.发起请求
     * 4.处理请求回复
     * 5.回调用户
     * @param context
     * @param aCookie A-COOKIE
     * @param preId Pre-ID
     * @param gaid GAID
     * @param optOut OPTOUT
     * @param accessToken Token for E-Lookup
     * @param type type query parameter
     * @param priority Priority
     * @param useTestServer true if use Test Server
     * @param listener Callback listener
     */
    override fun fetch(
        context: Context,
        aCookie: String?,
        preId: String?,
        gaid: String,
        optOut: Boolean,
        accessToken: String?,
        type: Int,
        priority: Int,
        useTestServer: Boolean,
        listener: AcookieCallback
    ) {

        // A new fetcher and parser are made for each call and hold no state; only the HTTP client
        // in CLIENT is shared between calls.
        val fetcher = HttpFetcher()
        val parser = ResponseParser()

        if (DebugConfig.enabled) Log.d("YJACookieLibrary", "A-Cookie request.")

        // 同步HTTP访问
        val httpResponse = try {
            // Request building runs inside this try as well, so a MalformedURLException from a bad
            // acookie.url property ends here as null, just like a network error.
            fetcher.execute(
                context,
                aCookie,
                preId,
                gaid,
                optOut,
                accessToken,
                type,
                priority,
                useTestServer
            )
        } catch (e: Exception) {
            // オフライン・タイムアウト・プロトコルでのエラー
            // 離线，超时，协议错误
            null
        }

        // With no response there is neither an HTTP code nor a body code, so both slots of the
        // error hold -1 with empty messages, and the listener receives no response object.
        if (httpResponse == null) {
            Log.w("YJACookieLibrary", "Failed to fetch.")
            listener.onFailure(null, AcookieError(-1, "", -1, ""))
            return
        }

        // HTTP Response处理
        // HTTP请求的结果值
        val httpStatus = "httpCode=" + httpResponse.code() + ", httpMessage=" + httpResponse.message()
        if (DebugConfig.enabled) Log.d("YJACookieLibrary", httpStatus)

        // When body() is null, stringResponse is null and the empty-body branch below reports a
        // parse failure; string() reads the whole body into memory at once.
        val stringResponse = try {
            httpResponse.body()?.string()
        } catch (e: IOException) {
            // The body is closed both on this error path and after logging on the normal path, so
            // the connection is released on either path.
            httpResponse.body()?.close()
            Log.w("YJACookieLibrary", "Failed to read response.")
            listener.onFailure(null, AcookieError(httpResponse.code(), httpResponse.message(), -1, ""))
            return
        }

        val rawResponse = "response: $stringResponse"
        if (DebugConfig.enabled) Log.d("YJACookieLibrary", rawResponse)
        httpResponse.body()?.close()

        // Only an absent or empty body yields no response; any other body always yields an
        // AcookieResponse, even when it is not JSON, and then every field of that response is
        // null.
        val response = if (stringResponse.isNullOrEmpty()) {
            null
        } else {
            val root = try {
                JSONObject(stringResponse)
            } catch (e: JSONException) {
                null
            }

            // Each top-level field is read on its own, so a missing or mistyped field becomes null
            // without losing the others; for example {"response_code":20001} gives responseCode
            // 20001 with null message, status and expire.
            val responseCode = if (root != null) {
                try {
                    root.getInt("response_code")
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            val message = parser.readString(root, "message")
            val status = if (root != null) {
                try {
                    root.getInt("status")
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            val expire = if (root != null) {
                try {
                    root.getLong("expire")
                } catch (e: JSONException) {
                    null
                }
            } else {
                null
            }
            // getString returns a nested object as its JSON text, so the acookie object arrives
            // here as a string and is parsed a second time below.
            val aCookieNode = parser.readString(root, "acookie")

            var name: String? = null
            var value: String? = null
            var webView: ArrayList<String>? = null
            var responsePreId: String? = null
            // name, value, webView and responsePreId stay null when acookie is missing or empty;
            // when its text is not a valid object, internalNode is null and readString returns
            // null for each of the four.
            if (!aCookieNode.isNullOrEmpty()) {
                val internalNode = try {
                    JSONObject(aCookieNode)
                } catch (e: JSONException) {
                    null
                }
                name = parser.readString(internalNode, "name")
                value = parser.readString(internalNode, "value")

                // webView stays null when the webview key is missing or not an array, and becomes
                // an empty list for []; each element is stored through toString, so ["x",1]
                // becomes ["x","1"].
                val cookieDomains = parser.readString(internalNode, "webview")
                if (!cookieDomains.isNullOrEmpty()) {
                    val array = try {
                        JSONArray(cookieDomains)
                    } catch (e: JSONException) {
                        null
                    }
                    if (array != null) {
                        webView = ArrayList<String>()
                        val size = array.length()
                        for (idx in 0 until size) {
                            webView.add(array.get(idx).toString())
                        }
                    }
                }

                responsePreId = parser.readString(internalNode, "pre_id")
            }

            AcookieResponse(
                responseCode,
                message,
                status,
                expire,
                name,
                value,
                webView,
                responsePreId
            )
        }

        // Reached only for a null or empty body, because any non-empty body produces a response
        // object above.
        if (response == null) {
            Log.w("YJACookieLibrary", "Failed to parse response.")
            listener.onFailure(null, AcookieError(httpResponse.code(), httpResponse.message(), -1, ""))
            return
        }

        // 响应解析的结果
        val statusBody = "aagCode=" + response.responseCode + ", aagMessage=" + response.message
        if (DebugConfig.enabled) Log.d("YJACookieLibrary", statusBody)

        // A non-200 status is a failure even when the body parsed, and the error then carries both
        // the HTTP code and the body code, which may be null. With status 200 the body code
        // decides instead: 20000 to 20009 calls onSuccess, 20010 to 20019 calls onSuccessUntyped,
        // and any other value, including a null code, calls onFailure. For example, 20012 goes to
        // onSuccessUntyped and 40001 goes to onFailure.
        if (httpResponse.code() != 200) {
            Log.w("YJACookieLibrary", "Failed to http request.")
            listener.onFailure(
                response,
                AcookieError(
                    httpResponse.code(),
                    httpResponse.message(),
                    response.responseCode,
                    response.message
                )
            )
        } else {
            // 正常回传请求结果
            when (response.responseCode) {
                in 20000..20009 -> listener.onSuccess(response)

                in 20010..20019 -> listener.onSuccessUntyped(response)

                // An error occurred.
                else -> listener.onFailure(
                    response,
                    AcookieError(
                        httpResponse.code(),
                        httpResponse.message(),
                        response.responseCode,
                        response.message
                    )
                )
            }
        }

    }

    /**
     * 请求服务器
     */
    class HttpFetcher {
        /**
         * 同步执行请求
         *
         * @param context Context
         * @param aCookie acookie
         * @param preId pre id
         * @param gaid gaid
         * @param optOut opt out
         * @param accessToken access token
         * @param type type query parameter
         * @param priority priority
         * @param useTestServer whether to use test environment
         * @return Response
         */
        @Throws(MalformedURLException::class)
        fun execute(
            context: Context,
            aCookie: String?,
            preId: String?,
            gaid: String,
            optOut: Boolean,
            accessToken: String?,
            type: Int,
            priority: Int,
            useTestServer: Boolean
        ): Response {

            // Building the request here means its MalformedURLException reaches fetch's catch
            // together with the network errors thrown by the call below.
            val okRequest = RequestBuilder().buildRequest(
                context,
                aCookie,
                preId,
                gaid,
                optOut,
                accessToken,
                type,
                priority,
                useTestServer
            )
            // uptimeMillis is monotonic, so the logged duration is not affected by wall-clock
            // changes; it covers only the blocking call and not the request building.
            val start = SystemClock.uptimeMillis()

            // execute blocks the calling thread until the response headers arrive or a 20-second
            // timeout expires, and throws IOException on network failure; the body is left open
            // for fetch to read and close.
            val okResponse = CLIENT.newCall(okRequest).execute()

            val end = SystemClock.uptimeMillis()

            val elapsed = "Request time: " + (end - start) + " ms"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", elapsed)

            return okResponse
        }
    }

    /**
     * 解析请求结果
     */
    class ResponseParser {
        /**
         * Returns the named field as a string, or null when the parent is null or the key is
         * missing, because the JSONException is swallowed. Numbers are coerced, so reading "a"
         * from {"a":5} gives "5".
         */
        fun readString(parent: JSONObject?, name: String?): String? {
            var string: String? = null

            if (parent != null) {
                try {
                    string = parent.getString(name)
                } catch (e: JSONException) {
                }
            }

            return string
        }
    }

    /**
     * A Builder to make Request
     */
    class RequestBuilder {

        /**
         * Make the Request
         *
         * Request的Header构造：
         * - Host
         * - User-Agent + " YJACookie-ANDROID/1.3.0"
         * - X-Ysma-Appname (app包名)
         * - X-YahooJ-B-Cookie (Web B-Cookie?)
         * - X-YahooJ-A-Cookie (aCookie)
         * - X-YahooJ-A-Cookie-Pre-ID (Pre-Id)
         * - X-Ysma-Ifa (GAID)
         * - X-Ysma-Optout (OPTOUT)
         * - X-Ysma-Appversion (app版本，String)
         * - X-Ysma-SDKversion (YJA SDK Version，1.3.0)
         * - X-Ysma-OS ("Android")
         * - X-Ysma-OSversion (OS版本？，String)
         * - X-Ysma-Device (Device？，String)
         *
         * @param context Context
         * @param aCookie A-COOKIE
         * @param preId Pre-ID
         * @param gaid GAID
         * @param optOut Whether to enable OPTOUT
         * @param accessToken Token for E-Lookup
         * @param type type query parameter
         * @param priority Priority
         * @param useTestServer whether is test environment
         * @return Request
         */
        @Throws(MalformedURLException::class)
        fun buildRequest(
            context: Context,
            aCookie: String?,
            preId: String?,
            gaid: String,
            optOut: Boolean,
            accessToken: String?,
            type: Int,
            priority: Int,
            useTestServer: Boolean
        ): Request {
            // Request构造器 Request位置的URI地址
            val builder = Request.Builder()
            // useTestServer selects the host used both for the default base URL and for the Host
            // header.
            val host = if (useTestServer)
                "api-test.cookie-service.example" // テスト環境
            else
                "api.cookie-service.example" // 本番環境
            // A non-empty access token switches the path to elookup here, and further down it also
            // drops appid from the query and adds the Authorization header; a null or empty token
            // means the plain lookup.
            val path = if (accessToken.isNullOrEmpty())
                "/v2/acookie/lookup" // A-Cookieのみ
            else
                "/v2/acookie/elookup" // E-Lookup

            // acookie.url points the lookups at another server (a stand-in server in tests).
            val url = URL(System.getProperty("acookie.url", "https://$host") + path)
            // appid is only sent for the plain lookup
            val query = if (accessToken.isNullOrEmpty())
                "?appid=YOUR_APP_ID&type="
            else
                "?type="
            // type and priority are appended as decimal integers; for example, a token with type 3
            // and priority 1 gives ?type=3&priority=1&output=json after the elookup path.
            val requestUrl = "$url" + query + type + "&priority=" + priority + "&output=json"
            builder.url(requestUrl)
            val requestURL = "Request URL: $requestUrl"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", requestURL)

            // Header区
            // Host
            val hostHeader = "Host: $host"
            // The Host header always names the host chosen above, even when the acookie.url
            // property sends the request to a different base URL.
            builder.addHeader("Host", host)
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", hostHeader)

            // User-Agent
            val userAgent = WebSettings.getDefaultUserAgent(context) + " YJACookie-ANDROID/1.3.0"
            // The default WebView user agent is extended with the library tag, so the base string
            // matches what a WebView on the device reports.
            builder.addHeader("User-Agent", userAgent)
            val userAgentHeader = "User-Agent: $userAgent"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", userAgentHeader)

            // X-Ysma-Appname (包名)
            builder.addHeader("X-Ysma-Appname", context.packageName)
            val appNameHeader = "X-Ysma-Appname: " + context.packageName
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", appNameHeader)

            // X-YahooJ-B-Cookie
            // Webの「B-Cookie」
            builder.addHeader("X-YahooJ-B-Cookie", "")
            val wbCookieHeader = "X-YahooJ-B-Cookie: "
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", wbCookieHeader)

            // X-YahooJ-A-Cookie
            // 「A-Cookie」
            builder.addHeader("X-YahooJ-A-Cookie", aCookie ?: "")
            // A null A-Cookie is sent as an empty header rather than left out, unlike the Pre-ID
            // header below.
            val aCookieHeader = "X-YahooJ-A-Cookie: " + (aCookie ?: "")
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", aCookieHeader)

            // X-YahooJ-A-Cookie-Pre-ID
            // 「Pre-ID」
            // Add Pre-Id if Pre-Id exist
            if (preId != null) {
                // Any non-null preId is sent, including an empty one; only null leaves the header
                // out.
                builder.addHeader("X-YahooJ-A-Cookie-Pre-ID", preId)
                val preIdHeader = "X-YahooJ-A-Cookie-Pre-ID: $preId"
                if (DebugConfig.enabled) Log.d("YJACookieLibrary", preIdHeader)
            }

            // X-Ysma-Ifa
            // GAID
            builder.addHeader("X-Ysma-Ifa", gaid)
            val gaidHeader = "X-Ysma-Ifa: $gaid"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", gaidHeader)

            // X-Ysma-Optout
            // OPTOUT
            builder.addHeader("X-Ysma-Optout", optOut.toString())
            val optoutHeader = "X-Ysma-Optout: $optOut"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", optoutHeader)

            // Authorization
            // when use E-Lookup
            if (!accessToken.isNullOrEmpty()) {
                // Reached under the same non-empty-token condition that chose the elookup path and
                // the query without appid.
                val authorization = "Bearer $accessToken"
                builder.addHeader("Authorization", authorization)
                // only the first 12 characters are logged, the rest is masked
                val maskedToken = authorization.take(12).padEnd(accessToken.length - 12, '*')
                val authHeader = "Authorization: $maskedToken"
                if (DebugConfig.enabled) Log.d("YJACookieLibrary", authHeader)
            }

            // X-Ysma-Appversion
            // App版本（String）
            var version = ""
            // The header holds the app's versionName, or stays empty when the package lookup fails
            // or versionName is null.
            try {
                version = context.packageManager.getPackageInfo(context.packageName, 0)
                    .versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                // version stays empty
            }
            builder.addHeader("X-Ysma-Appversion", version)
            val versionHeader = "X-Ysma-Appversion: $version"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", versionHeader)

            // X-Ysma-SDKversion
            builder.addHeader("X-Ysma-SDKversion", "1.3.0")
            if (DebugConfig.enabled) Log.d(
                "YJACookieLibrary",
                "X-Ysma-SDKversion: 1.3.0"
            )

            // X-Ysma-OS
            // OS
            builder.addHeader("X-Ysma-OS", "Android")
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", "X-Ysma-OS: Android")

            // X-Ysma-OSversion
            // OS版本（String）
            var osVersion = Build.VERSION.RELEASE
            // An empty or null RELEASE is replaced by 1.0, so the OS version header is never
            // blank.
            if (osVersion.isNullOrEmpty()) {
                osVersion = "1.0"
            }
            builder.addHeader("X-Ysma-OSversion", osVersion)
            val osVersionHeader = "X-Ysma-OSversion: $osVersion"
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", osVersionHeader)

            // X-Ysma-Device
            builder.addHeader("X-Ysma-Device", Build.MODEL)
            val deviceHeader = "X-Ysma-Device: " + Build.MODEL
            if (DebugConfig.enabled) Log.d("YJACookieLibrary", deviceHeader)

            // GET処理
            // GET 处理
            builder.get()
            return builder.build()
        }
    }

    companion object {

        /**
         * A single OkHttpClient is shared by every HttpFetcher, so connections are pooled across
         * calls; the 20-second connect and read timeouts bound how long fetch can block.
         */
        @JvmField
        val CLIENT: OkHttpClient = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build()
    }

}
