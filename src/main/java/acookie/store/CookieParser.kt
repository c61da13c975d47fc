/*
 * Turns the stored JSON array of cookie strings back into a list and pulls the name, Domain and
 * Path out of a single cookie string, which is how stored cookies are matched, replaced and
 * removed.
 */
package acookie.store

import android.util.Log
import org.json.JSONArray
import org.json.JSONException

object CookieParser {

    /**
     * Captures from Domain= up to the next semicolon; for "a=b; Domain=.x.com; Path=/" it yields
     * ".x.com", and pathRegex yields "/".
     */
    private val domainRegex = Regex("Domain=(.[^;$]*)")
    private val pathRegex = Regex("Path=(.[^;$]*)")

    fun parseCookies(cookies: String?): MutableList<String> {
        // Null, empty or malformed JSON all give an empty mutable list rather than an exception.
        if (cookies.isNullOrEmpty()) return mutableListOf()
        return try {
            val list = mutableListOf<String>()
            val array = JSONArray(cookies)
            for (i in 0 until array.length()) {
                list.add(array.getString(i))
            }
            list
        } catch (e: JSONException) {
            Log.w("YJACookieLibrary", "Failed to create cookie list from cookies.")
            mutableListOf()
        }
    }

    fun splitCookieAttributes(cookie: String): Map<String, String> {
        val nameIndex = cookie.indexOf("=")
        // A cookie with no '=' gets an empty name, and missing attributes also become empty
        // strings.
        val name = if (nameIndex != -1) cookie.substring(0, nameIndex) else ""
        val domain = domainRegex.firstGroup(cookie) ?: ""
        val path = pathRegex.firstGroup(cookie) ?: ""
        return mapOf("name" to name, "domain" to domain, "path" to path)
    }

    private fun Regex.firstGroup(input: String): String? {
        val match = find(input)
        return if (match != null && match.groupValues.size == 2) match.groupValues[1] else null
    }
}
