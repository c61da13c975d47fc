/*
 * Maps the JSON body of a user-profile lookup onto nested Java objects that Gson fills. The root
 * holds one feed, and the feed holds a Status with error text and a code, plus a Result that wraps
 * a single Item of profile fields. Gson writes the private fields by reflection from the keys
 * named in each @SerializedName. No setters exist, so the values can only be read through getters
 * after parsing. Each level defines equals and hashCode by handing off to the level below it, so
 * two responses are equal only when every nested value matches. toString prints the whole tree in
 * that same order.
 */
package jp.co.weltalin.android.ychiebukuro.network.user2;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * Reaching profile data means calling getFeed(), then getResult(), then getItem(). Any of these
 * can return null when Gson found no such key or the JSON held null there, so each hop needs its
 * own null check before the next call.
 */
public final class UserGetProfileResponse {
    /**
     * Null when the body has no "feed" key or sends it as null. The equals, hashCode and toString
     * methods below treat that null as an ordinary value rather than failing on it.
     */
    @SerializedName("feed")
    private Feed feed;

    /**
     * Pairs the outcome of the call with its payload. Status and Result are separate keys, so a
     * body can carry either one, both or neither, and nothing here checks which combination
     * arrived.
     */
    public static final class Feed {
        /**
         * The key is capitalised "Result", unlike the lowercase root key "feed". Gson matches the
         * annotation value against the JSON name exactly, including case, so the spelling here
         * must follow the body as sent.
         */
        @SerializedName("Result")
        private Result result;
        /**
         * This field holds the nested Status class declared further down, not the int status field
         * of Item. The two share only a name.
         */
        @SerializedName("Status")
        private Status status;

        /**
         * A wrapper with one Item and no other fields, so its equality and hash reduce entirely to
         * those of that item.
         */
        public static final class Result {
            /**
             * The key "Item" maps to a single object here, but inside Blog, Hobby and Site the
             * same key maps to a String array. If an array arrived at this key, Gson would reject
             * the body because it expects an object.
             */
            @SerializedName("Item")
            private Item item;

            /**
             * The profile record itself, with 55 fields: 14 primitive ints, one boxed Long, five
             * nested objects and 35 Strings. Many values are kept as text, so they arrive exactly
             * as sent and any arithmetic needs the caller to parse them first.
             */
            public static final class Item {
                /**
                 * A primitive int. A missing key leaves it at 0, and Gson skips a JSON null for a
                 * primitive field, which also leaves 0. So 0 here cannot tell an absent value from
                 * a sent zero, and the same holds for every other int field.
                 */
                @SerializedName("AnsBA")
                private int ansBA;
                @SerializedName("AnsCancel")
                private int ansCancel;
                @SerializedName("AnsDelete")
                private int ansDelete;
                @SerializedName("AnsKnowledge")
                private int ansKnowledge;
                @SerializedName("AnsPublication")
                private int ansPublication;
                @SerializedName("AnsVote")
                private int ansVote;
                @SerializedName("Blog")
                private Blog blog;
                /**
                 * Stored as plain text. The separate "CommentOver" key fills its own field, and
                 * nothing in this class combines the two values.
                 */
                @SerializedName("Comment")
                private String comment;
                @SerializedName("CommentOver")
                private String commentOver;
                /**
                 * The only boxed number in Item, so unlike the int fields it stays null when the
                 * key is absent. equals compares it with Long.equals, which matches by value, and
                 * hashCode uses Long.hashCode.
                 */
                @SerializedName("Coin")
                private Long coin;
                @SerializedName("DraftNote")
                private String draftNote;
                @SerializedName("Grade")
                private int grade;
                @SerializedName("HasAvatar")
                private String hasAvatar;
                @SerializedName("Hobby")
                private Hobby hobby;
                @SerializedName("ImageURL")
                private String imageURL;

                /**
                 * Typed int, so equals compares it numerically and any nonzero value differs from
                 * 0. Nothing in this class gives meaning to particular values.
                 */
                @SerializedName("IsMyPage")
                private int isMyPage;
                @SerializedName("Job")
                private String job;
                @SerializedName("JobOver")
                private String jobOver;
                @SerializedName("Name")
                private String name;
                @SerializedName("NameDB")
                private String nameDB;
                /**
                 * An Item-level key that also appears inside NoteStat. The two values are parsed
                 * from different JSON objects and compared separately in equals, so they may hold
                 * different text.
                 */
                @SerializedName("NoteGrade")
                private String noteGrade;
                /**
                 * Null when the body has no "NoteStat" object. In that case Item.equals requires
                 * the other item's noteStat to be null as well.
                 */
                @SerializedName("NoteStat")
                private NoteStat noteStat;
                @SerializedName("ObscureYuid")
                private String obscureYuid;
                @SerializedName("ProfileUrl")
                private String profileUrl;
                @SerializedName("QAGrade")
                private int qaGrade;
                /**
                 * Stored as text, while the answer-side ansCancel is an int. equals uses
                 * String.equals here, so "1" and "01" differ, whereas the int field compares by
                 * value.
                 */
                @SerializedName("QueCancel")
                private String queCancel;
                @SerializedName("QueDelete")
                private int queDelete;
                @SerializedName("QueKnowledge")
                private int queKnowledge;
                @SerializedName("QuePublication")
                private int quePublication;
                @SerializedName("QueVote")
                private int queVote;
                @SerializedName("Sex")
                private String sex;
                @SerializedName("Site")
                private Site site;
                /**
                 * An item-level number with the same name as the Feed.Status object. getStatus()
                 * on Item returns this int, while getStatus() on Feed returns the object.
                 */
                @SerializedName("Status")
                private int status;
                @SerializedName("Theme")
                private String theme;
                @SerializedName("Uid")
                private String uid;
                @SerializedName("UserRegDate")
                private String userRegDate;
                @SerializedName("VoteBa")
                private String voteBa;
                /**
                 * Reads the top-level "Age" key of the item. YidProfile carries its own "Age" key,
                 * and the two are filled independently.
                 */
                @SerializedName("Age")
                private String age;
                @SerializedName("VoteCnt")
                private String voteCnt;
                @SerializedName("Agree")
                private String agree;
                @SerializedName("Yid")
                private String yid;
                /**
                 * A nested object with a single age string, or null when the key is missing.
                 */
                @SerializedName("YidProfile")
                private YidProfile yidProfile;
                /**
                 * These field names begin with "get", so their accessors read getGetAnsGoodReview
                 * and so on. Only the annotation value ties a field to its JSON key, so renaming
                 * the field must leave that string unchanged.
                 */
                @SerializedName("GetAnsGoodReview")
                private String getAnsGoodReview;
                @SerializedName("GetAnsBadReview")
                private String getAnsBadReview;
                @SerializedName("GetQueGoodReview")
                private String getQueGoodReview;
                @SerializedName("GetQueBadReview")
                private String getQueBadReview;
                @SerializedName("IsPostable")
                private String isPostable;
                @SerializedName("LastLocalePrTouchDate")
                private String lastLocalePrTouchDate;
                @SerializedName("NickName")
                private String nickName;
                @SerializedName("NameOver")
                private String nameOver;
                @SerializedName("HobbyOver")
                private String hobbyOver;
                @SerializedName("ImageUploaded")
                private String imageUploaded;
                @SerializedName("ImageFlag")
                private String imageFlag;
                @SerializedName("ChieName")
                private String chieName;
                @SerializedName("ClickCnt")
                private String clickCnt;

