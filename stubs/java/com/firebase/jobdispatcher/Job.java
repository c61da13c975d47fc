/*
 * Stand-in for com.firebase.jobdispatcher (firebase-jobdispatcher), which no registry serves:
 * only the members the app calls, written from its callers. A job: which JobService runs it,
 * under which tag, in which time window, and with which extras.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {

    /** Lifetime values, as the library numbers them: until the next boot, or across reboots. */
    static final int LIFETIME_UNTIL_NEXT_BOOT = 1;
    static final int LIFETIME_FOREVER = 2;

    private final String service;
    private final String tag;
    private final JobTrigger trigger;
    private final boolean recurring;
    private final boolean replaceCurrent;
    private final int lifetime;
    private final Bundle extras;

    private Job(Builder builder) {
        this.service = builder.service.getName();
        this.tag = builder.tag;
        this.trigger = builder.trigger;
        this.recurring = builder.recurring;
        this.replaceCurrent = builder.replaceCurrent;
        this.lifetime = builder.lifetime;
        this.extras = builder.extras;
    }

    public String getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public JobTrigger getTrigger() {
        return trigger;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public int getLifetime() {
        return lifetime;
    }

    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger trigger = Trigger.NOW;
        private boolean recurring = false;
        private boolean replaceCurrent = false;
        private int lifetime = LIFETIME_UNTIL_NEXT_BOOT;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** 1: until the next boot, 2: forever (across reboots). */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Only a missing service or tag is refused, with IllegalStateException; the library runs
         * its job validator and throws ValidationEnforcer.ValidationException.
         */
        public Job build() {
            if (service == null) {
                throw new IllegalStateException("a job needs a service");
            }
            if (tag == null || tag.isEmpty()) {
                throw new IllegalStateException("a job needs a tag");
            }
            return new Job(this);
        }
    }
}
