package jp.co.weltalin.android.ads.sharedlib.adrequest;

import jp.co.weltalin.android.ads.sharedlib.util.Logger;

/**
 *  For selecting AAG endpoint URLs
 */
public final class Endpoints {

    /**
     * select and return the endpoint URL in the way of code behavior.
     * @param   useElookup  whether to use the eLookup (for bid request)
     * @param   isTestMode  whether the test mode is turned on.
     * @param   endpoint    target endpoint name
     * @return              target endpoint url
     */
    public static String resolve(final boolean useElookup, final boolean isTestMode, final String endpoint) {
        // in production
        if (!isTestMode) {
            // Outside test mode the endpoint name is ignored and production is always used.
            return productionUrl(useElookup);
        }

        // A null name and "BETA" both select beta.
        if (endpoint == null || "BETA".equals(endpoint)) {
            return betaUrl(useElookup);
        }

        if ("ALPHA".equals(endpoint)) {
            return alphaUrl(useElookup);
        }

        if ("DEV".equals(endpoint)) {
            // DEV and STUB each have a single URL, whatever useElookup is.
            return devUrl();
        }

        if ("STUB".equals(endpoint)) {
            return stubUrl();
        }

        if ("AAG_EXTERNAL_STUB".equals(endpoint)) {
            return "http://api.adserver.example/stub";
        }

        // Unknown names fall back to beta with a warning rather than failing. The comparison is
        // case-sensitive, so "beta" also lands here and still gets beta.
        Logger.logWarning("Invalid endpoint");
        Logger.logWarning("Set beta setting as target endpoint");
        return betaUrl(useElookup);
    }

    private static String betaUrl(final boolean useElookup) {
        return select(
                "https://beta.adserver.example/v2/ads/elookup",
                "https://beta.adserver.example/v2/ads/lookup",
                useElookup);
    }

    private static String productionUrl(boolean useElookup) {
        // ads.url points the production lookups at another host (a stand-in server in tests).
        final String base = System.getProperty("ads.url", "https://api.adserver.example/v2/ads");
        return select(base + "/elookup", base + "/lookup", useElookup);
    }

    private static String alphaUrl(boolean useElookup) {
        return select(
                "https://alpha.adserver.example/v2/ads/elookup",
                "https://alpha.adserver.example/v2/ads/lookup",
                useElookup);
    }

    private static String devUrl() {
        return "http://dev.adserver.example/v2/ads/lookup";
    }

    private static String stubUrl() {
        return "https://gateway.adserver.example/appaddeliver/aag/stub";
    }

    /**
     * The first argument is the elookup URL and the second the lookup URL; swapping them flips
     * which users take which path.
     */
    private static String select(final String elookupUrl, final String lookupUrl, final boolean useElookup) {
        return useElookup ? elookupUrl : lookupUrl;
    }
}