                /**
                 * Holds an ".Attribute" object carrying an id and an "Item" string array, the same
                 * shape Hobby and Site use. Each of the three has its own classes, so the types
                 * are not interchangeable even where the data looks alike.
                 */
                public static final class Blog {
                    /**
                     * The key starts with a dot. Gson takes the annotation value literally, so the
                     * leading dot must stay for this field to be filled.
                     */
                    @SerializedName(".Attribute")
                    private BlogAttribute attribute;
                    /**
                     * May be null when the key is absent, or empty. Arrays.deepEquals,
                     * deepHashCode and deepToString below accept both cases: a null array hashes
                     * to 0 and prints as "null".
                     */
                    @SerializedName("Item")
                    private String[] item;

                    /**
                     * A value object with a single id. Two instances are equal exactly when both
                     * ids are null or both are equal strings.
                     */
                    public static final class BlogAttribute {
                        @SerializedName("id")
                        private String id;

                        @Override // java.lang.Object
                        public boolean equals(Object obj) {
                            // The same reference returns true at once, before any field is read.
                            if (obj == this) {
                                return true;
                            }
                            // instanceof is false for null, so equals(null) returns false without
                            // a separate check. Because the class is final, no subclass can make
                            // the comparison asymmetric.
                            if (!(obj instanceof BlogAttribute)) {
                                return false;
                            }
                            BlogAttribute blogAttribute = (BlogAttribute) obj;
                            String id = getId();
                            String id2 = blogAttribute.getId();
                            // A null-safe test: a null id equals only another null id, and a
                            // non-null id is compared with String.equals.
                            return id != null ? id.equals(id2) : id2 == null;
                        }

                        public String getId() {
                            return this.id;
                        }

                        /**
                         * Stays consistent with equals, because equal ids give equal hashes. A
                         * null id hashes to 59 + 43 = 102, and an id of "a" gives 59 + 97 = 156.
                         */
                        @Override // java.lang.Object
                        public int hashCode() {
                            String id = getId();
                            return 59 + (id == null ? 43 : id.hashCode());
                        }

                        @Override
                        public String toString() {
                            // The label reads Blog.Attribute rather than the class's own name
                            // BlogAttribute, so log output shows that path.
                            return "UserGetProfileResponse.Feed.Result.Item.Blog.Attribute(id=" + getId() + ")";
                        }
                    }

                    /**
                     * Checks the attribute first and only then the array, returning false at the
                     * first difference.
                     */
                    @Override // java.lang.Object
                    public boolean equals(Object obj) {
                        if (obj == this) {
                            return true;
                        }
                        if (!(obj instanceof Blog)) {
                            return false;
                        }
                        Blog blog = (Blog) obj;
                        BlogAttribute attribute = getAttribute();
                        BlogAttribute attribute2 = blog.getAttribute();
                        // The true branch hands off to BlogAttribute.equals. The false branch
                        // requires the other attribute to be null too.
                        if (attribute != null ? !attribute.equals(attribute2) : attribute2 != null) {
                            return false;
                        }
                        // Compares element by element, so order matters: {"x","y"} and {"y","x"}
                        // differ. A null array equals only another null array, and null elements
                        // inside are allowed.
                        return Arrays.deepEquals(getItem(), blog.getItem());
                    }

                    public BlogAttribute getAttribute() {
                        return this.attribute;
                    }

                    public String[] getItem() {
                        return this.item;
                    }

                    @Override // java.lang.Object
                    public int hashCode() {
                        BlogAttribute attribute = getAttribute();
                        // The attribute part is (h + 59) * 59, where h is 43 when the attribute is
                        // null, and the array hash is added to it. A null attribute with a null
                        // array gives (43 + 59) * 59 + 0 = 6018. An attribute with a null id (hash
                        // 102) and a null array gives (102 + 59) * 59 = 9499.
                        return Arrays.deepHashCode(getItem()) + (((attribute == null ? 43 : attribute.hashCode()) + 59) * 59);
                    }

                    @Override
                    public String toString() {
                        // deepToString lists the array contents, such as [x, y], instead of the
                        // array's identity string.
                        return "UserGetProfileResponse.Feed.Result.Item.Blog(attribute=" + getAttribute() + ", item=" + Arrays.deepToString(getItem()) + ")";
                    }
                }

                /**
                 * Follows the same rules as Blog, with its own attribute class. Equality, hashing
                 * and printing take identical steps, so a change to one of Blog, Hobby or Site
                 * must be copied by hand if the three are to stay alike.
                 */
                public static final class Hobby {
                    /**
                     * The same dotted key as in Blog. The dot is part of the JSON name.
                     */
                    @SerializedName(".Attribute")
                    private HobbyAttribute attribute;
                    /**
                     * Each entry is a plain string. Nothing here splits, trims or checks the
                     * values.
                     */
                    @SerializedName("Item")
                    private String[] item;

                    /**
                     * A distinct type from BlogAttribute and SiteAttribute, so comparing across
                     * them returns false at the instanceof test even when the ids match.
                     */
                    public static final class HobbyAttribute {
                        @SerializedName("id")
                        private String id;

                        @Override // java.lang.Object
                        public boolean equals(Object obj) {
                            if (obj == this) {
                                return true;
                            }
                            if (!(obj instanceof HobbyAttribute)) {
                                return false;
                            }
                            HobbyAttribute hobbyAttribute = (HobbyAttribute) obj;
                            String id = getId();
                            String id2 = hobbyAttribute.getId();
                            // Two null ids count as equal. One null id and one set id do not.
                            return id != null ? id.equals(id2) : id2 == null;
                        }

                        public String getId() {
                            return this.id;
                        }

                        @Override // java.lang.Object
                        public int hashCode() {
                            String id = getId();
                            // An id of "b" hashes to 59 + 98 = 157, distinct from the 102 produced
                            // by a null id.
                            return 59 + (id == null ? 43 : id.hashCode());
                        }

                        @Override
                        public String toString() {
                            // Prints as Hobby.Attribute, in the same label style as Blog.
                            return "UserGetProfileResponse.Feed.Result.Item.Hobby.Attribute(id=" + getId() + ")";
                        }
                    }

                    /**
                     * When the attributes differ, returns false at that step without looking at
                     * the array.
                     */
                    @Override // java.lang.Object
                    public boolean equals(Object obj) {
                        if (obj == this) {
                            return true;
                        }
                        if (!(obj instanceof Hobby)) {
                            return false;
                        }
                        Hobby hobby = (Hobby) obj;
                        HobbyAttribute attribute = getAttribute();
                        HobbyAttribute attribute2 = hobby.getAttribute();
                        if (attribute != null ? !attribute.equals(attribute2) : attribute2 != null) {
                            return false;
                        }
                        // deepEquals on two null arrays is true, so two Hobby objects parsed from
                        // bodies that lack "Item" are equal whenever their attributes are.
                        return Arrays.deepEquals(getItem(), hobby.getItem());
                    }

                    public HobbyAttribute getAttribute() {
                        return this.attribute;
                    }

                    public String[] getItem() {
                        return this.item;
                    }

                    @Override // java.lang.Object
                    public int hashCode() {
                        HobbyAttribute attribute = getAttribute();
                        // Worked example with attribute id "b" and array {"b"}. The attribute hash
                        // is 157, so (157 + 59) * 59 = 12744. The array hash is 31 * 1 + 98 = 129,
                        // for a total of 12873.
                        return Arrays.deepHashCode(getItem()) + (((attribute == null ? 43 : attribute.hashCode()) + 59) * 59);
                    }

