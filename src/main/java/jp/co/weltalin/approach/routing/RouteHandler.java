package jp.co.weltalin.approach.routing;

import java.util.Map;

public interface RouteHandler {
    /**
     * Modifies given parameter map.
     * @param paramMap parameters of uri.
     * @return modified parameters of uri.
     */
    Map<String, String> handle(Map<String, String> paramMap);
}
