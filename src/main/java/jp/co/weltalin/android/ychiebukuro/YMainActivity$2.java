package jp.co.weltalin.android.ychiebukuro;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.bean.PushSetting;

/**
 * Builds the second ntset log map from a PushSetting, storing each flag as "true" or "false" under
 * its short key. The constructor reads noticeCounts at once, so a null setting would throw; the
 * caller returns early on null.
 */
class YMainActivity$2 extends HashMap<String, String> {

                                                        final YMainActivity activity;
                                                        final PushSetting noticeCounts;

                                                        YMainActivity$2(final YMainActivity activity, PushSetting noticeCounts) {
                                                            this.activity = activity;
                                                            this.noticeCounts = noticeCounts;
                                                            this.put("ntnwans", String.valueOf(noticeCounts.isNewAns()));
                                                            this.put("ntba", String.valueOf(noticeCounts.isBa()));
                                                            this.put("ntsuppl", String.valueOf(noticeCounts.isSupplement()));
                                                            this.put("ntvote", String.valueOf(noticeCounts.isVote()));
                                                            this.put("ntnewrp", String.valueOf(noticeCounts.isNewReply()));
                                                            this.put("ntqagd", String.valueOf(noticeCounts.isQueGood()));
                                                            this.put("ntempth", String.valueOf(noticeCounts.isEmpathy()));
                                                            this.put("ntansgd", String.valueOf(noticeCounts.isAnsGood()));
                                                            this.put("ntbcast", String.valueOf(noticeCounts.isBroadcast()));
                                                            this.put("ntrsba", String.valueOf(noticeCounts.isRsBa()));
                                                        }
                                                    }