                    @Override
                    public String toString() {
                        // Embeds the attribute's own toString, so a null attribute prints as
                        // attribute=null.
                        return "UserGetProfileResponse.Feed.Result.Item.Hobby(attribute=" + getAttribute() + ", item=" + Arrays.deepToString(getItem()) + ")";
                    }
                }

                /**
                 * Thirteen String fields, all kept as text. Equality, hashing and printing walk
                 * them in one fixed order that differs from declaration order, starting at
                 * viewCount and ending at draftCount.
                 */
                public static final class NoteStat {
                    @SerializedName("AdviceCancel")
                    private String adviceCancel;
                    @SerializedName("AdviceCount")
                    private String adviceCount;
                    @SerializedName("AdviceDelete")
                    private String adviceDelete;
                    @SerializedName("DraftCount")
                    private String draftCount;
                    @SerializedName("DraftDelete")
                    private String draftDelete;
                    /**
                     * Separate from Item's own "IsPostable" and "NoteGrade" keys. The two pairs
                     * are filled from different JSON objects, so they may hold different values,
                     * and nothing here reconciles them.
                     */
                    @SerializedName("IsPostable")
                    private String isPostable;
                    @SerializedName("NoteCount")
                    private String noteCount;
                    @SerializedName("NoteDelete")
                    private String noteDelete;
                    @SerializedName("NoteGrade")
                    private String noteGrade;
                    @SerializedName("ThankCount")
                    private String thankCount;
                    @SerializedName("ThankyouCount")
                    private String thankyouCount;
                    @SerializedName("UsefulCount")
                    private String usefulCount;
                    @SerializedName("ViewCount")
                    private String viewCount;

                    /**
                     * Compares the thirteen strings one after another and returns false at the
                     * first mismatch, in the same order that hashCode folds them.
                     */
                    @Override // java.lang.Object
                    public boolean equals(Object obj) {
                        if (obj == this) {
                            return true;
                        }
                        if (!(obj instanceof NoteStat)) {
                            return false;
                        }
                        NoteStat noteStat = (NoteStat) obj;
                        String viewCount = getViewCount();
                        String viewCount2 = noteStat.getViewCount();
                        // The pattern used for every field: a set value is compared with
                        // String.equals, and a null value requires the other to be null too.
                        // Numeric-looking text is compared as text, so "10" and "010" differ.
                        if (viewCount != null ? !viewCount.equals(viewCount2) : viewCount2 != null) {
                            return false;
                        }
                        String adviceCount = getAdviceCount();
                        String adviceCount2 = noteStat.getAdviceCount();
                        if (adviceCount != null ? !adviceCount.equals(adviceCount2) : adviceCount2 != null) {
                            return false;
                        }
                        String thankyouCount = getThankyouCount();
                        String thankyouCount2 = noteStat.getThankyouCount();
                        if (thankyouCount != null ? !thankyouCount.equals(thankyouCount2) : thankyouCount2 != null) {
                            return false;
                        }
                        String noteDelete = getNoteDelete();
                        String noteDelete2 = noteStat.getNoteDelete();
                        if (noteDelete != null ? !noteDelete.equals(noteDelete2) : noteDelete2 != null) {
                            return false;
                        }
                        String noteCount = getNoteCount();
                        String noteCount2 = noteStat.getNoteCount();
                        if (noteCount != null ? !noteCount.equals(noteCount2) : noteCount2 != null) {
                            return false;
                        }
                        String draftDelete = getDraftDelete();
                        String draftDelete2 = noteStat.getDraftDelete();
                        if (draftDelete != null ? !draftDelete.equals(draftDelete2) : draftDelete2 != null) {
                            return false;
                        }
                        String usefulCount = getUsefulCount();
                        String usefulCount2 = noteStat.getUsefulCount();
                        if (usefulCount != null ? !usefulCount.equals(usefulCount2) : usefulCount2 != null) {
                            return false;
                        }
                        String adviceCancel = getAdviceCancel();
                        String adviceCancel2 = noteStat.getAdviceCancel();
                        if (adviceCancel != null ? !adviceCancel.equals(adviceCancel2) : adviceCancel2 != null) {
                            return false;
                        }
                        String thankCount = getThankCount();
                        String thankCount2 = noteStat.getThankCount();
                        if (thankCount != null ? !thankCount.equals(thankCount2) : thankCount2 != null) {
                            return false;
                        }
                        String isPostable = getIsPostable();
                        String isPostable2 = noteStat.getIsPostable();
                        if (isPostable != null ? !isPostable.equals(isPostable2) : isPostable2 != null) {
                            return false;
                        }
                        String noteGrade = getNoteGrade();
                        String noteGrade2 = noteStat.getNoteGrade();
                        if (noteGrade != null ? !noteGrade.equals(noteGrade2) : noteGrade2 != null) {
                            return false;
                        }
                        String adviceDelete = getAdviceDelete();
                        String adviceDelete2 = noteStat.getAdviceDelete();
                        if (adviceDelete != null ? !adviceDelete.equals(adviceDelete2) : adviceDelete2 != null) {
                            return false;
                        }
                        String draftCount = getDraftCount();
                        String draftCount2 = noteStat.getDraftCount();
                        // The last field returns its test result directly instead of falling
                        // through to a final true.
                        return draftCount != null ? draftCount.equals(draftCount2) : draftCount2 == null;
                    }

                    public String getAdviceCancel() {
                        return this.adviceCancel;
                    }

                    public String getAdviceCount() {
                        return this.adviceCount;
                    }

                    public String getAdviceDelete() {
                        return this.adviceDelete;
                    }

                    public String getDraftCount() {
                        return this.draftCount;
                    }

                    public String getDraftDelete() {
                        return this.draftDelete;
                    }

                    public String getIsPostable() {
                        return this.isPostable;
                    }

                    public String getNoteCount() {
                        return this.noteCount;
                    }

                    public String getNoteDelete() {
                        return this.noteDelete;
                    }

                    public String getNoteGrade() {
                        return this.noteGrade;
                    }

                    public String getThankCount() {
                        return this.thankCount;
                    }

                    public String getThankyouCount() {
                        return this.thankyouCount;
                    }

                    public String getUsefulCount() {
                        return this.usefulCount;
                    }

                    public String getViewCount() {
                        return this.viewCount;
                    }

