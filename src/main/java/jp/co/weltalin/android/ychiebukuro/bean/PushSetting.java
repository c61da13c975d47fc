/*
 * Holds the ten push notification flags as booleans, either read by Gson through the
 * SerializedName keys or built by one of three fromResponse overloads. Each overload reads the
 * same ten string fields from a different response type and turns each one into a flag by
 * comparing it with "1". @Data gives every flag an isX getter and a setX setter, and equals and
 * hashCode over all ten flags, so two settings with the same flags compare equal.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import com.google.gson.annotations.SerializedName;
import jp.co.weltalin.android.ychiebukuro.network.push2.PushGcmGetSettingResponse;
import jp.co.weltalin.android.ychiebukuro.network.push2.PushGcmRegistResponse;
import jp.co.weltalin.android.ychiebukuro.network.push2.PushGcmUpdateSettingResponse;
import lombok.Data;

/**
 * プッシュ通知設定を保持するクラス.
 */
@Data
public class PushSetting {

    /**
     * These keys name the fields when Gson reads or writes this bean. They must stay in step with
     * the JSON this bean is exchanged as.
     */
    @SerializedName("ba")
    private boolean ba;

    @SerializedName("broadcast")
    private boolean broadcast;

    @SerializedName("supplement")
    private boolean supplement;

    @SerializedName("vote")
    private boolean vote;

    /**
     * Snake_case JSON keys map to camelCase fields here and below, so renaming a field never
     * changes the JSON.
     */
    @SerializedName("new_ans")
    private boolean newAns;

    @SerializedName("new_reply")
    private boolean newReply;

    @SerializedName("empathy")
    private boolean empathy;

    @SerializedName("que_good")
    private boolean queGood;

    @SerializedName("ans_good")
    private boolean ansGood;

    /**
     * The key rsba maps to field rsBa, whose Lombok accessors are setRsBa and isRsBa.
     */
    @SerializedName("rsba")
    private boolean rsBa;

    /**
     * A flag is true only when the response value is exactly the string "1". The value "0", any
     * other text, or null all give false. A null pushSetting throws NullPointerException.
     */
    public static PushSetting fromResponse(final PushGcmRegistResponse.PushGcmRegistResponseFeed.PushGcmRegistResponseResult.PushGcmRegistResponsePushSetting pushSetting) {
        // A new bean starts with every flag false, and each line below overwrites exactly one
        // flag, so all ten are decided when it returns.
        PushSetting pushSettingBean = new PushSetting();
        // Calling equals on the literal means a null getter value cannot throw. For example, a
        // response ba of "1" sets isBa() to true.
        pushSettingBean.setBa("1".equals(pushSetting.getBa()));
        pushSettingBean.setBroadcast("1".equals(pushSetting.getBroadcast()));
        pushSettingBean.setSupplement("1".equals(pushSetting.getSupplement()));
        pushSettingBean.setVote("1".equals(pushSetting.getVote()));
        pushSettingBean.setNewAns("1".equals(pushSetting.getNewAns()));
        pushSettingBean.setNewReply("1".equals(pushSetting.getNewReply()));
        pushSettingBean.setEmpathy("1".equals(pushSetting.getEmpathy()));
        pushSettingBean.setQueGood("1".equals(pushSetting.getQueGood()));
        pushSettingBean.setAnsGood("1".equals(pushSetting.getAnsGood()));
        // The order of these setters does not matter, since each touches only its own flag.
        pushSettingBean.setRsBa("1".equals(pushSetting.getRsBa()));
        return pushSettingBean;
    }

    /**
     * Same mapping as the register response. When a flag is added, all three overloads must be
     * updated together, or some responses will leave it false.
     */
    public static PushSetting fromResponse(final PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed.PushGcmGetSettingResponseResult.PushGcmGetSettingResponsePushSetting pushSetting) {
        // Same ten assignments as the register overload, one per flag, read from the get-setting
        // response.
        PushSetting pushSettingBean = new PushSetting();
        // A response whose ba is "1" and whose other flags are all "0" yields a bean where only
        // isBa() is true.
        pushSettingBean.setBa("1".equals(pushSetting.getBa()));
        pushSettingBean.setBroadcast("1".equals(pushSetting.getBroadcast()));
        pushSettingBean.setSupplement("1".equals(pushSetting.getSupplement()));
        pushSettingBean.setVote("1".equals(pushSetting.getVote()));
        pushSettingBean.setNewAns("1".equals(pushSetting.getNewAns()));
        pushSettingBean.setNewReply("1".equals(pushSetting.getNewReply()));
        pushSettingBean.setEmpathy("1".equals(pushSetting.getEmpathy()));
        pushSettingBean.setQueGood("1".equals(pushSetting.getQueGood()));
        pushSettingBean.setAnsGood("1".equals(pushSetting.getAnsGood()));
        pushSettingBean.setRsBa("1".equals(pushSetting.getRsBa()));
        return pushSettingBean;
    }

    /**
     * Same "1"-means-true mapping for the update response. A flag this overload does not set stays
     * at the default false.
     */
    public static PushSetting fromResponse(final PushGcmUpdateSettingResponse.Feed.Result.PushSetting pushSetting) {
        // Built fresh from the update response alone; the bean holds what that response reports
        // and is not merged with any earlier setting.
        PushSetting pushSettingBean = new PushSetting();
        pushSettingBean.setBa("1".equals(pushSetting.getBa()));
        pushSettingBean.setBroadcast("1".equals(pushSetting.getBroadcast()));
        pushSettingBean.setSupplement("1".equals(pushSetting.getSupplement()));
        pushSettingBean.setVote("1".equals(pushSetting.getVote()));
        pushSettingBean.setNewAns("1".equals(pushSetting.getNewAns()));
        pushSettingBean.setNewReply("1".equals(pushSetting.getNewReply()));
        pushSettingBean.setEmpathy("1".equals(pushSetting.getEmpathy()));
        pushSettingBean.setQueGood("1".equals(pushSetting.getQueGood()));
        pushSettingBean.setAnsGood("1".equals(pushSetting.getAnsGood()));
        // Read through getRsBa and written through setRsBa, matching the Lombok accessors of the
        // field rsBa.
        pushSettingBean.setRsBa("1".equals(pushSetting.getRsBa()));
        return pushSettingBean;
    }
}
