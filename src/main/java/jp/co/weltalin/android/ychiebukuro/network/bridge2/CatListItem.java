/*
 * Maps one category list entry from JSON: an attributes object holding an index, a category
 * string, an int score and a long dnum. Gson fills each field from its named key, and a missing
 * key leaves attributes or category null and the numbers 0. Equality, hashing and toString cover
 * all four fields, and Attributes compares by its index alone.
 */
package jp.co.weltalin.android.ychiebukuro.network.bridge2;

import com.google.gson.annotations.SerializedName;

public final class CatListItem {
    @SerializedName("@attributes")
    private Attributes attributes;
    @SerializedName("category")
    private String category;
    @SerializedName("score")
    private int score;
    @SerializedName("dnum")
    private long dnum;

    public Attributes getAttributes() {
        return this.attributes;
    }

    public String getCategory() {
        return this.category;
    }

    public int getScore() {
        return this.score;
    }

    public long getDnum() {
        return this.dnum;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CatListItem)) {
            return false;
        }
        CatListItem other = (CatListItem) o;
        Attributes this$attributes = getAttributes();
        Attributes other$attributes = other.getAttributes();
        if (this$attributes == null ? other$attributes != null
                : !this$attributes.equals(other$attributes)) {
            return false;
        }
        String this$category = getCategory();
        String other$category = other.getCategory();
        if (this$category == null ? other$category != null : !this$category.equals(other$category)) {
            return false;
        }
        return getScore() == other.getScore() && getDnum() == other.getDnum();
    }

    @Override
    public int hashCode() {
        Attributes $attributes = getAttributes();
        // Runs the chain h = h * 59 + part, with 43 for null. With attributes and category null
        // and both numbers 0, it gives ((102 * 59 + 43) * 59 + 0) * 59 + 0 = 21098341.
        int result = 59 + ($attributes == null ? 43 : $attributes.hashCode());
        String $category = getCategory();
        int result2 = (((result * 59) + ($category == null ? 43 : $category.hashCode())) * 59)
                + getScore();
        long $dnum = getDnum();
        // dnum is folded to 32 bits as (int) (v ^ (v >>> 32)), so values that differ only in ways
        // the fold cancels hash alike.
        return (result2 * 59) + ((int) ($dnum ^ ($dnum >>> 32)));
    }

    @Override
    public String toString() {
        return "CatListItem(attributes=" + getAttributes() + ", category=" + getCategory()
                + ", score=" + getScore() + ", dnum=" + getDnum() + ")";
    }

    public static final class Attributes {
        @SerializedName("index")
        private int index;

        public int getIndex() {
            return this.index;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Attributes)) {
                return false;
            }
            Attributes other = (Attributes) o;
            return getIndex() == other.getIndex();
        }

        @Override
        public int hashCode() {
            // 59 plus the index, so index 3 hashes to 62. Equal indexes always give equal hashes,
            // which keeps this method consistent with equals.
            return 59 + getIndex();
        }

        @Override
        public String toString() {
            return "CatListItem.Attributes(index=" + getIndex() + ")";
        }
    }
}