                    /**
                     * A polynomial hash with base 59, taking one step per field in equals order
                     * and using 43 for a null field. With every field null, the first step gives
                     * 102 and the second gives 102 * 59 + 43 = 6061.
                     */
                    @Override // java.lang.Object
                    public int hashCode() {
                        String viewCount = getViewCount();
                        // The seed step gives 43 + 59 = 102 when viewCount is null, or 97 + 59 =
                        // 156 for "a".
                        int hashCode = (viewCount == null ? 43 : viewCount.hashCode()) + 59;
                        String adviceCount = getAdviceCount();
                        // Each later step multiplies the running value by 59 before adding, so
                        // field order changes the result. int overflow wraps without error, which
                        // keeps the value repeatable for the same data.
                        int hashCode2 = (hashCode * 59) + (adviceCount == null ? 43 : adviceCount.hashCode());
                        String thankyouCount = getThankyouCount();
                        int hashCode3 = (hashCode2 * 59) + (thankyouCount == null ? 43 : thankyouCount.hashCode());
                        String noteDelete = getNoteDelete();
                        int hashCode4 = (hashCode3 * 59) + (noteDelete == null ? 43 : noteDelete.hashCode());
                        String noteCount = getNoteCount();
                        int hashCode5 = (hashCode4 * 59) + (noteCount == null ? 43 : noteCount.hashCode());
                        String draftDelete = getDraftDelete();
                        int hashCode6 = (hashCode5 * 59) + (draftDelete == null ? 43 : draftDelete.hashCode());
                        String usefulCount = getUsefulCount();
                        int hashCode7 = (hashCode6 * 59) + (usefulCount == null ? 43 : usefulCount.hashCode());
                        String adviceCancel = getAdviceCancel();
                        int hashCode8 = (hashCode7 * 59) + (adviceCancel == null ? 43 : adviceCancel.hashCode());
                        String thankCount = getThankCount();
                        int hashCode9 = (hashCode8 * 59) + (thankCount == null ? 43 : thankCount.hashCode());
                        String isPostable = getIsPostable();
                        int hashCode10 = (hashCode9 * 59) + (isPostable == null ? 43 : isPostable.hashCode());
                        String noteGrade = getNoteGrade();
                        int hashCode11 = (hashCode10 * 59) + (noteGrade == null ? 43 : noteGrade.hashCode());
                        String adviceDelete = getAdviceDelete();
                        int hashCode12 = (hashCode11 * 59) + (adviceDelete == null ? 43 : adviceDelete.hashCode());
                        String draftCount = getDraftCount();
                        // The null test is written the other way round from the earlier lines, but
                        // the outcome is the same: 43 for null, otherwise the string's hash.
                        return (hashCode12 * 59) + (draftCount != null ? draftCount.hashCode() : 43);
                    }

                    @Override
                    public String toString() {
                        // The text lists fields in equals order, not declaration order.
                        return "UserGetProfileResponse.Feed.Result.Item.NoteStat(viewCount=" + getViewCount() + ", adviceCount=" + getAdviceCount() + ", thankyouCount=" + getThankyouCount() + ", noteDelete=" + getNoteDelete() + ", noteCount=" + getNoteCount() + ", draftDelete=" + getDraftDelete() + ", usefulCount=" + getUsefulCount() + ", adviceCancel=" + getAdviceCancel() + ", thankCount=" + getThankCount() + ", isPostable=" + getIsPostable() + ", noteGrade=" + getNoteGrade() + ", adviceDelete=" + getAdviceDelete() + ", draftCount=" + getDraftCount() + ")";
                    }
                }

                /**
                 * The third class with the attribute-plus-strings layout, reached through Item's
                 * site field.
                 */
                public static final class Site {
                    /**
                     * The same dotted key as in Blog and Hobby.
                     */
                    @SerializedName(".Attribute")
                    private SiteAttribute attribute;
                    /**
                     * Gson fills this as a String array from a JSON array. A single string at this
                     * key would not match the declared type.
                     */
                    @SerializedName("Item")
                    private String[] item;

                    /**
                     * Its own type, so a SiteAttribute never equals a BlogAttribute or
                     * HobbyAttribute, whatever their ids.
                     */
                    public static final class SiteAttribute {
                        @SerializedName("id")
                        private String id;

                        @Override // java.lang.Object
                        public boolean equals(Object obj) {
                            if (obj == this) {
                                return true;
                            }
                            if (!(obj instanceof SiteAttribute)) {
                                return false;
                            }
                            SiteAttribute siteAttribute = (SiteAttribute) obj;
                            String id = getId();
                            String id2 = siteAttribute.getId();
                            // A null id matches only another null id.
                            return id != null ? id.equals(id2) : id2 == null;
                        }

                        public String getId() {
                            return this.id;
                        }

                        @Override // java.lang.Object
                        public int hashCode() {
                            String id = getId();
                            // Hashes the same way as the other attribute classes: 102 for a null
                            // id, and 59 plus the string hash otherwise.
                            return 59 + (id == null ? 43 : id.hashCode());
                        }

                        @Override
                        public String toString() {
                            // The label uses Site.Attribute, in the style of the other two
                            // attribute classes.
                            return "UserGetProfileResponse.Feed.Result.Item.Site.Attribute(id=" + getId() + ")";
                        }
                    }

                    @Override // java.lang.Object
                    public boolean equals(Object obj) {
                        if (obj == this) {
                            return true;
                        }
                        if (!(obj instanceof Site)) {
                            return false;
                        }
                        Site site = (Site) obj;
                        SiteAttribute attribute = getAttribute();
                        SiteAttribute attribute2 = site.getAttribute();
                        // Attributes are checked before the array, so a differing attribute ends
                        // the comparison early.
                        if (attribute != null ? !attribute.equals(attribute2) : attribute2 != null) {
                            return false;
                        }
                        return Arrays.deepEquals(getItem(), site.getItem());
                    }

                    public SiteAttribute getAttribute() {
                        return this.attribute;
                    }

                    public String[] getItem() {
                        return this.item;
                    }

                    @Override // java.lang.Object
                    public int hashCode() {
                        SiteAttribute attribute = getAttribute();
                        // With a null attribute and array {"x"}, the result is 6018 + (31 + 120) =
                        // 6169.
                        return Arrays.deepHashCode(getItem()) + (((attribute == null ? 43 : attribute.hashCode()) + 59) * 59);
                    }

                    @Override
                    public String toString() {
                        return "UserGetProfileResponse.Feed.Result.Item.Site(attribute=" + getAttribute() + ", item=" + Arrays.deepToString(getItem()) + ")";
                    }
                }

                /**
                 * A nested object with one "Age" string, filled from the "YidProfile" key. It is
                 * independent of Item's own "Age" key, and both values are compared in
                 * Item.equals.
                 */
                public static final class YidProfile {
                    @SerializedName("Age")
                    private String age;

                    @Override // java.lang.Object
                    public boolean equals(Object obj) {
                        if (obj == this) {
                            return true;
                        }
                        if (!(obj instanceof YidProfile)) {
                            return false;
                        }
                        YidProfile yidProfile = (YidProfile) obj;
                        String age = getAge();
                        String age2 = yidProfile.getAge();
                        // Both ages null count as equal.
                        return age != null ? age.equals(age2) : age2 == null;
                    }

                    public String getAge() {
                        return this.age;
                    }

                    @Override // java.lang.Object
                    public int hashCode() {
                        String age = getAge();
                        // A null age hashes to 102. An age of "a" gives 156.
                        return 59 + (age == null ? 43 : age.hashCode());
                    }

                    @Override
                    public String toString() {
                        return "UserGetProfileResponse.Feed.Result.Item.YidProfile(age=" + getAge() + ")";
                    }
                }

