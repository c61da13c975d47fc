/*
 * Keeps in-memory caches of user profiles, per-grade statistics and the blacklist, and wraps the
 * matching API requests as RxJava Singles. fetchProfile is the hub. It builds a ProfileBean from
 * the response and stores it, with its fetch time and a derived UserBean, under the returned
 * nickname. For a self lookup it also records currentNickname and emits the bean on
 * profileSubject. getProfile, getProfileForUser, getProfileCacheEntry, resolveAgeCategory and
 * getProfileStats all reach the network through it. The blacklist is a mutable list held by
 * blacklistSubject, which the blacklist methods edit in place and re-emit, while clearAll swaps in
 * a fresh empty list.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import android.text.TextUtils;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileBean;
import jp.co.weltalin.android.ychiebukuro.bean.BlackUser;
import jp.co.weltalin.android.ychiebukuro.bean.MultiProfile;
import jp.co.weltalin.android.ychiebukuro.bean.ProfileStats;
import jp.co.weltalin.android.ychiebukuro.bean.UserBean;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.RxSingleUtils;
import jp.co.weltalin.android.ychiebukuro.common.util.TextFormatter;
import jp.co.weltalin.android.ychiebukuro.network.exception.ChiebukuroApiException;
import jp.co.weltalin.android.ychiebukuro.network.user.UserAddBlacklistRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserCommitProfileRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserDeleteBlacklistRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserGetBlacklistRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserGetProfileRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserLoginWithAppsRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserNextGradeInfoRequest;
import jp.co.weltalin.android.ychiebukuro.network.user.UserRegistMemberRequest;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserGetBlacklistResponse;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserGetProfileResponse;
import jp.co.weltalin.android.ychiebukuro.network.user2.UserNextGradeInfoResponse;
import jp.co.weltalin.yconnect.YJLoginManager;

/**
 * Caches user profiles and the blacklist in memory and exposes the related API fetches.
 * Profile beans are keyed by nickname; the logged-in user's profile is also published
 * through a subject.
 */
public class ProfileRepository extends RequestModel {

    /** Nickname of the logged-in user, used to key the "self" profile slot. */
    String currentNickname;

    /** Epoch millis of the last successful blacklist fetch. */
    long lastBlacklistRefreshTime;

    /**
     * Next-grade info responses keyed by grade number, filled by fetchNextGradeInfo; clearAll
     * leaves this cache untouched.
     */
    private final SparseArray<UserNextGradeInfoResponse> nextGradeInfoByGrade = new SparseArray<>();
    /**
     * UserBean per nickname, or per whatever key putProfileCacheEntry is given, read by
     * getProfileCacheEntry through profileMap().
     */
    private final HashMap<String, UserBean> profileCacheEntries = new HashMap<>();
    /**
     * Full ProfileBean per nickname, written by fetchProfile; paired with profileFetchTimes to
     * decide whether a cached bean is still fresh.
     */
    private final HashMap<String, ProfileBean> profileBeans = new HashMap<>();
    /**
     * Epoch millis of each nickname's last fetch; an entry younger than 60000 ms lets fetchProfile
     * answer from profileBeans, and resetStatus removes the self entry to force a refetch.
     */
    private final HashMap<String, Long> profileFetchTimes = new HashMap<>();
    private final HashMap<MultiProfile, Long> statsByKey = new HashMap<>();
    /**
     * A BehaviorSubject replays its last value to new subscribers of observeProfile. It has no
     * value until the first self fetch, or until clearAll runs while logged out and emits
     * ProfileBean.DEFAULT.
     */
    private final BehaviorSubject<ProfileBean> profileSubject = BehaviorSubject.create();
    /**
     * Starts with an empty list so isBlacklisted and observeBlacklist emit at once; later
     * emissions reuse this same list object after in-place edits until clearAll replaces it.
     */
    private final BehaviorSubject<List<BlackUser>> blacklistSubject = BehaviorSubject.createDefault(new ArrayList<BlackUser>());

