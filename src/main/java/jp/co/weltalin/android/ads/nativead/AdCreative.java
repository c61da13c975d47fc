/*
 * Holds a survey's questions as a list of Group, each Group holding KeyValue answers, while the
 * two image getters fetch their bitmaps from EmbeddedBitmaps on every call rather than storing
 * them. The lists start empty and are handed out directly, so callers append to them in place.
 * setGroups and setItems replace a list with whatever is passed, null included.
 */
package jp.co.weltalin.android.ads.nativead;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.ads.banner2.EmbeddedBitmaps;

/**
 * The survey of a "randf_survey_001" native ad: its questions (groups, each a label with its
 * answers as text and URL), and the check and right-arrow images the survey is drawn with.
 */
public class AdCreative {
    /**
     * Starts as an empty list, so getGroups stays non-null unless setGroups is given null.
     */
    private List<Group> groups = new ArrayList<>();

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /** The check image. */
    public Bitmap getThumbnail() {
        return EmbeddedBitmaps.getEmbeddedBitmapOne();
    }

    /** The right-arrow image. */
    public Bitmap getLargeThumbnail() {
        return EmbeddedBitmaps.getEmbeddedBitmapTwo();
    }

    /** One question: its text and its answers. */
    public static class Group {
        private String label;
        /**
         * Empty from the start; getItems returns this same list, so additions made through it show
         * up here.
         */
        private List<KeyValue> items = new ArrayList<>();

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public List<KeyValue> getItems() {
            return items;
        }

        public void setItems(List<KeyValue> items) {
            this.items = items;
        }
    }

    /** One answer: its text and the URL it opens. */
    public static class KeyValue {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