                /**
                 * Walks all 55 fields in a fixed order, comparing int fields with == and the rest
                 * through a null-safe equals, and returns false at the first difference. Nested
                 * objects use their own equals, so a mismatch deep inside NoteStat or a Blog array
                 * makes the two items unequal.
                 */
                @Override // java.lang.Object
                public boolean equals(Object obj) {
                    if (obj == this) {
                        return true;
                    }
                    if (!(obj instanceof Item)) {
                        return false;
                    }
                    Item item = (Item) obj;
                    String voteCnt = getVoteCnt();
                    String voteCnt2 = item.getVoteCnt();
                    if (voteCnt != null ? !voteCnt.equals(voteCnt2) : voteCnt2 != null) {
                        return false;
                    }
                    // Three int comparisons are grouped in one test. Primitive ints compare by
                    // value and have no null case to handle.
                    if (getQuePublication() != item.getQuePublication() || getStatus() != item.getStatus() || getAnsCancel() != item.getAnsCancel()) {
                        return false;
                    }
                    String yid = getYid();
                    String yid2 = item.getYid();
                    if (yid != null ? !yid.equals(yid2) : yid2 != null) {
                        return false;
                    }
                    String isPostable = getIsPostable();
                    String isPostable2 = item.getIsPostable();
                    if (isPostable != null ? !isPostable.equals(isPostable2) : isPostable2 != null) {
                        return false;
                    }
                    String getQueBadReview = getGetQueBadReview();
                    String getQueBadReview2 = item.getGetQueBadReview();
                    if (getQueBadReview != null ? !getQueBadReview.equals(getQueBadReview2) : getQueBadReview2 != null) {
                        return false;
                    }
                    // Hands off to Blog.equals, which in turn compares the attribute and then the
                    // array.
                    Blog blog = getBlog();
                    Blog blog2 = item.getBlog();
                    if (blog != null ? !blog.equals(blog2) : blog2 != null) {
                        return false;
                    }
                    String theme = getTheme();
                    String theme2 = item.getTheme();
                    if (theme != null ? !theme.equals(theme2) : theme2 != null) {
                        return false;
                    }
                    // queKnowledge and ansVote are compared together; both are ints.
                    if (getQueKnowledge() != item.getQueKnowledge() || getAnsVote() != item.getAnsVote()) {
                        return false;
                    }
                    Hobby hobby = getHobby();
                    Hobby hobby2 = item.getHobby();
                    if (hobby != null ? !hobby.equals(hobby2) : hobby2 != null) {
                        return false;
                    }
                    String imageUploaded = getImageUploaded();
                    String imageUploaded2 = item.getImageUploaded();
                    if (imageUploaded != null ? !imageUploaded.equals(imageUploaded2) : imageUploaded2 != null) {
                        return false;
                    }
                    if (getAnsBA() != item.getAnsBA()) {
                        return false;
                    }
                    String voteBa = getVoteBa();
                    String voteBa2 = item.getVoteBa();
                    if (voteBa != null ? !voteBa.equals(voteBa2) : voteBa2 != null) {
                        return false;
                    }
                    String queCancel = getQueCancel();
                    String queCancel2 = item.getQueCancel();
                    if (queCancel != null ? !queCancel.equals(queCancel2) : queCancel2 != null) {
                        return false;
                    }
                    if (getAnsDelete() != item.getAnsDelete()) {
                        return false;
                    }
                    String profileUrl = getProfileUrl();
                    String profileUrl2 = item.getProfileUrl();
                    if (profileUrl != null ? !profileUrl.equals(profileUrl2) : profileUrl2 != null) {
                        return false;
                    }
                    String getQueGoodReview = getGetQueGoodReview();
                    String getQueGoodReview2 = item.getGetQueGoodReview();
                    if (getQueGoodReview != null ? !getQueGoodReview.equals(getQueGoodReview2) : getQueGoodReview2 != null) {
                        return false;
                    }
                    String clickCnt = getClickCnt();
                    String clickCnt2 = item.getClickCnt();
                    if (clickCnt != null ? !clickCnt.equals(clickCnt2) : clickCnt2 != null) {
                        return false;
                    }
                    String job = getJob();
                    String job2 = item.getJob();
                    if (job != null ? !job.equals(job2) : job2 != null) {
                        return false;
                    }
                    String obscureYuid = getObscureYuid();
                    String obscureYuid2 = item.getObscureYuid();
                    if (obscureYuid != null ? !obscureYuid.equals(obscureYuid2) : obscureYuid2 != null) {
                        return false;
                    }
                    String userRegDate = getUserRegDate();
                    String userRegDate2 = item.getUserRegDate();
                    if (userRegDate != null ? !userRegDate.equals(userRegDate2) : userRegDate2 != null) {
                        return false;
                    }
                    // Long values are compared with equals, not ==, so two separately boxed values
                    // such as 1000L match by value.
                    Long coin = getCoin();
                    Long coin2 = item.getCoin();
                    if (coin != null ? !coin.equals(coin2) : coin2 != null) {
                        return false;
                    }
                    if (getAnsPublication() != item.getAnsPublication()) {
                        return false;
                    }
                    String imageURL = getImageURL();
                    String imageURL2 = item.getImageURL();
                    if (imageURL != null ? !imageURL.equals(imageURL2) : imageURL2 != null) {
                        return false;
                    }
                    if (getQueVote() != item.getQueVote()) {
                        return false;
                    }
                    String nameOver = getNameOver();
                    String nameOver2 = item.getNameOver();
                    if (nameOver != null ? !nameOver.equals(nameOver2) : nameOver2 != null) {
                        return false;
                    }
                    if (getAnsKnowledge() != item.getAnsKnowledge()) {
                        return false;
                    }
                    String name = getName();
                    String name2 = item.getName();
                    if (name != null ? !name.equals(name2) : name2 != null) {
                        return false;
                    }
                    String chieName = getChieName();
                    String chieName2 = item.getChieName();
                    if (chieName != null ? !chieName.equals(chieName2) : chieName2 != null) {
                        return false;
                    }
                    String age = getAge();
                    String age2 = item.getAge();
                    if (age != null ? !age.equals(age2) : age2 != null) {
                        return false;
                    }
                    String hobbyOver = getHobbyOver();
                    String hobbyOver2 = item.getHobbyOver();
                    if (hobbyOver != null ? !hobbyOver.equals(hobbyOver2) : hobbyOver2 != null) {
                        return false;
                    }
                    YidProfile yidProfile = getYidProfile();
                    YidProfile yidProfile2 = item.getYidProfile();
                    if (yidProfile != null ? !yidProfile.equals(yidProfile2) : yidProfile2 != null) {
                        return false;
                    }
                    // Descends into NoteStat's 13-field comparison, which is reached only when
                    // every earlier field matched.
                    NoteStat noteStat = getNoteStat();
                    NoteStat noteStat2 = item.getNoteStat();
                    if (noteStat != null ? !noteStat.equals(noteStat2) : noteStat2 != null) {
                        return false;
                    }
                    String lastLocalePrTouchDate = getLastLocalePrTouchDate();
                    String lastLocalePrTouchDate2 = item.getLastLocalePrTouchDate();
                    if (lastLocalePrTouchDate != null ? !lastLocalePrTouchDate.equals(lastLocalePrTouchDate2) : lastLocalePrTouchDate2 != null) {
                        return false;
                    }
                    String nameDB = getNameDB();
                    String nameDB2 = item.getNameDB();
                    if (nameDB != null ? !nameDB.equals(nameDB2) : nameDB2 != null) {
                        return false;
                    }
                    if (getQueDelete() != item.getQueDelete()) {
                        return false;
                    }
                    String draftNote = getDraftNote();
                    String draftNote2 = item.getDraftNote();
                    if (draftNote != null ? !draftNote.equals(draftNote2) : draftNote2 != null) {
                        return false;
                    }
                    String nickName = getNickName();
                    String nickName2 = item.getNickName();
                    if (nickName != null ? !nickName.equals(nickName2) : nickName2 != null) {
                        return false;
                    }
                    String agree = getAgree();
                    String agree2 = item.getAgree();
                    if (agree != null ? !agree.equals(agree2) : agree2 != null) {
                        return false;
                    }
                    String getAnsBadReview = getGetAnsBadReview();
                    String getAnsBadReview2 = item.getGetAnsBadReview();
                    if (getAnsBadReview != null ? !getAnsBadReview.equals(getAnsBadReview2) : getAnsBadReview2 != null) {
                        return false;
                    }
                    String comment = getComment();
                    String comment2 = item.getComment();
                    if (comment != null ? !comment.equals(comment2) : comment2 != null) {
                        return false;
                    }
                    String hasAvatar = getHasAvatar();
                    String hasAvatar2 = item.getHasAvatar();
                    if (hasAvatar != null ? !hasAvatar.equals(hasAvatar2) : hasAvatar2 != null) {
                        return false;
                    }
                    // isMyPage and qaGrade are compared together; both are ints.
                    if (getIsMyPage() != item.getIsMyPage() || getQAGrade() != item.getQAGrade()) {
                        return false;
                    }
                    String uid = getUid();
                    String uid2 = item.getUid();
                    if (uid != null ? !uid.equals(uid2) : uid2 != null) {
                        return false;
                    }
                    if (getGrade() != item.getGrade()) {
                        return false;
                    }
                    String imageFlag = getImageFlag();
                    String imageFlag2 = item.getImageFlag();
                    if (imageFlag != null ? !imageFlag.equals(imageFlag2) : imageFlag2 != null) {
                        return false;
                    }
                    // Site.equals checks the attribute before the array, as Blog.equals does.
                    Site site = getSite();
                    Site site2 = item.getSite();
                    if (site != null ? !site.equals(site2) : site2 != null) {
                        return false;
                    }
                    String sex = getSex();
                    String sex2 = item.getSex();
                    if (sex != null ? !sex.equals(sex2) : sex2 != null) {
                        return false;
                    }
                    String getAnsGoodReview = getGetAnsGoodReview();
                    String getAnsGoodReview2 = item.getGetAnsGoodReview();
                    if (getAnsGoodReview != null ? !getAnsGoodReview.equals(getAnsGoodReview2) : getAnsGoodReview2 != null) {
                        return false;
                    }
                    String jobOver = getJobOver();
                    String jobOver2 = item.getJobOver();
                    if (jobOver != null ? !jobOver.equals(jobOver2) : jobOver2 != null) {
                        return false;
                    }
                    String noteGrade = getNoteGrade();
                    String noteGrade2 = item.getNoteGrade();
                    if (noteGrade != null ? !noteGrade.equals(noteGrade2) : noteGrade2 != null) {
                        return false;
                    }
                    String commentOver = getCommentOver();
                    String commentOver2 = item.getCommentOver();
                    // The result of the last comparison is returned as the method's answer.
                    return commentOver != null ? commentOver.equals(commentOver2) : commentOver2 == null;
                }

