/*
 * Sends a grade number to the public user/next_grade_info endpoint without an access token, and
 * parses the reply body with Gson into a UserNextGradeInfoResponse. The grade is required:
 * setGrade checks it for null, and so does the generated constructor.
 */
package jp.co.weltalin.android.ychiebukuro.network.user;

import com.google.gson.Gson;

import io.reactivex.Single;

import jp.co.weltalin.android.ychiebukuro.network.ChiebukuroApiClient;
import jp.co.weltalin.android.ychiebukuro.network.HttpParameters;
import jp.co.weltalin.android.ychiebukuro.network.request.Fetchable;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserNextGradeInfoResponse;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * 次のグレード取得
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode(callSuper = false)
public class UserNextGradeInfoRequest extends ChiebukuroApiClient implements Fetchable<UserNextGradeInfoResponse> {

    /**
     * Because the constructor checks this field, build() without setGrade throws
     * NullPointerException. That lets fetch() call toString() on it without a null check.
     */
    @NonNull
    private Long grade;

    public static UserNextGradeInfoRequestBuilder newBuilder() {
        return new UserNextGradeInfoRequestBuilder();
    }

    public static UserNextGradeInfoRequestBuilder ofGrade(Long grade) {
        UserNextGradeInfoRequestBuilder builder = UserNextGradeInfoRequest.newBuilder();
        builder.setGrade(grade);
        return builder;
    }

    @Override
    public Single<UserNextGradeInfoResponse> fetch() {
        final HttpParameters params = new HttpParameters();
        // Sent as the Long's decimal string, so ofGrade(5L) gives grade=5.
        params.put("grade", grade.toString());
        return callPublicApi("user", "next_grade_info", params, null)
                .map(response -> new Gson().fromJson(response.getBody(), UserNextGradeInfoResponse.class));
    }

    public static class UserNextGradeInfoRequestBuilder {
        private Long grade;

        UserNextGradeInfoRequestBuilder() {
        }

        public UserNextGradeInfoRequest build() {
            return new UserNextGradeInfoRequest(this.grade);
        }

        public String toString() {
            return "UserNextGradeInfoRequest.UserNextGradeInfoRequestBuilder(grade=" + this.grade + ")";
        }

        public UserNextGradeInfoRequest.UserNextGradeInfoRequestBuilder setGrade(@NonNull Long grade) {
            if (grade == null) {
                throw new NullPointerException("grade is marked non-null but is null");
            } else {
                this.grade = grade;
                return this;
            }
        }
    }
}
