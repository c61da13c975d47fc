/*
 * Immutable holder of a profile's nickname, image URL, status and name, taken once by fromProfile.
 */
package jp.co.weltalin.android.ychiebukuro.bean;

import lombok.Value;

@Value
public class UserBean {

    String nickname;
    String imageURL;
    int status;
    String chieName;

    public static UserBean fromProfile(ProfileBean bean) {
        return new UserBean(bean.getNickname(), bean.getImageUrl(), bean.getStatus(), bean.getChieName());
    }
}
