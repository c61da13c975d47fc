/*
 * Models a JSON reply that Gson decodes into four nested levels: "feed" leads to "Result", which
 * holds a "RegistrationId" string, a "PublicId" string and a "PushSetting" object of eleven string
 * fields. No level has setters, so values arrive through Gson's reflective field writes. Callers
 * reach them by walking getFeed, getResult and getPushSetting, null-checking each step because a
 * missing key leaves its field null. Every level compares, hashes and prints its own fields and
 * defers to the level below, so equality covers the whole tree.
 */
package jp.co.weltalin.android.ychiebukuro.network.push2;

import com.google.gson.annotations.SerializedName;

public final class PushGcmRegistResponse {
    /**
     * Read by exact, case-sensitive key match, so a reply with a differently cased "Feed" key
     * would leave this null.
     */
    @SerializedName("feed")
    private PushGcmRegistResponseFeed feed;

    public PushGcmRegistResponseFeed getFeed() {
        return this.feed;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PushGcmRegistResponse)) return false;
        final PushGcmRegistResponse other = (PushGcmRegistResponse) o;
        final Object this$feed = this.getFeed();
        final Object other$feed = other.getFeed();
        // A null feed equals only another null feed, and a non-null one defers to the feed's
        // equals, which recurses down to each settings string.
        if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $feed = this.getFeed();
        // A reply without a feed hashes to 1 * 59 + 43 = 102; 59 is the fixed multiplier and 43
        // the value added for null at every level of this scheme.
        result = result * PRIME + ($feed == null ? 43 : $feed.hashCode());
        return result;
    }

    /**
     * String concatenation calls toString down the chain, so one print shows the whole decoded
     * reply on a single line; nested nulls print as null rather than throwing.
     */
    public String toString() {
        return "PushGcmRegistResponse(feed=" + this.getFeed() + ")";
    }

    /**
     * Static nested class so Gson can instantiate it with no enclosing instance; it only wraps the
     * result object.
     */
    public static final class PushGcmRegistResponseFeed {
        /**
         * Capitalised key, unlike the lower-case "feed" one level up; Gson leaves the field null
         * if "Result" is missing.
         */
        @SerializedName("Result")
        private PushGcmRegistResponseResult result;

        public PushGcmRegistResponseResult getResult() {
            return this.result;
        }

        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PushGcmRegistResponseFeed)) return false;
            final PushGcmRegistResponse.PushGcmRegistResponseFeed other = (PushGcmRegistResponse.PushGcmRegistResponseFeed) o;
            // Feed equality depends on the result alone, so the feed adds nothing of its own to
            // the comparison.
            final Object this$result = this.getResult();
            final Object other$result = other.getResult();
            if (this$result == null ? other$result != null : !this$result.equals(other$result))
                return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $result = this.getResult();
            // A feed with a null result also hashes to 102, so it collides with a reply lacking a
            // feed, though the two are never equal because equals first checks the type.
            result = result * PRIME + ($result == null ? 43 : $result.hashCode());
            return result;
        }

        public String toString() {
            return "PushGcmRegistResponse.Feed(result=" + this.getResult() + ")";
        }

        /**
         * Compared with PushGcmGetSettingResponse's result, this one adds a "RegistrationId"
         * string; all three fields take part in equals and hashCode.
         */
        public static final class PushGcmRegistResponseResult {
            /**
             * Kept as the raw string from the reply; nothing here checks its format or length, so
             * any string is stored as it came.
             */
            @SerializedName("RegistrationId")
            private String registrationId;
            @SerializedName("PushSetting")
            private PushGcmRegistResponsePushSetting pushSetting;
            @SerializedName("PublicId")
            private String publicId;

            public String getRegistrationId() {
                return this.registrationId;
            }

            public String getPublicId() {
                return this.publicId;
            }

            /**
             * Returns the nested object itself, shared with this result rather than copied.
             */
            public PushGcmRegistResponsePushSetting getPushSetting() {
                return this.pushSetting;
            }

            public boolean equals(Object o) {
                if (o == this) return true;
                if (!(o instanceof PushGcmRegistResponseResult)) return false;
                final PushGcmRegistResponse.PushGcmRegistResponseFeed.PushGcmRegistResponseResult other = (PushGcmRegistResponse.PushGcmRegistResponseFeed.PushGcmRegistResponseResult) o;
                // Fields are checked in declaration order, registration identifier first, and the
                // first mismatch returns false before the nested settings are compared.
                final Object this$registrationId = this.getRegistrationId();
                final Object other$registrationId = other.getRegistrationId();
                if (this$registrationId == null ? other$registrationId != null : !this$registrationId.equals(other$registrationId))
                    return false;
                final Object this$pushSetting = this.getPushSetting();
                final Object other$pushSetting = other.getPushSetting();
                if (this$pushSetting == null ? other$pushSetting != null : !this$pushSetting.equals(other$pushSetting))
                    return false;
                // publicId is compared last, so results that differ only there still go through
                // the full settings comparison first.
                final Object this$publicId = this.getPublicId();
                final Object other$publicId = other.getPublicId();
                if (this$publicId == null ? other$publicId != null : !this$publicId.equals(other$publicId))
                    return false;
                return true;
            }

            public int hashCode() {
                final int PRIME = 59;
                int result = 1;
                final Object $registrationId = this.getRegistrationId();
                // With all three fields null the hash is ((1 * 59 + 43) * 59 + 43) * 59 + 43 =
                // 357642, passing through 102 and then 6061 along the way.
                result = result * PRIME + ($registrationId == null ? 43 : $registrationId.hashCode());
                final Object $pushSetting = this.getPushSetting();
                result = result * PRIME + ($pushSetting == null ? 43 : $pushSetting.hashCode());
                final Object $publicId = this.getPublicId();
                result = result * PRIME + ($publicId == null ? 43 : $publicId.hashCode());
                return result;
            }

            public String toString() {
                // Prints the identifiers and the full settings object inline; any null field shows
                // as the text null.
                return "PushGcmRegistResponse.Feed.Result(registrationId=" + this.getRegistrationId() + ", pushSetting=" + this.getPushSetting() + ", publicId=" + this.getPublicId() + ")";
            }

            /**
             * Eleven string fields, two fewer than the settings class in
             * PushGcmGetSettingResponse, which also has "NotBa" and "AnsEdit". Since equals checks
             * for this exact nested type, a settings object here never equals one from that reply,
             * even with matching values.
             */
            public static final class PushGcmRegistResponsePushSetting {
                /**
                 * Each value is stored as the reply's raw string and read back unchanged through
                 * its getter; absent keys leave null.
                 */
                @SerializedName("Ba")
                private String ba;
                @SerializedName("Broadcast")
                private String broadcast;
                @SerializedName("Supplement")
                private String supplement;
                @SerializedName("Vote")
                private String vote;
                @SerializedName("AnsReq")
                private String ansReq;
                @SerializedName("NewAns")
                private String newAns;
                /**
                 * Unlike the other settings class, "NewReply" here is followed directly by
                 * "Empathy" with no "AnsEdit" between them, and Gson by default ignores any
                 * "NotBa" or "AnsEdit" key in the JSON when decoding into this class.
                 */
                @SerializedName("NewReply")
                private String newReply;
                @SerializedName("Empathy")
                private String empathy;
                @SerializedName("QueGood")
                private String queGood;
                @SerializedName("AnsGood")
                private String ansGood;
                @SerializedName("RsBa")
                private String rsBa;

                /**
                 * Getter order differs from field order; only the field order drives equals,
                 * hashCode and toString.
                 */
                public String getBa() {
                    return this.ba;
                }

                public String getSupplement() {
                    return this.supplement;
                }

                public String getBroadcast() {
                    return this.broadcast;
                }

                public String getVote() {
                    return this.vote;
                }

                public String getAnsReq() {
                    return this.ansReq;
                }

                public String getNewAns() {
                    return this.newAns;
                }

                public String getNewReply() {
                    return this.newReply;
                }

                public String getEmpathy() {
                    return this.empathy;
                }

                public String getQueGood() {
                    return this.queGood;
                }

                public String getAnsGood() {
                    return this.ansGood;
                }

                public String getRsBa() {
                    return this.rsBa;
                }

                /**
                 * Walks all eleven fields in declaration order and stops at the first difference;
                 * nulls match only nulls, and string matching is case-sensitive.
                 */
                public boolean equals(Object o) {
                    if (o == this) return true;
                    if (!(o instanceof PushGcmRegistResponsePushSetting)) return false;
                    final PushGcmRegistResponse.PushGcmRegistResponseFeed.PushGcmRegistResponseResult.PushGcmRegistResponsePushSetting other = (PushGcmRegistResponse.PushGcmRegistResponseFeed.PushGcmRegistResponseResult.PushGcmRegistResponsePushSetting) o;
                    final Object this$ba = this.getBa();
                    final Object other$ba = other.getBa();
                    if (this$ba == null ? other$ba != null : !this$ba.equals(other$ba)) return false;
                    final Object this$broadcast = this.getBroadcast();
                    final Object other$broadcast = other.getBroadcast();
                    if (this$broadcast == null ? other$broadcast != null : !this$broadcast.equals(other$broadcast))
                        return false;
                    final Object this$supplement = this.getSupplement();
                    final Object other$supplement = other.getSupplement();
                    if (this$supplement == null ? other$supplement != null : !this$supplement.equals(other$supplement))
                        return false;
                    final Object this$vote = this.getVote();
                    final Object other$vote = other.getVote();
                    if (this$vote == null ? other$vote != null : !this$vote.equals(other$vote))
                        return false;
                    final Object this$ansReq = this.getAnsReq();
                    final Object other$ansReq = other.getAnsReq();
                    if (this$ansReq == null ? other$ansReq != null : !this$ansReq.equals(other$ansReq))
                        return false;
                    final Object this$newAns = this.getNewAns();
                    final Object other$newAns = other.getNewAns();
                    if (this$newAns == null ? other$newAns != null : !this$newAns.equals(other$newAns))
                        return false;
                    final Object this$newReply = this.getNewReply();
                    final Object other$newReply = other.getNewReply();
                    if (this$newReply == null ? other$newReply != null : !this$newReply.equals(other$newReply))
                        return false;
                    final Object this$empathy = this.getEmpathy();
                    final Object other$empathy = other.getEmpathy();
                    if (this$empathy == null ? other$empathy != null : !this$empathy.equals(other$empathy))
                        return false;
                    final Object this$queGood = this.getQueGood();
                    final Object other$queGood = other.getQueGood();
                    if (this$queGood == null ? other$queGood != null : !this$queGood.equals(other$queGood))
                        return false;
                    final Object this$ansGood = this.getAnsGood();
                    final Object other$ansGood = other.getAnsGood();
                    if (this$ansGood == null ? other$ansGood != null : !this$ansGood.equals(other$ansGood))
                        return false;
                    final Object this$rsBa = this.getRsBa();
                    final Object other$rsBa = other.getRsBa();
                    if (this$rsBa == null ? other$rsBa != null : !this$rsBa.equals(other$rsBa))
                        return false;
                    return true;
                }

                /**
                 * Eleven rounds of multiplying by 59 and adding, with 43 for each null. The int
                 * wraps on overflow without error, and because the same fields drive equals, equal
                 * objects always get equal hashes.
                 */
                public int hashCode() {
                    final int PRIME = 59;
                    int result = 1;
                    final Object $ba = this.getBa();
                    result = result * PRIME + ($ba == null ? 43 : $ba.hashCode());
                    final Object $broadcast = this.getBroadcast();
                    result = result * PRIME + ($broadcast == null ? 43 : $broadcast.hashCode());
                    final Object $supplement = this.getSupplement();
                    result = result * PRIME + ($supplement == null ? 43 : $supplement.hashCode());
                    final Object $vote = this.getVote();
                    result = result * PRIME + ($vote == null ? 43 : $vote.hashCode());
                    final Object $ansReq = this.getAnsReq();
                    result = result * PRIME + ($ansReq == null ? 43 : $ansReq.hashCode());
                    final Object $newAns = this.getNewAns();
                    result = result * PRIME + ($newAns == null ? 43 : $newAns.hashCode());
                    final Object $newReply = this.getNewReply();
                    result = result * PRIME + ($newReply == null ? 43 : $newReply.hashCode());
                    final Object $empathy = this.getEmpathy();
                    result = result * PRIME + ($empathy == null ? 43 : $empathy.hashCode());
                    final Object $queGood = this.getQueGood();
                    result = result * PRIME + ($queGood == null ? 43 : $queGood.hashCode());
                    final Object $ansGood = this.getAnsGood();
                    result = result * PRIME + ($ansGood == null ? 43 : $ansGood.hashCode());
                    final Object $rsBa = this.getRsBa();
                    result = result * PRIME + ($rsBa == null ? 43 : $rsBa.hashCode());
                    return result;
                }

                /**
                 * Lists the eleven values under the label
                 * PushGcmRegistResponse.Feed.Result.PushSetting, which uses the short names Feed
                 * and Result in place of the nested class names.
                 */
                public String toString() {
                    return "PushGcmRegistResponse.Feed.Result.PushSetting(ba=" + this.getBa() + ", broadcast=" + this.getBroadcast() + ", supplement=" + this.getSupplement() + ", vote=" + this.getVote() + ", ansReq=" + this.getAnsReq() + ", newAns=" + this.getNewAns() + ", newReply=" + this.getNewReply() + ", empathy=" + this.getEmpathy() + ", queGood=" + this.getQueGood() + ", ansGood=" + this.getAnsGood() + ", rsBa=" + this.getRsBa() + ")";
                }
            }
        }
    }
}