    /**
     * Whatever is stored here is returned by getProfileCacheEntry for that key with no network
     * call and no freshness check.
     */
    public void putProfileCacheEntry(String userId, UserBean userBean) {
        this.profileCacheEntries.put(userId, userBean);
    }

    /**
     * hide() keeps callers from casting back to the subject and pushing their own values.
     */
    public Observable<ProfileBean> observeProfile() {
        return this.profileSubject.hide();
    }

    /**
     * Returns a cached UserBean for the given nickname. Falls back to a full
     * profile fetch on cache miss, which fills the profile bean, fetch time
     * and user bean caches as a side effect.
     */
    public Single<UserBean> getProfileCacheEntry(String accessToken, final String nickname) {
        // A null nickname means the logged-in user. Until a self profile has been fetched,
        // currentNickname is null and the call always goes to the network.
        boolean isCurrentUser = nickname == null;
        final String effectiveId = isCurrentUser ? this.currentNickname : nickname;

        if (effectiveId == null || this.profileMap().get(effectiveId) == null) {
            // The result is read back from the cache by effectiveId, or by the returned nickname
            // when effectiveId is null.
            return getProfileForUser(accessToken, nickname).map(bean -> profileMap().get(effectiveId != null ? effectiveId : bean.getNickname()));
        }
        // Cache hit; unlike fetchProfile there is no one-minute check here, so the bean can be of
        // any age.
        return Single.just(this.profileMap().get(effectiveId));
    }

    /**
     * Sends new picture data for the profile and mirrors the returned image URL
     * into the cached self-profile when it is available.
     */
    public Single<String> updateProfileText(String accessToken, String description) {
        // The text argument is sent in the picdata field of the commit request.
        UserCommitProfileRequest.UserCommitProfileRequestBuilder builder = UserCommitProfileRequest.builderWithAccessToken(accessToken);
        builder.picdata(description);
        return dedupRequest(builder.build()).map(response -> {
            String imageUrl = response.getFeed().getImageUrl();
            // Before the first self fetch the subject holds no value, so only the URL is returned
            // and nothing is emitted.
            ProfileBean profile = profileSubject.getValue();
            if (profile != null) {
                profile.setImageUrl(imageUrl);
                // The same bean instance is re-emitted so observeProfile subscribers pick up the
                // new image URL.
                profileSubject.onNext(profile);
            }
            return imageUrl;
        });
    }

    /**
     * Observable form of {@link #resolveAgeCategory(String, boolean)}.
     */
    public Observable<Integer> getAgeCategory(String accessToken) {
        // Passes forceRefresh false, so a self profile fetched within the last minute answers
        // without a request.
        return resolveAgeCategory(accessToken, false).toObservable();
    }

    /**
     * Drops every cached profile, fetch time and stats entry and resets the blacklist state.
     * profileSubject is reset to DEFAULT only when no account is logged in; otherwise it keeps its
     * last profile.
     */
    public void clearAll() {
        this.currentNickname = null;
        this.profileCacheEntries.clear();
        this.profileBeans.clear();
        this.profileFetchTimes.clear();
        this.statsByKey.clear();
        // Resetting the time to 0 makes the next refreshBlacklist call fetch immediately.
        this.blacklistSubject.onNext(new ArrayList());
        this.lastBlacklistRefreshTime = 0L;
        if (!YJLoginManager.isLoggedIn(ChiebukuroApplication.getInstance())) {
            this.profileSubject.onNext(ProfileBean.DEFAULT);
        }
    }

    /**
     * Registers the user as a member; on success the profile is reloaded.
     */
    public Single<Boolean> registerMember(String accessToken) {
        // The result is true only when the feed reports a positive result.
        return dedupRequest(UserRegistMemberRequest.ofAccessToken(accessToken).build()).map(response -> {
            if (response.getFeed().isResult()) {
                // The reload runs detached with errors swallowed, and the Single answers true
                // without waiting, so the refreshed profile arrives later through observeProfile.
                getProfile(accessToken).subscribe(bean -> {
                }, throwable -> {
                });
                return true;
            }
            return false;
        });
    }