                /**
                 * Reads the item-level "Age" key. The age inside YidProfile is a separate value,
                 * reached through getYidProfile().
                 */
                public String getAge() {
                    return this.age;
                }

                public String getAgree() {
                    return this.agree;
                }

                public int getAnsBA() {
                    return this.ansBA;
                }

                public int getAnsCancel() {
                    return this.ansCancel;
                }

                public int getAnsDelete() {
                    return this.ansDelete;
                }

                public int getAnsKnowledge() {
                    return this.ansKnowledge;
                }

                public int getAnsPublication() {
                    return this.ansPublication;
                }

                public int getAnsVote() {
                    return this.ansVote;
                }

                public Blog getBlog() {
                    return this.blog;
                }

                public String getChieName() {
                    return this.chieName;
                }

                public String getClickCnt() {
                    return this.clickCnt;
                }

                /**
                 * May return null. Unboxing the result to a long without a check throws a
                 * NullPointerException.
                 */
                public Long getCoin() {
                    return this.coin;
                }

                public String getComment() {
                    return this.comment;
                }

                public String getCommentOver() {
                    return this.commentOver;
                }

                public String getDraftNote() {
                    return this.draftNote;
                }

                /**
                 * The accessor name repeats "get" because the field name already starts with it.
                 * Both are tied to the "GetAnsBadReview" key.
                 */
                public String getGetAnsBadReview() {
                    return this.getAnsBadReview;
                }

                public String getGetAnsGoodReview() {
                    return this.getAnsGoodReview;
                }

                public String getGetQueBadReview() {
                    return this.getQueBadReview;
                }

                public String getGetQueGoodReview() {
                    return this.getQueGoodReview;
                }

                public int getGrade() {
                    return this.grade;
                }

                public String getHasAvatar() {
                    return this.hasAvatar;
                }

                public Hobby getHobby() {
                    return this.hobby;
                }

                public String getHobbyOver() {
                    return this.hobbyOver;
                }

                public String getImageFlag() {
                    return this.imageFlag;
                }

                public String getImageURL() {
                    return this.imageURL;
                }

                public String getImageUploaded() {
                    return this.imageUploaded;
                }

                /**
                 * Returns the raw int, leaving callers to decide what its values mean.
                 */
                public int getIsMyPage() {
                    return this.isMyPage;
                }

                public String getIsPostable() {
                    return this.isPostable;
                }

                public String getJob() {
                    return this.job;
                }

                public String getJobOver() {
                    return this.jobOver;
                }

                public String getLastLocalePrTouchDate() {
                    return this.lastLocalePrTouchDate;
                }

                public String getName() {
                    return this.name;
                }

                public String getNameDB() {
                    return this.nameDB;
                }

                public String getNameOver() {
                    return this.nameOver;
                }

                public String getNickName() {
                    return this.nickName;
                }

                public String getNoteGrade() {
                    return this.noteGrade;
                }

                public NoteStat getNoteStat() {
                    return this.noteStat;
                }

                public String getObscureYuid() {
                    return this.obscureYuid;
                }

                public String getProfileUrl() {
                    return this.profileUrl;
                }

                /**
                 * The getter capitalises QA, the field is qaGrade, and toString labels it qAGrade.
                 * All three refer to the "QAGrade" key.
                 */
                public int getQAGrade() {
                    return this.qaGrade;
                }

                public String getQueCancel() {
                    return this.queCancel;
                }

                public int getQueDelete() {
                    return this.queDelete;
                }

                public int getQueKnowledge() {
                    return this.queKnowledge;
                }

                public int getQuePublication() {
                    return this.quePublication;
                }

                public int getQueVote() {
                    return this.queVote;
                }

                public String getSex() {
                    return this.sex;
                }

                public Site getSite() {
                    return this.site;
                }

                /**
                 * Returns this item's int status, which is unrelated to Feed.getStatus().
                 */
                public int getStatus() {
                    return this.status;
                }

                public String getTheme() {
                    return this.theme;
                }

                public String getUid() {
                    return this.uid;
                }

                public String getUserRegDate() {
                    return this.userRegDate;
                }

                public String getVoteBa() {
                    return this.voteBa;
                }

                public String getVoteCnt() {
                    return this.voteCnt;
                }

                public String getYid() {
                    return this.yid;
                }

                public YidProfile getYidProfile() {
                    return this.yidProfile;
                }

