package jp.co.weltalin.android.ychiebukuro;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.bean.PushSetting;

/**
 * Builds the second ntset log map from a PushSetting, storing each flag as "true" or "false" under
 * its short key. The constructor reads pushSetting at once, so a null setting would throw; the
 * caller returns early on null.
 */
class PushSettingLogParams extends HashMap<String, String> {

                                                        final YMainActivity activity;
                                                        final PushSetting pushSetting;

                                                        PushSettingLogParams(final YMainActivity activity, PushSetting pushSetting) {
                                                            this.activity = activity;
                                                            this.pushSetting = pushSetting;
                                                            this.put("ntnwans", String.valueOf(pushSetting.isNewAns()));
                                                            this.put("ntba", String.valueOf(pushSetting.isBa()));
                                                            this.put("ntsuppl", String.valueOf(pushSetting.isSupplement()));
                                                            this.put("ntvote", String.valueOf(pushSetting.isVote()));
                                                            this.put("ntnewrp", String.valueOf(pushSetting.isNewReply()));
                                                            this.put("ntqagd", String.valueOf(pushSetting.isQueGood()));
                                                            this.put("ntempth", String.valueOf(pushSetting.isEmpathy()));
                                                            this.put("ntansgd", String.valueOf(pushSetting.isAnsGood()));
                                                            this.put("ntbcast", String.valueOf(pushSetting.isBroadcast()));
                                                            this.put("ntrsba", String.valueOf(pushSetting.isRsBa()));
                                                        }
                                                    }