    /**
     * Fetches the blacklist, at most once per 5 minutes.
     */
    public Single<Boolean> refreshBlacklist(String accessToken) {
        // 300000 ms is five minutes; a skipped refresh answers false and leaves the list as it is.
        if (System.currentTimeMillis() - this.lastBlacklistRefreshTime < 300000) {
            return Single.just(false);
        }
        return dedupRequest(UserGetBlacklistRequest.ofAccessToken(accessToken).build()).map(response -> {
            // The list held by the subject is refilled in place rather than replaced.
            List<BlackUser> entries = blacklistSubject.getValue();
            entries.clear();
            UserGetBlacklistResponse.Feed.Entry[] feedEntries = response.getFeed().getEntry();
            // A null entry array stands for an empty blacklist, so the list stays cleared.
            if (feedEntries != null) {
                entries.addAll(BlackUser.fromResponses(feedEntries));
            }
            blacklistSubject.onNext(entries);
            // The time is stamped only after a successful response, so a failed request can be
            // retried at once.
            lastBlacklistRefreshTime = System.currentTimeMillis();
            return true;
        });
    }

    public Single<Boolean> loginWithApps(String accessToken) {
        // True when this login granted any coins, that is when issueCoin is above zero.
        return dedupRequest(UserLoginWithAppsRequest.ofAccessToken(accessToken).build())
                .map(response -> response.getFeed().getResult().getIssueCoin() > 0);
    }

    /**
     * This is always a self lookup with the one-minute cache.
     */
    public Single<ProfileBean> getProfile(String accessToken) {
        return getProfileOrCached(accessToken, false);
    }

    /**
     * Same lookup as getAgeCategory, returned as a Single instead of an Observable.
     */
    public Single<Integer> getAgeCategoryOf(String accessToken) {
        return resolveAgeCategory(accessToken, false);
    }

    /**
     * Package-level accessor for profileCacheEntries, used by getProfileCacheEntry.
     */
    HashMap<String, UserBean> profileMap() {
        return this.profileCacheEntries;
    }

    /**
     * Self lookup; forceRefresh true bypasses the one-minute cache.
     */
    public Single<ProfileBean> getProfileOrCached(String accessToken, boolean forceRefresh) {
        return fetchProfile(accessToken, null, forceRefresh);
    }

    /**
     * Lookup by the given nickname with the one-minute cache; a null id turns this into a self
     * lookup.
     */
    public Single<ProfileBean> getProfileForUser(String accessToken, String otherUserId) {
        return fetchProfile(accessToken, otherUserId, false);
    }

    HashMap<String, ProfileBean> profileBeanMap() {
        return this.profileBeans;
    }