                /**
                 * Folds the same 55 fields in the same order as equals, so equal items hash
                 * equally. Ints are added as they are, and a null reference adds 43. Some lines
                 * fold several fields at once by nesting the multiply-and-add steps.
                 */
                @Override // java.lang.Object
                public int hashCode() {
                    String voteCnt = getVoteCnt();
                    // With voteCnt null and three zero ints, the value goes 102, then 6018, 355062
                    // and 20948658 as each int is folded in. Later steps overflow and wrap, which
                    // is harmless to consistency.
                    int hashCode = (((((((voteCnt == null ? 43 : voteCnt.hashCode()) + 59) * 59) + getQuePublication()) * 59) + getStatus()) * 59) + getAnsCancel();
                    String yid = getYid();
                    int hashCode2 = (hashCode * 59) + (yid == null ? 43 : yid.hashCode());
                    String isPostable = getIsPostable();
                    int hashCode3 = (hashCode2 * 59) + (isPostable == null ? 43 : isPostable.hashCode());
                    String getQueBadReview = getGetQueBadReview();
                    int hashCode4 = (hashCode3 * 59) + (getQueBadReview == null ? 43 : getQueBadReview.hashCode());
                    Blog blog = getBlog();
                    int hashCode5 = (hashCode4 * 59) + (blog == null ? 43 : blog.hashCode());
                    String theme = getTheme();
                    // theme, queKnowledge and ansVote are folded in one expression, each added
                    // after a multiply by 59.
                    int hashCode6 = (((((hashCode5 * 59) + (theme == null ? 43 : theme.hashCode())) * 59) + getQueKnowledge()) * 59) + getAnsVote();
                    Hobby hobby = getHobby();
                    int hashCode7 = (hashCode6 * 59) + (hobby == null ? 43 : hobby.hashCode());
                    String imageUploaded = getImageUploaded();
                    int hashCode8 = (((hashCode7 * 59) + (imageUploaded == null ? 43 : imageUploaded.hashCode())) * 59) + getAnsBA();
                    String voteBa = getVoteBa();
                    int hashCode9 = (hashCode8 * 59) + (voteBa == null ? 43 : voteBa.hashCode());
                    String queCancel = getQueCancel();
                    int hashCode10 = (((hashCode9 * 59) + (queCancel == null ? 43 : queCancel.hashCode())) * 59) + getAnsDelete();
                    String profileUrl = getProfileUrl();
                    int hashCode11 = (hashCode10 * 59) + (profileUrl == null ? 43 : profileUrl.hashCode());
                    String getQueGoodReview = getGetQueGoodReview();
                    int hashCode12 = (hashCode11 * 59) + (getQueGoodReview == null ? 43 : getQueGoodReview.hashCode());
                    String clickCnt = getClickCnt();
                    int hashCode13 = (hashCode12 * 59) + (clickCnt == null ? 43 : clickCnt.hashCode());
                    String job = getJob();
                    int hashCode14 = (hashCode13 * 59) + (job == null ? 43 : job.hashCode());
                    String obscureYuid = getObscureYuid();
                    int hashCode15 = (hashCode14 * 59) + (obscureYuid == null ? 43 : obscureYuid.hashCode());
                    String userRegDate = getUserRegDate();
                    int hashCode16 = (hashCode15 * 59) + (userRegDate == null ? 43 : userRegDate.hashCode());
                    Long coin = getCoin();
                    // coin adds Long.hashCode, which for a small non-negative value is the value
                    // itself, so coin = 5 adds 5. A null coin adds 43.
                    int hashCode17 = (((hashCode16 * 59) + (coin == null ? 43 : coin.hashCode())) * 59) + getAnsPublication();
                    String imageURL = getImageURL();
                    int hashCode18 = (((hashCode17 * 59) + (imageURL == null ? 43 : imageURL.hashCode())) * 59) + getQueVote();
                    String nameOver = getNameOver();
                    int hashCode19 = (((hashCode18 * 59) + (nameOver == null ? 43 : nameOver.hashCode())) * 59) + getAnsKnowledge();
                    String name = getName();
                    int hashCode20 = (hashCode19 * 59) + (name == null ? 43 : name.hashCode());
                    String chieName = getChieName();
                    int hashCode21 = (hashCode20 * 59) + (chieName == null ? 43 : chieName.hashCode());
                    String age = getAge();
                    int hashCode22 = (hashCode21 * 59) + (age == null ? 43 : age.hashCode());
                    String hobbyOver = getHobbyOver();
                    int hashCode23 = (hashCode22 * 59) + (hobbyOver == null ? 43 : hobbyOver.hashCode());
                    YidProfile yidProfile = getYidProfile();
                    // A YidProfile with a null age adds 102 here, the same as its hashCode.
                    int hashCode24 = (hashCode23 * 59) + (yidProfile == null ? 43 : yidProfile.hashCode());
                    NoteStat noteStat = getNoteStat();
                    // Pulls in NoteStat's 13-step hash, so any change inside the nested object
                    // changes this value.
                    int hashCode25 = (hashCode24 * 59) + (noteStat == null ? 43 : noteStat.hashCode());
                    String lastLocalePrTouchDate = getLastLocalePrTouchDate();
                    int hashCode26 = (hashCode25 * 59) + (lastLocalePrTouchDate == null ? 43 : lastLocalePrTouchDate.hashCode());
                    String nameDB = getNameDB();
                    int hashCode27 = (((hashCode26 * 59) + (nameDB == null ? 43 : nameDB.hashCode())) * 59) + getQueDelete();
                    String draftNote = getDraftNote();
                    int hashCode28 = (hashCode27 * 59) + (draftNote == null ? 43 : draftNote.hashCode());
                    String nickName = getNickName();
                    int hashCode29 = (hashCode28 * 59) + (nickName == null ? 43 : nickName.hashCode());
                    String agree = getAgree();
                    int hashCode30 = (hashCode29 * 59) + (agree == null ? 43 : agree.hashCode());
                    String getAnsBadReview = getGetAnsBadReview();
                    int hashCode31 = (hashCode30 * 59) + (getAnsBadReview == null ? 43 : getAnsBadReview.hashCode());
                    String comment = getComment();
                    int hashCode32 = (hashCode31 * 59) + (comment == null ? 43 : comment.hashCode());
                    String hasAvatar = getHasAvatar();
                    int hashCode33 = (((((hashCode32 * 59) + (hasAvatar == null ? 43 : hasAvatar.hashCode())) * 59) + getIsMyPage()) * 59) + getQAGrade();
                    String uid = getUid();
                    int hashCode34 = (((hashCode33 * 59) + (uid == null ? 43 : uid.hashCode())) * 59) + getGrade();
                    String imageFlag = getImageFlag();
                    int hashCode35 = (hashCode34 * 59) + (imageFlag == null ? 43 : imageFlag.hashCode());
                    Site site = getSite();
                    int hashCode36 = (hashCode35 * 59) + (site == null ? 43 : site.hashCode());
                    String sex = getSex();
                    int hashCode37 = (hashCode36 * 59) + (sex == null ? 43 : sex.hashCode());
                    String getAnsGoodReview = getGetAnsGoodReview();
                    int hashCode38 = (hashCode37 * 59) + (getAnsGoodReview == null ? 43 : getAnsGoodReview.hashCode());
                    String jobOver = getJobOver();
                    int hashCode39 = (hashCode38 * 59) + (jobOver == null ? 43 : jobOver.hashCode());
                    String noteGrade = getNoteGrade();
                    int hashCode40 = (hashCode39 * 59) + (noteGrade == null ? 43 : noteGrade.hashCode());
                    String commentOver = getCommentOver();
                    // The null test is written the other way round, but a null commentOver still
                    // adds 43.
                    return (hashCode40 * 59) + (commentOver != null ? commentOver.hashCode() : 43);
                }

