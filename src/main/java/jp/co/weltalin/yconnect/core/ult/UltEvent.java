/*
 * Holds a page name and an ordered list of key/value parameters built up with addParam; duplicate
 * keys are kept as separate entries.
 */
package jp.co.weltalin.yconnect.core.ult;

import java.util.ArrayList;
import java.util.List;

/**
 * YApp-Ult Event用データクラス.
 */
public class UltEvent {
    /**
     * Public, and returned directly by getParams, so callers share and can change the same list.
     */
    public List<UltEventParam> params;
    private String pageName;

    public UltEvent(String pageName) {
        this.pageName = pageName;
        this.params = new ArrayList<>();
    }

    public String getPageName() {
        return pageName;
    }

    public List<UltEventParam> getParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.add(new UltEventParam(key, value));
    }
}