    /**
     * Core profile fetch that supports both self and other-user lookups,
     * with a one-minute cache. Self-profile emissions are pushed to the profile subject.
     */
    public Single<ProfileBean> fetchProfile(String authToken, String otherUserId, boolean forceRefresh) {
        // With neither a token nor a target there is nothing to request, so DEFAULT is returned
        // and nothing is cached or emitted.
        if (TextUtils.isEmpty(authToken) && TextUtils.isEmpty(otherUserId)) {
            return Single.just(ProfileBean.DEFAULT);
        }
        // Only null counts as self; an empty string is treated as another user's key.
        boolean isCurrentUser = otherUserId == null;
        final String effectiveId = isCurrentUser ? this.currentNickname : otherUserId;
        // Refetch when forced, when the self nickname is not known yet, when no bean or time is
        // stored for the key, or when the entry is at least 60000 ms old. Example: fetched at
        // t=10000, a call at t=69999 gives 59999 and uses the cache, while a call at t=70000
        // refetches.
        if (forceRefresh || effectiveId == null || this.profileBeanMap().get(effectiveId) == null || this.fetchTimeMap().get(effectiveId) == null
                || System.currentTimeMillis() - this.fetchTimeMap().get(effectiveId) >= 60000) {
            UserGetProfileRequest.UserGetProfileRequestBuilder builder = UserGetProfileRequest.newBuilder();
            builder.setAccessToken(authToken);
            // For a self lookup the nickname sent is null.
            builder.setNickname(otherUserId);
            builder.setFetchYidProfile(1);
            return builder.build().fetch().map(response -> {
                UserGetProfileResponse.Feed.Result.Item feedItem = response.getFeed().getResult().getItem();
                // Empty age and sex strings become 0; a non-numeric value makes parseInt throw
                // NumberFormatException, which fails the Single. The registration date has every
                // '-' replaced by '/'.
                ProfileBean profile = new ProfileBean(
                        feedItem.getQuePublication(),
                        feedItem.getStatus(),
                        feedItem.getAnsCancel(),
                        feedItem.getYid(),
                        feedItem.getIsPostable(),
                        feedItem.getQueKnowledge(),
                        feedItem.getAnsVote(),
                        feedItem.getAnsBA(),
                        feedItem.getQueCancel(),
                        feedItem.getAnsDelete(),
                        feedItem.getJob(),
                        feedItem.getUserRegDate().replace('-', '/'),
                        feedItem.getCoin(),
                        feedItem.getAnsPublication(),
                        feedItem.getQueVote(),
                        feedItem.getAnsKnowledge(),
                        feedItem.getAge().isEmpty() ? 0 : Integer.parseInt(feedItem.getAge()),
                        feedItem.getQueDelete(),
                        feedItem.getNickName(),
                        feedItem.getAgree(),
                        feedItem.getComment(),
                        feedItem.getIsMyPage() == 1,
                        feedItem.getQAGrade(),
                        feedItem.getSex().isEmpty() ? 0 : Integer.parseInt(feedItem.getSex()),
                        TextFormatter.format(feedItem.getChieName()),
                        feedItem.getYidProfile() == null ? "" : feedItem.getYidProfile().getAge(),
                        feedItem.getUid());
                profile.setImageUrl(feedItem.getImageURL());
                // Empty hobby strings are skipped; the rest are appended to the bean's own hobby
                // list.
                for (String hobby : feedItem.getHobby().getItem()) {
                    if (!hobby.isEmpty()) {
                        profile.getHobby().add(hobby);
                    }
                }
                // Caches are keyed by the nickname in the response, not by the requested id, which
                // for a self lookup is the only key known.
                profileBeans.put(profile.getNickname(), profile);
                profileFetchTimes.put(profile.getNickname(), System.currentTimeMillis());
                UserBean cacheEntry = UserBean.fromProfile(profile);
                profileCacheEntries.put(profile.getNickname(), cacheEntry);
                // Only self lookups update currentNickname and notify observeProfile subscribers.
                if (isCurrentUser) {
                    currentNickname = profile.getNickname();
                    profileSubject.onNext(profile);
                }
                return profile;
            });
        }
        // Cache hit: the stored bean is returned and nothing is emitted on profileSubject.
        return Single.just(this.profileBeanMap().get(effectiveId));
    }

    /**
     * Forgets when the signed-in user's profile was last fetched, so the next age check (see
     * resolveAgeCategory) fetches it again even without forceRefresh. Used before the user leaves
     * to change the birthday on the account page.
     */
    public void resetStatus() {
        // Before the first self fetch there is no key to forget.
        if (this.currentNickname != null) {
            this.profileFetchTimes.remove(this.currentNickname);
        }
    }

    /**
     * Resolves the age category from the profile: -1 without a user id, 0 when
     * no age is set, 2 for 18 or older, 1 otherwise or when loading fails.
     */
    public Single<Integer> resolveAgeCategory(String accessToken, boolean forceRefresh) {
        // Without a token the answer is -1 and no request is made.
        if (TextUtils.isEmpty(accessToken)) {
            return Single.just(-1);
        }
        return Single.create((SingleOnSubscribe<Integer>) emitter -> {
            // A true forceRefresh bypasses the one-minute cache for this lookup.
            getProfileOrCached(accessToken, forceRefresh).subscribe(bean -> {
                if (TextUtils.isEmpty(bean.getYidAge())) {
                    emitter.onSuccess(0);
                    return;
                }
                try {
                    // Example: yidAge "18" gives 2 and "17" gives 1; a non-numeric value is logged
                    // and also falls through to 1.
                    if (Integer.valueOf(bean.getYidAge()).intValue() >= 18) {
                        emitter.onSuccess(2);
                        return;
                    }
                } catch (NumberFormatException e) {
                    DebugLog.logThrowable(e);
                }
                emitter.onSuccess(1);
            }, throwable -> {
                DebugLog.logThrowable(throwable);
                // A load error does not fail the Single; it maps to 1, the same as an age under
                // 18.
                emitter.onSuccess(1);
            });
        });
    }

