/*
 * Gives each listed background task a fixed integer id, 101 through 104, read through getId(). A
 * new constant needs an id that no other constant uses.
 */
package jp.co.weltalin.android.ychiebukuro.common.constants;

public enum JobId {
    NOTIFICATION_OFFICIAL_BLOG_SERVICE(101),
    CHIEBUKURO_REGISTRATION_INTENT_SERVICE(102),
    NOTIFICATION_TOP_UPDATED_SERVICE(103),
    DELETE_NOTIFICATION_LISTENER_SERVICE(104),
    ;

    private final int id;

    JobId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
