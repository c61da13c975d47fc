/*
 * Keeps two fixed lists of category ids that CategoryFilter checks against both a question's
 * category and its sub-category. A match in either list makes the question ineligible.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

import java.util.Arrays;
import java.util.List;

public class CategoryIds {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws at runtime. contains compares
     * by Long.equals, so callers must look up boxed long values; an Integer with the same number
     * would not match.
     */
    public static final List<Long> primaryIds = Arrays.asList(
            2078297354L,
            2078297371L,
            2080401254L,
            2080401256L,
            2080401258L,
            2080401260L,
            2080401262L,
            2080401264L,
            2080401266L,
            2080401268L,
            2080401270L,
            2080401272L,
            2080401274L,
            2080401276L,
            2080401278L,
            2078297862L,
            2079761881L,
            2079639833L,
            2079761883L,
            2080401673L
    );
    /**
     * CategoryFilter treats a hit in this list exactly as it treats a hit in primaryIds: either
     * one excludes the question.
     */
    public static final List<Long> secondaryIds = Arrays.asList(
            2078297372L,
            2079510659L,
            2079495812L,
            2079495813L,
            2078307210L,
            2079640010L
    );

}