    /**
     * Builds ProfileStats (total answers, best answers, best answer rate) from the
     * profile's counters together with the counts for the user's grade.
     */
    public Single<ProfileStats> getProfileStats(String accessToken) {
        return Single.create((SingleOnSubscribe<ProfileStats>) emitter -> {
            getProfile(accessToken).subscribe(profile -> {
                // totalPosts sums all six answer counters, while totalAnswers counts only best,
                // knowledge and deleted answers.
                int totalPosts = profile.getAnsBa() + profile.getAnsKnowledge()
                        + profile.getAnsDelete() + profile.getAnsPublication()
                        + profile.getAnsVote() + profile.getAnsCancel();
                int bestAnswers = profile.getAnsBa();
                int totalAnswers = profile.getAnsBa() + profile.getAnsKnowledge()
                        + profile.getAnsDelete();
                // The rate is a rounded percentage: 3 best of 7 answers gives 300/7 = 42.86,
                // rounded to 43. With no answers the division is skipped and the rate is 0.
                int myAnswerRate = totalAnswers > 0
                        ? Math.round(bestAnswers * 100.0f / totalAnswers)
                        : 0;
                // Grade-wide counts come from fetchNextGradeInfo, cached per grade; an error in
                // either step fails the resulting Single.
                fetchNextGradeInfo(profile.getQAGrade()).subscribe(categoryInfo -> {
                    UserNextGradeInfoResponse.Feed feed = categoryInfo.getFeed();
                    ProfileStats stats = new ProfileStats(
                            totalPosts,
                            bestAnswers,
                            myAnswerRate,
                            feed.getANS_CNT(),
                            feed.getBA_CNT(),
                            feed.getBA_RATE());
                    emitter.onSuccess(stats);
                }, throwable -> emitter.onError(throwable));
            }, throwable -> emitter.onError(throwable));
        });
    }

    HashMap<String, Long> fetchTimeMap() {
        return this.profileFetchTimes;
    }

    public Observable<Boolean> isBlacklisted(String username) {
        // The check runs again on each blacklist emission, so the flag follows the list. Matching
        // is by exact nickname, and a null username would throw in equals.
        return this.blacklistSubject.hide().map(followList -> {
            boolean following = false;
            Iterator<BlackUser> it = followList.iterator();
            while (it.hasNext()) {
                following = username.equals(it.next().getNickname());
                if (following) {
                    break;
                }
            }
            return following;
        });
    }

    Single<UserNextGradeInfoResponse> fetchNextGradeInfo(final int grade) {
        // SparseArray.get returns null for an unknown grade, which triggers the request; each
        // response is kept for the lifetime of this object.
        UserNextGradeInfoResponse cached = this.nextGradeInfoByGrade.get(grade);
        if (cached == null) {
            return dedupRequest(UserNextGradeInfoRequest.ofGrade(Long.valueOf(grade)).build()).map(response -> {
                nextGradeInfoByGrade.put(grade, response);
                return response;
            });
        }
        return Single.just(cached);
    }

    public Observable<List<BlackUser>> observeBlacklist() {
        return this.blacklistSubject.hide();
    }