                @Override
                public String toString() {
                    // Prints every field in equals order, including name and comment text, so the
                    // output contains the full profile. Nested objects print through their own
                    // toString.
                    return "UserGetProfileResponse.Feed.Result.Item(voteCnt=" + getVoteCnt() + ", quePublication=" + getQuePublication() + ", status=" + getStatus() + ", ansCancel=" + getAnsCancel() + ", yid=" + getYid() + ", isPostable=" + getIsPostable() + ", getQueBadReview=" + getGetQueBadReview() + ", blog=" + getBlog() + ", theme=" + getTheme() + ", queKnowledge=" + getQueKnowledge() + ", ansVote=" + getAnsVote() + ", hobby=" + getHobby() + ", imageUploaded=" + getImageUploaded() + ", ansBA=" + getAnsBA() + ", voteBa=" + getVoteBa() + ", queCancel=" + getQueCancel() + ", ansDelete=" + getAnsDelete() + ", profileUrl=" + getProfileUrl() + ", getQueGoodReview=" + getGetQueGoodReview() + ", clickCnt=" + getClickCnt() + ", job=" + getJob() + ", obscureYuid=" + getObscureYuid() + ", userRegDate=" + getUserRegDate() + ", coin=" + getCoin() + ", ansPublication=" + getAnsPublication() + ", imageURL=" + getImageURL() + ", queVote=" + getQueVote() + ", nameOver=" + getNameOver() + ", ansKnowledge=" + getAnsKnowledge() + ", name=" + getName() + ", chieName=" + getChieName() + ", age=" + getAge() + ", hobbyOver=" + getHobbyOver() + ", yidProfile=" + getYidProfile() + ", noteStat=" + getNoteStat() + ", lastLocalePrTouchDate=" + getLastLocalePrTouchDate() + ", nameDB=" + getNameDB() + ", queDelete=" + getQueDelete() + ", draftNote=" + getDraftNote() + ", nickName=" + getNickName() + ", agree=" + getAgree() + ", getAnsBadReview=" + getGetAnsBadReview() + ", comment=" + getComment() + ", hasAvatar=" + getHasAvatar() + ", isMyPage=" + getIsMyPage() + ", qAGrade=" + getQAGrade() + ", uid=" + getUid() + ", grade=" + getGrade() + ", imageFlag=" + getImageFlag() + ", site=" + getSite() + ", sex=" + getSex() + ", getAnsGoodReview=" + getGetAnsGoodReview() + ", jobOver=" + getJobOver() + ", noteGrade=" + getNoteGrade() + ", commentOver=" + getCommentOver() + ")";
                }
            }

            /**
             * Hands off to Item.equals in a null-safe way, so two Results without an Item are
             * equal.
             */
            @Override // java.lang.Object
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof Result)) {
                    return false;
                }
                Result result = (Result) obj;
                Item item = getItem();
                Item item2 = result.getItem();
                return item != null ? item.equals(item2) : item2 == null;
            }

            public Item getItem() {
                return this.item;
            }

            @Override // java.lang.Object
            public int hashCode() {
                Item item = getItem();
                // An empty Result hashes to 43 + 59 = 102, the same value as an empty YidProfile.
                // Hashes can coincide across types, but equals still separates them at the
                // instanceof test.
                return (item == null ? 43 : item.hashCode()) + 59;
            }

            @Override
            public String toString() {
                return "UserGetProfileResponse.Feed.Result(item=" + getItem() + ")";
            }
        }

        /**
         * Two text fields describing the outcome of the call. statusCode is kept as a string, so
         * comparing it or using it as a number requires the caller to parse it.
         */
        public static final class Status {
            @SerializedName("Error")
            private String error;
            @SerializedName("StatusCode")
            private String statusCode;

            @Override // java.lang.Object
            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if (!(obj instanceof Status)) {
                    return false;
                }
                Status status = (Status) obj;
                String error = getError();
                String error2 = status.getError();
                // Error text is compared first. When it differs, statusCode is never read.
                if (error != null ? !error.equals(error2) : error2 != null) {
                    return false;
                }
                String statusCode = getStatusCode();
                String statusCode2 = status.getStatusCode();
                // Two null codes are equal. Otherwise String.equals decides.
                return statusCode != null ? statusCode.equals(statusCode2) : statusCode2 == null;
            }

            public String getError() {
                return this.error;
            }

            public String getStatusCode() {
                return this.statusCode;
            }

            @Override // java.lang.Object
            public int hashCode() {
                String error = getError();
                // With a null error and a statusCode of "a", the hash is (43 + 59) * 59 + 97 =
                // 6115.
                int hashCode = (error == null ? 43 : error.hashCode()) + 59;
                String statusCode = getStatusCode();
                return (hashCode * 59) + (statusCode != null ? statusCode.hashCode() : 43);
            }

            @Override
            public String toString() {
                // Shows both fields, printing null where a key was missing.
                return "UserGetProfileResponse.Feed.Status(error=" + getError() + ", statusCode=" + getStatusCode() + ")";
            }
        }

        /**
         * Compares status before result, the same order hashCode and toString use.
         */
        @Override // java.lang.Object
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Feed)) {
                return false;
            }
            Feed feed = (Feed) obj;
            Status status = getStatus();
            Status status2 = feed.getStatus();
            if (status != null ? !status.equals(status2) : status2 != null) {
                return false;
            }
            Result result = getResult();
            Result result2 = feed.getResult();
            // Hands off to Result.equals and, through it, to the full Item comparison.
            return result != null ? result.equals(result2) : result2 == null;
        }

        public Result getResult() {
            return this.result;
        }

        public Status getStatus() {
            return this.status;
        }

        @Override // java.lang.Object
        public int hashCode() {
            Status status = getStatus();
            // A null status and a null result give (43 + 59) * 59 + 43 = 6061.
            int hashCode = (status == null ? 43 : status.hashCode()) + 59;
            Result result = getResult();
            return (hashCode * 59) + (result != null ? result.hashCode() : 43);
        }

        @Override
        public String toString() {
            // Prints status before result, matching the equals order rather than the order the
            // fields are declared.
            return "UserGetProfileResponse.Feed(status=" + getStatus() + ", result=" + getResult() + ")";
        }
    }

    /**
     * Equality of whole responses comes down to equality of their Feed objects, and through them
     * every nested field.
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserGetProfileResponse)) {
            return false;
        }
        UserGetProfileResponse userGetProfileResponse = (UserGetProfileResponse) obj;
        Feed feed = getFeed();
        Feed feed2 = userGetProfileResponse.getFeed();
        return feed != null ? feed.equals(feed2) : feed2 == null;
    }

    public Feed getFeed() {
        return this.feed;
    }

    @Override // java.lang.Object
    public int hashCode() {
        Feed feed = getFeed();
        // An empty root hashes to 102. A root whose Feed has both parts null hashes to 59 + 6061 =
        // 6120.
        return 59 + (feed == null ? 43 : feed.hashCode());
    }

    @Override
    public String toString() {
        // Output nests every level's toString, so a full response prints as one long line.
        return "UserGetProfileResponse(feed=" + getFeed() + ")";
    }
}
