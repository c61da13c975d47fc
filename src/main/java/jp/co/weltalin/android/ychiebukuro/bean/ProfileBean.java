/*
 * Carries a user's profile. Every field is fixed at construction except the image URL, which is
 * set afterwards through setImageUrl, and the hobby list, which is changed through the list
 * getHobby returns. EMPTY, and DEFAULT, which is the same object, stands for a profile with zero
 * counts and empty strings. equals, hashCode and toString cover every field, including the image
 * URL and the hobby list.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileBean implements Serializable {

    /**
     * The values map by position to the constructor, whose parameter order differs from the field
     * order below; for example, the sixth value is queKnowledge and the seventh is ansVote. coin
     * is 0L rather than null. The image URL stays null because the constructor does not take it.
     */
    public static final ProfileBean EMPTY = new ProfileBean(0, 0, 0, "", "", 0, 0, 0, "", 0, "", "", 0L, 0, 0, 0, 0, 0, "", "", "", false, 0, 0, "", "", "");
	/**
	 * Same object as EMPTY, so the two are equal even by reference.
	 */
	public static final ProfileBean DEFAULT = EMPTY;

    private final int quePublication;	//投稿した質問数
    private final int status;
    private final int ansCancel;
    private final String yid;	//Yahoo!ID
    /**
     * Kept as a string, not a boolean; equals compares the text.
     */
    private final String postable;	//質問可能性
    private final int qAGrade;	//QAグレード
    /**
     * A string, unlike the other counts, which are ints.
     */
    private final String queCancel;	//取り消しした質問数
    private final int ansDelete;	//削除した答え数
    private final String agree;
    private final String job;	//仕事
    private final String userRegDate;	//登録日時
    /**
     * Boxed, so it can be null. equals and hashCode handle null, but unboxing a null coin throws
     * NullPointerException.
     */
    private final Long coin;
    private final int ansPublication;	//投稿した答え数
    /**
     * The only non-final field; null until setImageUrl is called.
     */
    private String imageURL;
    private final int queVote;	//投票した質問数
    private final int ansVote;	//投票した答え数
    private final int ansBA;	//ベストアンサー数
    private final int age;
    private final int queDelete;	//削除した質問数
    private final String nickname;
    private final String comment;
    /**
     * Starts empty and no constructor argument fills it, so entries can only be added through the
     * list that getHobby returns.
     */
    private final ArrayList<String> hobby = new ArrayList<String>();
    private final int sex;	//性別
    private final int queKnowledge;	//知恵になった質問数
    private final int ansKnowledge;	//知恵になった答え数
    private final boolean myPage;
    private final String chieName;	//知恵袋名
    private final String yidAge;
    private final String uid;

    /**
     * The parameter order follows no fixed pattern, and many neighbouring parameters share a type.
     * Swapping two int or String arguments still compiles but puts the values in the wrong fields,
     * so check the names when adding a call.
     */
    public ProfileBean(int quePublication, int status, int ansCancel, String yid, String postable, int queKnowledge, int ansVote, int ansBA, String queCancel, int ansDelete, String job, String userRegDate, Long coin, int ansPublication, int queVote, int ansKnowledge, int age, int queDelete, String nickname, String agree, String comment, boolean myPage, int qAGrade, int sex, String chieName, String yidAge, String uid) {
        this.quePublication = quePublication;
        this.status = status;
        this.ansCancel = ansCancel;
        this.yid = yid;
        this.postable = postable;
        this.queKnowledge = queKnowledge;
        this.ansVote = ansVote;
        this.ansBA = ansBA;
        this.queCancel = queCancel;
        this.ansDelete = ansDelete;
        this.job = job;
        this.userRegDate = userRegDate;
        this.coin = coin;
        this.ansPublication = ansPublication;
        this.queVote = queVote;
        this.ansKnowledge = ansKnowledge;
        this.age = age;
        this.queDelete = queDelete;
        this.nickname = nickname;
        this.agree = agree;
        this.comment = comment;
        this.myPage = myPage;
        this.qAGrade = qAGrade;
        this.sex = sex;
        this.chieName = chieName;
        this.yidAge = yidAge;
        this.uid = uid;
    }

    public String getYid() {
        return this.yid;
    }

    public String getYidAge() {
        return this.yidAge;
    }

    public boolean isMyPage() {
        return this.myPage;
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it keeps equality
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ProfileBean;
    }

    public String getAgree() {
        return this.agree;
    }

    public int getAnsBa() {
        return this.ansBA;
    }

    public int getAnsCancel() {
        return this.ansCancel;
    }

    public int getAnsDelete() {
        return this.ansDelete;
    }

    /**
     * Returns true only when every field matches. Strings and the coin are compared with equals,
     * null matches null, and the hobby list is compared element by element.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ProfileBean)) return false;
        ProfileBean profileBean = (ProfileBean)o;
        if (!profileBean.canEqual(this)) return false;
        if (this.getQuePublication() != profileBean.getQuePublication()) return false;
        if (this.getStatus() != profileBean.getStatus()) return false;
        if (this.getAnsCancel() != profileBean.getAnsCancel()) return false;
        if (this.getYid() == null ? profileBean.getYid() != null : !this.getYid().equals(profileBean.getYid()))
            return false;
        if (this.getPostable() == null ? profileBean.getPostable() != null : !this.getPostable().equals(profileBean.getPostable()))
            return false;
        if (this.getQueKnowledge() != profileBean.getQueKnowledge()) return false;
        if (this.getAnsVote() != profileBean.getAnsVote()) return false;
        if (this.getHobby() == null ? profileBean.getHobby() != null : !this.getHobby().equals(profileBean.getHobby()))
            return false;
        if (this.getAnsBa() != profileBean.getAnsBa()) return false;
        if (this.getQueCancel() == null ? profileBean.getQueCancel() != null : !this.getQueCancel().equals(profileBean.getQueCancel()))
            return false;
        if (this.getAnsDelete() != profileBean.getAnsDelete()) return false;
        if (this.getJob() == null ? profileBean.getJob() != null : !this.getJob().equals(profileBean.getJob()))
            return false;
        if (this.getUserRegDate() == null ? profileBean.getUserRegDate() != null : !this.getUserRegDate().equals(profileBean.getUserRegDate()))
            return false;
        if (this.getCoin() == null ? profileBean.getCoin() != null : !this.getCoin().equals(profileBean.getCoin()))
            return false;
        if (this.getAnsPublication() != profileBean.getAnsPublication()) return false;
        if (this.getImageUrl() == null ? profileBean.getImageUrl() != null : !this.getImageUrl().equals(profileBean.getImageUrl()))
            return false;
        if (this.getQueVote() != profileBean.getQueVote()) return false;
        if (this.getAnsKnowledge() != profileBean.getAnsKnowledge()) return false;
        if (this.getAge() != profileBean.getAge()) return false;
        if (this.getQueDelete() != profileBean.getQueDelete()) return false;
        if (this.getNickname() == null ? profileBean.getNickname() != null : !this.getNickname().equals(profileBean.getNickname()))
            return false;
        if (this.getAgree() == null ? profileBean.getAgree() != null : !this.getAgree().equals(profileBean.getAgree()))
            return false;
        if (this.getComment() == null ? profileBean.getComment() != null : !this.getComment().equals(profileBean.getComment()))
            return false;
        if (this.isMyPage() != profileBean.isMyPage()) return false;
        if (this.getQAGrade() != profileBean.getQAGrade()) return false;
        if (this.getSex() != profileBean.getSex()) return false;
        if (this.getChieName() == null ? profileBean.getChieName() != null : !this.getChieName().equals(profileBean.getChieName()))
            return false;
        if (this.getYidAge() == null ? profileBean.getYidAge() != null : !this.getYidAge().equals(profileBean.getYidAge()))
            return false;
        if (this.getUid() == null ? profileBean.getUid() != null : !this.getUid().equals(profileBean.getUid()))
            return false;
        return true;
    }

    public int getQueVote() {
        return this.queVote;
    }

    public int getAnsPublication() {
        return this.ansPublication;
    }

    public int getQueKnowledge() {
        return this.queKnowledge;
    }

    public int getAnsVote() {
        return this.ansVote;
    }

    /**
     * Combines the fields in the same order as equals, with multiplier 59, 43 for null and 79 or
     * 97 for myPage true or false, so equal profiles get equal hashes. Setting the image URL or
     * changing the hobby list changes the hash.
     */
    public int hashCode() {
        int result = 1;
        result = result * 59 + this.getQuePublication();
        result = result * 59 + this.getStatus();
        result = result * 59 + this.getAnsCancel();
        result = result * 59 + (this.getYid() == null ? 43 : this.getYid().hashCode());
        result = result * 59 + (this.getPostable() == null ? 43 : this.getPostable().hashCode());
        result = result * 59 + this.getQueKnowledge();
        result = result * 59 + this.getAnsVote();
        result = result * 59 + (this.getHobby() == null ? 43 : this.getHobby().hashCode());
        result = result * 59 + this.getAnsBa();
        result = result * 59 + (this.getQueCancel() == null ? 43 : this.getQueCancel().hashCode());
        result = result * 59 + this.getAnsDelete();
        result = result * 59 + (this.getJob() == null ? 43 : this.getJob().hashCode());
        result = result * 59 + (this.getUserRegDate() == null ? 43 : this.getUserRegDate().hashCode());
        result = result * 59 + (this.getCoin() == null ? 43 : this.getCoin().hashCode());
        result = result * 59 + this.getAnsPublication();
        result = result * 59 + (this.getImageUrl() == null ? 43 : this.getImageUrl().hashCode());
        result = result * 59 + this.getQueVote();
        result = result * 59 + this.getAnsKnowledge();
        result = result * 59 + this.getAge();
        result = result * 59 + this.getQueDelete();
        result = result * 59 + (this.getNickname() == null ? 43 : this.getNickname().hashCode());
        result = result * 59 + (this.getAgree() == null ? 43 : this.getAgree().hashCode());
        result = result * 59 + (this.getComment() == null ? 43 : this.getComment().hashCode());
        result = result * 59 + (this.isMyPage() ? 79 : 97);
        result = result * 59 + this.getQAGrade();
        result = result * 59 + this.getSex();
        result = result * 59 + (this.getChieName() == null ? 43 : this.getChieName().hashCode());
        result = result * 59 + (this.getYidAge() == null ? 43 : this.getYidAge().hashCode());
        result = result * 59 + (this.getUid() == null ? 43 : this.getUid().hashCode());
        return result;
    }

    public String getChieName() {
        return this.chieName;
    }

    public Long getCoin() {
        return this.coin;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * Returns the internal list, not a copy. Changes made through it affect equals and hashCode.
     */
    public ArrayList<String> getHobby() {
        return this.hobby;
    }

    /**
     * Not set by the constructor, so it may be null.
     */
    public String getImageUrl() {
        return imageURL;
    }

    public String getPostable() {
        return this.postable;
    }

    public String getJob() {
        return this.job;
    }

    public int getQAGrade() {
        return this.qAGrade;
    }

    public String getQueCancel() {
        return this.queCancel;
    }

    public int getQueDelete() {
        return this.queDelete;
    }

    public int getAnsKnowledge() {
        return this.ansKnowledge;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getAge() {
        return this.age;
    }

    public String getUserRegDate() {
        return this.userRegDate;
    }

    public int getQuePublication() {
        return this.quePublication;
    }

    public int getStatus() {
        return this.status;
    }

    public String getUid() {
        return this.uid;
    }

    public int getSex() {
        return this.sex;
    }

    public String toString() {
        // Labels postable as isPostable and the image as imageURL, unlike the getter names.
        return "ProfileBean(quePublication=" + this.getQuePublication() + ", status=" + this.getStatus() + ", ansCancel=" + this.getAnsCancel() + ", yid=" + this.getYid() + ", isPostable=" + this.getPostable() + ", queKnowledge=" + this.getQueKnowledge() + ", ansVote=" + this.getAnsVote() + ", hobby=" + this.getHobby() + ", ansBA=" + this.getAnsBa() + ", queCancel=" + this.getQueCancel() + ", ansDelete=" + this.getAnsDelete() + ", job=" + this.getJob() + ", userRegDate=" + this.getUserRegDate() + ", coin=" + this.getCoin() + ", ansPublication=" + this.getAnsPublication() + ", imageURL=" + this.getImageUrl() + ", queVote=" + this.getQueVote() + ", ansKnowledge=" + this.getAnsKnowledge() + ", age=" + this.getAge() + ", queDelete=" + this.getQueDelete() + ", nickname=" + this.getNickname() + ", agree=" + this.getAgree() + ", comment=" + this.getComment() + ", myPage=" + this.isMyPage() + ", qAGrade=" + this.getQAGrade() + ", sex=" + this.getSex() + ", chieName=" + this.getChieName() + ", yidAge=" + this.getYidAge() + ", uid=" + this.getUid() + ")";
    }

    /**
     * Changes this bean in place. Called on EMPTY, the change is seen through every reference to
     * EMPTY and DEFAULT.
     */
    public void setImageUrl(String imageUrl) {
        this.imageURL = imageUrl;
    }
}