    /**
     * Adds a user to the blacklist. On success, and also on API error 1703,
     * the user is added to the local list; the error is still passed on.
     */
    public Single<Boolean> addToBlacklist(String accessToken, final String targetNickName, final String targetProfileImage) {
        // Error code 1703 still adds the user to the local list, and the same throwable is
        // returned unchanged.
        return RxSingleUtils.withErrorMapper(
                dedupRequest(UserAddBlacklistRequest.forAccessTokenAndBlackId(accessToken, targetNickName).build()),
                throwable -> {
                    if (throwable instanceof ChiebukuroApiException
                            && ((ChiebukuroApiException) throwable).getErrorCode() == 1703) {
                        List<BlackUser> list = blacklistSubject.getValue();
                        list.add(new BlackUser(targetNickName, targetProfileImage));
                        blacklistSubject.onNext(list);
                    }
                    return throwable;
                })
                .map(response -> {
                    // Success means the exact status string "success"; any other status leaves the
                    // list alone and answers false.
                    boolean added = response.getFeed().getStatus().equals("success");
                    if (added) {
                        List<BlackUser> list = blacklistSubject.getValue();
                        // The same list instance is appended to and re-emitted, and a nickname
                        // already present is added again.
                        list.add(new BlackUser(targetNickName, targetProfileImage));
                        blacklistSubject.onNext(list);
                    }
                    return added;
                });
    }

    /**
     * Removes a user from the blacklist. On success, and also on API error 1706,
     * the user is removed from the local list; the error is still passed on.
     */
    public Single<Boolean> removeFromBlacklist(String accessToken, final String targetNickName) {
        return RxSingleUtils.withErrorMapper(
                dedupRequest(UserDeleteBlacklistRequest.builderWithIds(accessToken, targetNickName).build()),
                throwable -> {
                    // Error code 1706 still removes matching entries from the local list before
                    // the same throwable is returned.
                    if (throwable instanceof ChiebukuroApiException
                            && ((ChiebukuroApiException) throwable).getErrorCode() == 1706) {
                        List<BlackUser> list = blacklistSubject.getValue();
                        for (int i = 0; i < list.size(); i++) {
                            BlackUser bean = list.get(i);
                            if (targetNickName.equals(bean.getNickname())) {
                                list.remove(bean);
                            }
                        }
                        blacklistSubject.onNext(list);
                    }
                    return throwable;
                })
                .map(response -> {
                    // The delete_count flag is read as a boolean; false leaves the list untouched
                    // and answers false.
                    boolean removed = response.getFeed().isDelete_count();
                    if (removed) {
                        List<BlackUser> list = blacklistSubject.getValue();
                        for (int i = 0; i < list.size(); i++) {
                            BlackUser bean = list.get(i);
                            if (targetNickName.equals(bean.getNickname())) {
                                list.remove(bean);
                            }
                        }
                        blacklistSubject.onNext(list);
                    }
                    return removed;
                });
    }

    /**
     * Removes every user of the local list from the server-side blacklist. On success,
     * and also on API error 1706, the local list is cleared; the error is still passed on.
     */
    public Single<Boolean> clearBlacklist(String accessToken) {
        // Non-empty nicknames from the current list are joined with commas into one id, so [a, b]
        // becomes "a,b" and an empty list sends an empty id.
        List<String> nicknames = new ArrayList<>();
        for (BlackUser username : this.blacklistSubject.getValue()) {
            if (!TextUtils.isEmpty(username.getNickname())) {
                nicknames.add(username.getNickname());
            }
        }
        return RxSingleUtils.withErrorMapper(
                dedupRequest(UserDeleteBlacklistRequest.builderWithIds(accessToken, TextUtils.join(",", nicknames)).build()),
                throwable -> {
                    if (throwable instanceof ChiebukuroApiException
                            && ((ChiebukuroApiException) throwable).getErrorCode() == 1706) {
                        List<BlackUser> list = blacklistSubject.getValue();
                        // Cleared in place, so the subject keeps holding the same instance.
                        list.clear();
                        blacklistSubject.onNext(list);
                    }
                    return throwable;
                })
                .map(response -> {
                    boolean cleared = response.getFeed().isDelete_count();
                    if (cleared) {
                        List<BlackUser> list = blacklistSubject.getValue();
                        list.clear();
                        blacklistSubject.onNext(list);
                    }
                    return cleared;
                });
    }
}
