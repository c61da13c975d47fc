/*
 * Holds a parsed JSON response as a tree of plain value classes that Gson fills by reflection,
 * with each field bound to its JSON key by @SerializedName. The path runs from the outer object to
 * one Feed. The Feed pairs eight paging numbers in Attributes with one Entry, and the Entry
 * carries an array of FavoriteList records, a recursive CategoryList tree and one count. No class
 * has setters or constructor logic, so values arrive only through deserialization and are read
 * back through getters. Each level defines equals, hashCode and toString over all of its fields,
 * descending into nested objects and arrays.
 */
package jp.co.weltalin.android.ychiebukuro.network.favorite;

import com.google.gson.annotations.SerializedName;
import java.util.Arrays;

/**
 * Root of the tree; its only content is the Feed found under the JSON key "feed".
 */
public final class FavoriteGetCollectionListResponse {
    /**
     * Null when the JSON has no "feed" key or holds null there; equals, hashCode and toString
     * below all handle that case.
     */
    @SerializedName("feed")
    private Feed feed;

    public Feed getFeed() {
        return this.feed;
    }

    /**
     * Second level of the tree: it groups the paging figures in Attributes with the content in
     * Entry. Either member may be null if its key is missing.
     */
    public static final class Feed {
        @SerializedName("@attributes")
        private Attributes attributes;

        /**
         * Bound as a single object, not an array. A JSON array under "entry" would make Gson throw
         * while parsing the whole response.
         */
        @SerializedName("entry")
        private Entry entry;

        public Attributes getAttributes() {
            return this.attributes;
        }

        public Entry getEntry() {
            return this.entry;
        }

