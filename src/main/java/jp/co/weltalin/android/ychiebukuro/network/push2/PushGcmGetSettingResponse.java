/*
 * Models a JSON reply that Gson decodes into four nested levels: the top object reads "feed", the
 * feed reads "Result", and the result holds a "PublicId" string plus a "PushSetting" object of
 * thirteen string fields. No level has setters, so values arrive through Gson's reflective field
 * writes. Callers read them by walking getFeed, getResult and getPushSetting in turn, and any step
 * can return null when its key was absent. Each level defines equals, hashCode and toString over
 * its own fields and defers to the level below, so two replies compare by every value in the tree.
 */
package jp.co.weltalin.android.ychiebukuro.network.push2;

import com.google.gson.annotations.SerializedName;

public final class PushGcmGetSettingResponse {
    /**
     * Gson matches serialized names case-sensitively, so this key is lower-case "feed" while every
     * deeper key is capitalised, as in "Result"; renaming the Java field leaves the JSON key
     * unchanged.
     */
    @SerializedName("feed")
    private PushGcmGetSettingResponseFeed feed;

    public PushGcmGetSettingResponseFeed getFeed() {
        return this.feed;
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PushGcmGetSettingResponse)) return false;
        final PushGcmGetSettingResponse other = (PushGcmGetSettingResponse) o;
        final Object this$feed = this.getFeed();
        final Object other$feed = other.getFeed();
        // Two replies whose feeds are both null are equal. Otherwise the check passes down to the
        // feed, then to the result and its settings, so one differing setting string makes whole
        // replies unequal.
        if (this$feed == null ? other$feed != null : !this$feed.equals(other$feed)) return false;
        return true;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $feed = this.getFeed();
        // With no feed the hash is 1 * 59 + 43 = 102. With a feed it depends on every value below,
        // so hashing a reply walks the whole tree on each call, with nothing cached.
        result = result * PRIME + ($feed == null ? 43 : $feed.hashCode());
        return result;
    }

    public String toString() {
        // Concatenation calls the feed's toString, which in turn prints the result and its
        // settings, so this yields the full tree as one line.
        return "PushGcmGetSettingResponse(feed=" + this.getFeed() + ")";
    }

    /**
     * Declared static so Gson can create it without an enclosing outer instance; the deeper nested
     * classes follow the same rule.
     */
    public static final class PushGcmGetSettingResponseFeed {
        /**
         * Stays null when the reply lacks a "Result" key, so code chaining
         * getFeed().getResult().getPushSetting() has to null-check at each step.
         */
        @SerializedName("Result")
        private PushGcmGetSettingResponseResult result;

        public PushGcmGetSettingResponseResult getResult() {
            return this.result;
        }

        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PushGcmGetSettingResponseFeed)) return false;
            final PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed other = (PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed) o;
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
            // A feed without a result also hashes to 102, the same as a reply without a feed,
            // because both start at 1 and add 43; equal hashes here do not mean equal objects.
            result = result * PRIME + ($result == null ? 43 : $result.hashCode());
            return result;
        }

        public String toString() {
            return "PushGcmGetSettingResponse.Feed(result=" + this.getResult() + ")";
        }

        /**
         * Pairs the settings object with a public identifier; both come straight from the JSON,
         * and nothing here validates or converts them.
         */
        public static final class PushGcmGetSettingResponseResult {
            @SerializedName("PushSetting")
            private PushGcmGetSettingResponsePushSetting pushSetting;
            /**
             * Null when "PublicId" is absent. It takes part in equality, so two results with the
             * same settings but different identifiers differ.
             */
            @SerializedName("PublicId")
            private String publicId;

            public String getPublicId() {
                return this.publicId;
            }

            /**
             * Returns the nested object itself, not a copy, so the settings are shared with this
             * result.
             */
            public PushGcmGetSettingResponsePushSetting getPushSetting() {
                return this.pushSetting;
            }

            public boolean equals(Object o) {
                if (o == this) return true;
                if (!(o instanceof PushGcmGetSettingResponseResult)) return false;
                final PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed.PushGcmGetSettingResponseResult other = (PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed.PushGcmGetSettingResponseResult) o;
                // The settings object is compared first, which recurses through its thirteen
                // strings before publicId is looked at; the order changes only how much work a
                // mismatch costs, not the outcome.
                final Object this$pushSetting = this.getPushSetting();
                final Object other$pushSetting = other.getPushSetting();
                if (this$pushSetting == null ? other$pushSetting != null : !this$pushSetting.equals(other$pushSetting))
                    return false;
                final Object this$publicId = this.getPublicId();
                final Object other$publicId = other.getPublicId();
                if (this$publicId == null ? other$publicId != null : !this$publicId.equals(other$publicId))
                    return false;
                return true;
            }

            public int hashCode() {
                final int PRIME = 59;
                int result = 1;
                final Object $pushSetting = this.getPushSetting();
                // With both fields null the hash is (1 * 59 + 43) * 59 + 43 = 6061; the same
                // fields drive equals, so equal results always hash alike.
                result = result * PRIME + ($pushSetting == null ? 43 : $pushSetting.hashCode());
                final Object $publicId = this.getPublicId();
                result = result * PRIME + ($publicId == null ? 43 : $publicId.hashCode());
                return result;
            }

            public String toString() {
                // Printing a result prints its whole settings object too, since string
                // concatenation calls the nested toString; a null settings object prints as null
                // instead of failing.
                return "PushGcmGetSettingResponse.Feed.Result(pushSetting=" + this.getPushSetting() + ", publicId=" + this.getPublicId() + ")";
            }

            /**
             * Thirteen string fields, each keyed by a capitalised JSON name. Values are kept as
             * the raw strings the reply sent, and nothing here parses or restricts them, so
             * callers decide how to read each one.
             */
            public static final class PushGcmGetSettingResponsePushSetting {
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
                 * This key and "AnsEdit" exist here but not in PushGcmRegistResponse's settings
                 * class, so copying settings from this reply into that type leaves them without a
                 * place.
                 */
                @SerializedName("NotBa")
                private String notBa;
                @SerializedName("NewReply")
                private String newReply;
                @SerializedName("AnsEdit")
                private String ansEdit;
                @SerializedName("Empathy")
                private String empathy;
                @SerializedName("QueGood")
                private String queGood;
                @SerializedName("AnsGood")
                private String ansGood;
                @SerializedName("RsBa")
                private String rsBa;

                /**
                 * The getters appear in a different order from the fields; equals, hashCode and
                 * toString follow the field declaration order, not this one.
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

                public String getNotBa() {
                    return this.notBa;
                }

                public String getNewReply() {
                    return this.newReply;
                }

                public String getAnsEdit() {
                    return this.ansEdit;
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
                 * Compares all thirteen fields in declaration order and returns false at the first
                 * mismatch. A field null on both sides counts as equal and null on one side as
                 * different, and String.equals makes the match case-sensitive.
                 */
                public boolean equals(Object o) {
                    if (o == this) return true;
                    if (!(o instanceof PushGcmGetSettingResponsePushSetting)) return false;
                    final PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed.PushGcmGetSettingResponseResult.PushGcmGetSettingResponsePushSetting other = (PushGcmGetSettingResponse.PushGcmGetSettingResponseFeed.PushGcmGetSettingResponseResult.PushGcmGetSettingResponsePushSetting) o;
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
                    final Object this$notBa = this.getNotBa();
                    final Object other$notBa = other.getNotBa();
                    if (this$notBa == null ? other$notBa != null : !this$notBa.equals(other$notBa))
                        return false;
                    final Object this$newReply = this.getNewReply();
                    final Object other$newReply = other.getNewReply();
                    if (this$newReply == null ? other$newReply != null : !this$newReply.equals(other$newReply))
                        return false;
                    final Object this$ansEdit = this.getAnsEdit();
                    final Object other$ansEdit = other.getAnsEdit();
                    if (this$ansEdit == null ? other$ansEdit != null : !this$ansEdit.equals(other$ansEdit))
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

                public int hashCode() {
                    // Each of the thirteen rounds multiplies by 59 and adds the field's hash, or
                    // 43 for null. The int overflows and wraps silently after a few rounds, which
                    // does not matter because only agreement with equals is required.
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
                    final Object $notBa = this.getNotBa();
                    result = result * PRIME + ($notBa == null ? 43 : $notBa.hashCode());
                    final Object $newReply = this.getNewReply();
                    result = result * PRIME + ($newReply == null ? 43 : $newReply.hashCode());
                    final Object $ansEdit = this.getAnsEdit();
                    result = result * PRIME + ($ansEdit == null ? 43 : $ansEdit.hashCode());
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

                public String toString() {
                    // Prints every field, with absent ones shown as the text null, under the label
                    // PushGcmGetSettingResponse.Feed.Result.PushSetting rather than the nested
                    // class names.
                    return "PushGcmGetSettingResponse.Feed.Result.PushSetting(ba=" + this.getBa() + ", broadcast=" + this.getBroadcast() + ", supplement=" + this.getSupplement() + ", vote=" + this.getVote() + ", ansReq=" + this.getAnsReq() + ", newAns=" + this.getNewAns() + ", notBa=" + this.getNotBa() + ", newReply=" + this.getNewReply() + ", ansEdit=" + this.getAnsEdit() + ", empathy=" + this.getEmpathy() + ", queGood=" + this.getQueGood() + ", ansGood=" + this.getAnsGood() + ", rsBa=" + this.getRsBa() + ")";
                }
            }
        }
    }
}