        /**
         * Compares entry first and then attributes, each null-safe: two nulls match, a null
         * against a non-null fails, and otherwise the nested equals decides. An instanceof check
         * is enough because Feed is final, so no subclass can make the comparison asymmetric.
         */
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Feed)) return false;
            final Feed other = (Feed) o;
            final Entry this$entry = this.getEntry();
            final Entry other$entry = other.getEntry();
            if (this$entry == null ? other$entry != null : !this$entry.equals(other$entry)) return false;
            final Attributes this$attributes = this.getAttributes();
            final Attributes other$attributes = other.getAttributes();
            if (this$attributes == null ? other$attributes != null : !this$attributes.equals(other$attributes))
                return false;
            return true;
        }

        /**
         * Folds the same two fields in the same order that equals uses, starting from 1 and
         * multiplying by 59 each step. A null field adds 43. With both fields null the result is
         * 1*59+43 = 102, then 102*59+43 = 6061. Keep the field set in step with equals, or equal
         * objects may hash differently.
         */
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            final Entry $entry = this.getEntry();
            result = result * PRIME + ($entry == null ? 43 : $entry.hashCode());
            final Attributes $attributes = this.getAttributes();
            result = result * PRIME + ($attributes == null ? 43 : $attributes.hashCode());
            return result;
        }

        /**
         * Nested objects print through their own toString, so the whole subtree appears in one
         * string. A null member prints as "null".
         */
        public String toString() {
            return "FavoriteGetCollectionListResponse.Feed(entry=" + this.getEntry() + ", attributes=" + this.getAttributes() + ")";
        }

        public static final class Attributes {
            @SerializedName("totalResultsAvailable")
            private int totalResultsAvailable;
            @SerializedName("totalResultsReturned")
            private int totalResultsReturned;
            @SerializedName("firstResultPosition")
            private int firstResultPosition;
            @SerializedName("prevFirstHitNo")
            private int prevFirstHitNo;
            @SerializedName("nextFirstHitNo")
            private int nextFirstHitNo;
            @SerializedName("prevPage")
            private int prevPage;
            @SerializedName("nextPage")
            private int nextPage;
            @SerializedName("maxitems")
            private int maxitems;

            /**
             * Compares the int fields one by one in declaration order and returns false at the
             * first mismatch. No null handling is needed because every field is primitive.
             */
            public boolean equals(Object o) {
                if (o == this) return true;
                if (!(o instanceof Attributes)) return false;
                final Attributes other = (Attributes) o;
                if (getTotalResultsAvailable() != other.getTotalResultsAvailable()) return false;
                if (getTotalResultsReturned() != other.getTotalResultsReturned()) return false;
                if (getFirstResultPosition() != other.getFirstResultPosition()) return false;
                if (getPrevFirstHitNo() != other.getPrevFirstHitNo()) return false;
                if (getNextFirstHitNo() != other.getNextFirstHitNo()) return false;
                if (getPrevPage() != other.getPrevPage()) return false;
                if (getNextPage() != other.getNextPage()) return false;
                if (getMaxitems() != other.getMaxitems()) return false;
                return true;
            }

            /**
             * Each int is added directly after multiplying the running result by 59. Int
             * arithmetic wraps on overflow, which only scrambles the hash and is harmless.
             * Example: totalResultsAvailable 3 with every other field 0 gives 1*59+3 = 62 after
             * the first step, and the remaining seven steps only multiply by 59.
             */
            public int hashCode() {
                int PRIME = 59;
                int result = 1;
                result = result * PRIME + this.getTotalResultsAvailable();
                result = result * PRIME + this.getTotalResultsReturned();
                result = result * PRIME + this.getFirstResultPosition();
                result = result * PRIME + this.getPrevFirstHitNo();
                result = result * PRIME + this.getNextFirstHitNo();
                result = result * PRIME + this.getPrevPage();
                result = result * PRIME + this.getNextPage();
                result = result * PRIME + this.getMaxitems();
                return result;
            }

            /**
             * Prints all eight fields by name, in declaration order.
             */
            public String toString() {
                return "FavoriteGetCollectionListResponse.Feed.Attributes(totalResultsAvailable=" + this.getTotalResultsAvailable() + ", totalResultsReturned=" + this.getTotalResultsReturned() + ", firstResultPosition=" + this.getFirstResultPosition() + ", prevFirstHitNo=" + this.getPrevFirstHitNo() + ", nextFirstHitNo=" + this.getNextFirstHitNo() + ", prevPage=" + this.getPrevPage() + ", nextPage=" + this.getNextPage() + ", maxitems=" + this.getMaxitems() + ")";
            }

            public int getTotalResultsAvailable() {
                return this.totalResultsAvailable;
            }

            public int getTotalResultsReturned() {
                return this.totalResultsReturned;
            }

            public int getFirstResultPosition() {
                return this.firstResultPosition;
            }

            public int getPrevFirstHitNo() {
                return this.prevFirstHitNo;
            }

            public int getNextFirstHitNo() {
                return this.nextFirstHitNo;
            }

            public int getPrevPage() {
                return this.prevPage;
            }

            public int getNextPage() {
                return this.nextPage;
            }

            public int getMaxitems() {
                return this.maxitems;
            }
        }

        /**
         * Content part of the feed: two arrays and a count. Because these are arrays, equality,
         * hashing and printing go through the java.util.Arrays deep helpers. An array's own
         * equals, hashCode and toString would use identity instead.
         */
        public static final class Entry {
            @SerializedName("CategoryList")
            private CategoryList[] categoryList;
            @SerializedName("FavoriteList")
            private FavoriteList[] favoriteList;
            /**
             * Read exactly as given. Nothing here checks it against the length of favoriteList.
             */
            @SerializedName("FavoriteAmountAll")
            private int favoriteAmountAll;

            /**
             * Arrays.deepEquals compares element by element through each element's equals, so two
             * separately parsed arrays with matching records count as equal. A null array equals
             * only another null array. A null array and an empty array compare unequal.
             */
            public boolean equals(Object o) {
                if (o == this) return true;
                if (!(o instanceof Entry)) return false;
                final Entry other = (Entry) o;
                if (!Arrays.deepEquals(this.getCategoryList(), other.getCategoryList())) return false;
                if (!Arrays.deepEquals(this.getFavoriteList(), other.getFavoriteList()))
                    return false;
                if (this.getFavoriteAmountAll() != other.getFavoriteAmountAll()) return false;
                return true;
            }

            /**
             * Arrays.deepHashCode mirrors deepEquals: it returns 0 for a null array and otherwise
             * combines the element hashes, so equal arrays give equal hashes. The
             * favoriteAmountAll int is added last.
             */
            public int hashCode() {
                int PRIME = 59;
                int result = 1;
                result = result * PRIME + Arrays.deepHashCode(this.getCategoryList());
                result = result * PRIME + Arrays.deepHashCode(this.getFavoriteList());
                result = result * PRIME + this.getFavoriteAmountAll();
                return result;
            }

            /**
             * Arrays.deepToString prints each element's contents, and prints "null" for a null
             * array. Concatenating the array directly would print only its type and identity hash.
             */
            public String toString() {
                return "FavoriteGetCollectionListResponse.Feed.Entry(categoryList=" + java.util.Arrays.deepToString(this.getCategoryList()) + ", favoriteList=" + java.util.Arrays.deepToString(this.getFavoriteList()) + ", favoriteAmountAll=" + this.getFavoriteAmountAll() + ")";
            }

            /**
             * Returns the held array itself. Writing into it changes what this Entry's equals and
             * hashCode see.
             */
            public CategoryList[] getCategoryList() {
                return this.categoryList;
            }

            /**
             * Same sharing as getCategoryList. Null when the JSON omits "FavoriteList".
             */
            public FavoriteList[] getFavoriteList() {
                return this.favoriteList;
            }

            /**
             * Returns 0 when the "FavoriteAmountAll" key is missing.
             */
            public int getFavoriteAmountAll() {
                return this.favoriteAmountAll;
            }

            /**
             * One record of the favoriteList array, with 22 flat values: 5 long, 5 int and 12
             * String. The numbered Did and Category fields are separate members, so each one is
             * read, compared and hashed on its own rather than as a list.
             */
            public static final class FavoriteList {
                @SerializedName("Qid")
                private long qid;

                /**
                 * The three URL strings are kept side by side. Each may be null on its own, and no
                 * check here requires any of them.
                 */
                @SerializedName("PCQuestionURL")
                private String pcQuestionUrl;

                @SerializedName("MobileQuestionURL")
                private String mobileQuestionUrl;

                @SerializedName("QuestionURL")
                private String questionUrl;

                /**
                 * did with did1 to did3, and category with category1 to category3, are independent
                 * values. Nothing here ties how many are filled to depth.
                 */
                @SerializedName("Did")
                private long did;

                @SerializedName("Category")
                private String category;

                @SerializedName("Depth")
                private int depth;

                @SerializedName("Did1")
                private long did1;

                @SerializedName("Category1")
                private String category1;

                @SerializedName("Did2")
                private long did2;

                @SerializedName("Category2")
                private String category2;

                @SerializedName("Did3")
                private long did3;

                @SerializedName("Category3")
                private String category3;

                /**
                 * Kept as the raw JSON string with no date parsing, so equality on it is purely
                 * textual.
                 */
                @SerializedName("Updated")
                private String updated;

                @SerializedName("Title")
                private String title;

                @SerializedName("WriterYid")
                private String writerYid;

                @SerializedName("WriterNickName")
                private String writerNickName;

                /**
                 * Held as the int received. Nothing here limits it to particular values.
                 */
                @SerializedName("ImgFlg")
                private int imgFlg;

                @SerializedName("RegistantNum")
                private int registantNum;

                /**
                 * Kept as the raw string from the JSON and compared by content.
                 */
                @SerializedName("Status")
                private String status;

                @SerializedName("AnsNum")
                private int ansNum;

                @SerializedName("ViewNum")
                private int viewNum;

                /**
                 * Walks all 22 fields in declaration order. Longs and ints are compared with !=,
                 * and strings with the null-safe pattern. It returns false at the first
                 * difference. String comparison is exact, so a difference in case or whitespace
                 * makes two records unequal.
                 */
                public boolean equals(Object o) {
                    if (o == this) return true;
                    if (!(o instanceof FavoriteList)) return false;
                    final FavoriteList other = (FavoriteList) o;
                    if (this.getQid() != other.getQid()) return false;
                    final String this$pcQuestionUrl = this.getPcQuestionURL();
                    final String other$pcQuestionUrl = other.getPcQuestionURL();
                    if (this$pcQuestionUrl == null ? other$pcQuestionUrl != null : !this$pcQuestionUrl.equals(other$pcQuestionUrl))
                        return false;
                    final String this$mobileQuestionUrl = this.getMobileQuestionURL();
                    final String other$mobileQuestionUrl = other.getMobileQuestionURL();
                    if (this$mobileQuestionUrl == null ? other$mobileQuestionUrl != null : !this$mobileQuestionUrl.equals(other$mobileQuestionUrl))
                        return false;
                    final String this$questionUrl = this.getQuestionURL();
                    final String other$questionUrl = other.getQuestionURL();
                    if (this$questionUrl == null ? other$questionUrl != null : !this$questionUrl.equals(other$questionUrl))
                        return false;
                    if (this.getDid() != other.getDid()) return false;
                    final String this$category = this.getCategory();
                    final String other$category = other.getCategory();
                    if (this$category == null ? other$category != null : !this$category.equals(other$category))
                        return false;
                    if (this.getDepth() != other.getDepth()) return false;
                    if (this.getDid1() != other.getDid1()) return false;
                    final String this$category1 = this.getCategory1();
                    final String other$category1 = other.getCategory1();
                    if (this$category1 == null ? other$category1 != null : !this$category1.equals(other$category1))
                        return false;
                    if (this.getDid2() != other.getDid2()) return false;
                    final String this$category2 = this.getCategory2();
                    final String other$category2 = other.getCategory2();
                    if (this$category2 == null ? other$category2 != null : !this$category2.equals(other$category2))
                        return false;
                    if (this.getDid3() != other.getDid3()) return false;
                    final String this$category3 = this.getCategory3();
                    final String other$category3 = other.getCategory3();
                    if (this$category3 == null ? other$category3 != null : !this$category3.equals(other$category3))
                        return false;
                    final String this$updated = this.getUpdated();
                    final String other$updated = other.getUpdated();
                    if (this$updated == null ? other$updated != null : !this$updated.equals(other$updated))
                        return false;
                    final String this$title = this.getTitle();
                    final String other$title = other.getTitle();
                    if (this$title == null ? other$title != null : !this$title.equals(other$title))
                        return false;
                    final String this$writerYid = this.getWriterYid();
                    final String other$writerYid = other.getWriterYid();
                    if (this$writerYid == null ? other$writerYid != null : !this$writerYid.equals(other$writerYid))
                        return false;
                    final String this$writerNickName = this.getWriterNickName();
                    final String other$writerNickName = other.getWriterNickName();
                    if (this$writerNickName == null ? other$writerNickName != null : !this$writerNickName.equals(other$writerNickName))
                        return false;
                    if (this.getImgFlg() != other.getImgFlg()) return false;
                    if (this.getRegistantNum() != other.getRegistantNum()) return false;
                    final String this$status = this.getStatus();
                    final String other$status = other.getStatus();
                    if (this$status == null ? other$status != null : !this$status.equals(other$status))
                        return false;
                    if (this.getAnsNum() != other.getAnsNum()) return false;
                    if (this.getViewNum() != other.getViewNum()) return false;
                    return true;
                }

                /**
                 * Uses the same 22 fields in the same order as equals. Null strings add 43 and
                 * ints are added directly, as in the outer classes.
                 */
                public int hashCode() {
                    int PRIME = 59;
                    int result = 1;
                    final long $qid = this.getQid();
                    // Folds a long into an int by XORing its high 32 bits into its low 32 bits
                    // before the cast. For qid = 4294967301 (2^32 + 5), the high half is 1, so 1 ^
                    // 5 = 4 is added after multiplying by 59.
                    result = result * PRIME + (int) ($qid >>> 32 ^ $qid);
                    final String $pcQuestionUrl = this.getPcQuestionURL();
                    result = result * PRIME + ($pcQuestionUrl == null ? 43 : $pcQuestionUrl.hashCode());
                    final String $mobileQuestionUrl = this.getMobileQuestionURL();
                    result = result * PRIME + ($mobileQuestionUrl == null ? 43 : $mobileQuestionUrl.hashCode());
                    final String $questionUrl = this.getQuestionURL();
                    result = result * PRIME + ($questionUrl == null ? 43 : $questionUrl.hashCode());
                    final long $did = this.getDid();
                    result = result * PRIME + (int) ($did >>> 32 ^ $did);
                    final String $category = this.getCategory();
                    result = result * PRIME + ($category == null ? 43 : $category.hashCode());
                    result = result * PRIME + this.getDepth();
                    final long $did1 = this.getDid1();
                    result = result * PRIME + (int) ($did1 >>> 32 ^ $did1);
                    final String $category1 = this.getCategory1();
                    result = result * PRIME + ($category1 == null ? 43 : $category1.hashCode());
                    final long $did2 = this.getDid2();
                    result = result * PRIME + (int) ($did2 >>> 32 ^ $did2);
                    final String $category2 = this.getCategory2();
                    result = result * PRIME + ($category2 == null ? 43 : $category2.hashCode());
                    final long $did3 = this.getDid3();
                    result = result * PRIME + (int) ($did3 >>> 32 ^ $did3);
                    final String $category3 = this.getCategory3();
                    result = result * PRIME + ($category3 == null ? 43 : $category3.hashCode());
                    final String $updated = this.getUpdated();
                    result = result * PRIME + ($updated == null ? 43 : $updated.hashCode());
                    final String $title = this.getTitle();
                    result = result * PRIME + ($title == null ? 43 : $title.hashCode());
                    final String $writerYid = this.getWriterYid();
                    result = result * PRIME + ($writerYid == null ? 43 : $writerYid.hashCode());
                    final String $writerNickName = this.getWriterNickName();
                    result = result * PRIME + ($writerNickName == null ? 43 : $writerNickName.hashCode());
                    result = result * PRIME + this.getImgFlg();
                    result = result * PRIME + this.getRegistantNum();
                    final String $status = this.getStatus();
                    result = result * PRIME + ($status == null ? 43 : $status.hashCode());
                    result = result * PRIME + this.getAnsNum();
                    result = result * PRIME + this.getViewNum();
                    return result;
                }

                /**
                 * The labels are fixed text using the getter spelling, such as pcQuestionURL, so
                 * they do not follow field renames.
                 */
                public String toString() {
                    return "FavoriteGetCollectionListResponse.Feed.Entry.FavoriteList(qid=" + this.getQid() + ", pcQuestionURL=" + this.getPcQuestionURL() + ", mobileQuestionURL=" + this.getMobileQuestionURL() + ", questionURL=" + this.getQuestionURL() + ", did=" + this.getDid() + ", category=" + this.getCategory() + ", depth=" + this.getDepth() + ", did1=" + this.getDid1() + ", category1=" + this.getCategory1() + ", did2=" + this.getDid2() + ", category2=" + this.getCategory2() + ", did3=" + this.getDid3() + ", category3=" + this.getCategory3() + ", updated=" + this.getUpdated() + ", title=" + this.getTitle() + ", writerYid=" + this.getWriterYid() + ", writerNickName=" + this.getWriterNickName() + ", imgFlg=" + this.getImgFlg() + ", registantNum=" + this.getRegistantNum() + ", status=" + this.getStatus() + ", ansNum=" + this.getAnsNum() + ", viewNum=" + this.getViewNum() + ")";
                }

                public long getQid() {
                    return this.qid;
                }

                /**
                 * The getter name ends in URL while the field ends in Url. The JSON key is
                 * "PCQuestionURL", and only the annotation value matters for parsing.
                 */
                public String getPcQuestionURL() {
                    return this.pcQuestionUrl;
                }

                public String getMobileQuestionURL() {
                    return this.mobileQuestionUrl;
                }

                public String getQuestionURL() {
                    return this.questionUrl;
                }

                public long getDid() {
                    return this.did;
                }

                public String getCategory() {
                    return this.category;
                }

                public int getDepth() {
                    return this.depth;
                }

                public long getDid1() {
                    return this.did1;
                }

                public String getCategory1() {
                    return this.category1;
                }

                public long getDid2() {
                    return this.did2;
                }

                public String getCategory2() {
                    return this.category2;
                }

                public long getDid3() {
                    return this.did3;
                }

                public String getCategory3() {
                    return this.category3;
                }

                public String getUpdated() {
                    return this.updated;
                }

                public String getTitle() {
                    return this.title;
                }

                public String getWriterYid() {
                    return this.writerYid;
                }

                public String getWriterNickName() {
                    return this.writerNickName;
                }

                public int getImgFlg() {
                    return this.imgFlg;
                }

                public int getRegistantNum() {
                    return this.registantNum;
                }

                public String getStatus() {
                    return this.status;
                }

                public int getAnsNum() {
                    return this.ansNum;
                }

                public int getViewNum() {
                    return this.viewNum;
                }
            }

            /**
             * Node of a category tree. Each node holds its own values plus an optional array of
             * children of the same type, so the nesting follows the JSON. The depth field is read
             * from the data and is not computed from the node's position in the tree.
             */
            public static final class CategoryList {
                @SerializedName("Did")
                private long did;

                @SerializedName("Category")
                private String category;

                @SerializedName("Depth")
                private int depth;

                @SerializedName("Amount")
                private int amount;

                /**
                 * Null when a node has no "Child" key. An empty JSON array gives a zero-length
                 * array instead, and the two compare unequal in equals.
                 */
                @SerializedName("Child")
                private CategoryList[] child;

                /**
                 * Checks the scalar fields before the child array, so most mismatches return
                 * before any recursion. Arrays.deepEquals then calls CategoryList.equals on each
                 * child, which descends through the whole subtree.
                 */
                public boolean equals(Object o) {
                    if (o == this) return true;
                    if (!(o instanceof CategoryList)) return false;
                    final CategoryList other = (CategoryList) o;
                    if (this.getDid() != other.getDid()) return false;
                    final String this$category = this.getCategory();
                    final String other$category = other.getCategory();
                    if (this$category == null ? other$category != null : !this$category.equals(other$category))
                        return false;
                    if (this.getDepth() != other.getDepth()) return false;
                    if (this.getAmount() != other.getAmount()) return false;
                    if (!Arrays.deepEquals(this.getChild(), other.getChild())) return false;
                    return true;
                }

                /**
                 * Arrays.deepHashCode recurses through the children the same way, so hashing costs
                 * time proportional to the size of the subtree. A leaf with a null child array
                 * contributes 0 for it.
                 */
                public int hashCode() {
                    int PRIME = 59;
                    int result = 1;
                    final long $did = this.getDid();
                    result = result * PRIME + (int) ($did >>> 32 ^ $did);
                    final String $category = this.getCategory();
                    result = result * PRIME + ($category == null ? 43 : $category.hashCode());
                    result = result * PRIME + this.getDepth();
                    result = result * PRIME + this.getAmount();
                    result = result * PRIME + Arrays.deepHashCode(this.getChild());
                    return result;
                }

                /**
                 * deepToString calls each child's toString, which prints that child's own
                 * children, so the output shows the tree as nested brackets.
                 */
                public String toString() {
                    return "FavoriteGetCollectionListResponse.Feed.Entry.CategoryList(did=" + this.getDid() + ", category=" + this.getCategory() + ", depth=" + this.getDepth() + ", amount=" + this.getAmount() + ", child=" + java.util.Arrays.deepToString(this.getChild()) + ")";
                }

                public long getDid() {
                    return this.did;
                }

                public String getCategory() {
                    return this.category;
                }

                public int getDepth() {
                    return this.depth;
                }

                public int getAmount() {
                    return this.amount;
                }

                /**
                 * Returns the internal array, which is null for a leaf without a "Child" key.
                 * Callers walking the tree must check for null before iterating.
                 */
                public CategoryList[] getChild() {
                    return this.child;
                }
            }
        }
    }

    /**
     * Equality of whole responses reduces to Feed.equals, which in turn descends through every
     * nested value and array.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FavoriteGetCollectionListResponse)) return false;
        final FavoriteGetCollectionListResponse other = (FavoriteGetCollectionListResponse) o;
        final Feed this$feed = this.getFeed();
        final Feed other$feed = other.getFeed();
        if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) return false;
        return true;
    }

    /**
     * With no feed the result is 1*59+43 = 102. Otherwise it is 59 plus the Feed hash.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        final Feed $feed = this.getFeed();
        result = result * PRIME + ($feed == null ? 43 : $feed.hashCode());
        return result;
    }

    /**
     * Prints the entire tree through the nested toString methods, so the output grows with every
     * favorite record and category node.
     */
    public String toString() {
        return "FavoriteGetCollectionListResponse(feed=" + this.getFeed() + ")";
    }
}
