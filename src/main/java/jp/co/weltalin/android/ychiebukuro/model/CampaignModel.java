/*
 * Looks up the maintenance notice to show and caches it in a BehaviorSubject for twelve hours. An
 * empty placeholder with id 0 stands for "no notice". getCached refetches when the cache holds the
 * placeholder or the expiry has passed. getCurrentCampaign and getActiveCampaign then test the
 * cached notice against the current time. They write either the notice or the placeholder back
 * into the cache.
 */
package jp.co.weltalin.android.ychiebukuro.model;

import io.reactivex.Single;

import io.reactivex.subjects.BehaviorSubject;

import jp.co.weltalin.android.ychiebukuro.bean.Maintenance;
import jp.co.weltalin.android.ychiebukuro.network.request.MaintenanceRequest;
import jp.co.weltalin.android.ychiebukuro.network.response.MaintenanceResponse;

public class CampaignModel extends RequestModel {
    /**
     * Time in milliseconds after which getCached fetches again. It is set 12 hours after each
     * fetch starts.
     */
    private long expireTime;
    /**
     * Start time of the latest fetch. A notice is kept only if it ends after this time.
     */
    private long lastFetchTime;

    private BehaviorSubject<Maintenance> cache;

    public CampaignModel() {
        lastFetchTime = 0;
        cache = BehaviorSubject.create();
        cache.onNext(new Maintenance(0, 0, 0, "", "", false));
    }

    long now() {
        return System.currentTimeMillis();
    }

    Single<Maintenance> getCached() {
        // expireTime starts at 0, so this fetches while nothing is cached or when the current time
        // is at or past expireTime.
        if (cache.getValue().getId() == 0 || now() >= expireTime) {
            // Takes the first notice, in response order, that ends after the fetch began. If none
            // does, the previous cached value is returned.
            return fetchCampaigns().map((maintenances) -> {
                for (Maintenance maintenance: maintenances) {
                    if (maintenance.getEnd() > lastFetchTime) {
                        cache.onNext(maintenance);
                        break;
                    }
                }
                return cache.getValue();
            });
        }
        return Single.just(cache.getValue());
    }

    public Single<Maintenance> getCurrentCampaign() {
        long now = now();
        return getCached().map((cachedItem) -> {
            // The window opens 43,200,000 ms (12 hours) before the start. For example, with start
            // = 100,000,000, a now of 60,000,000 falls inside the window.
            if (now > cachedItem.getStart() - 12 * 60 * 60 * 1000 && now < cachedItem.getEnd()) {
                cache.onNext(cachedItem);
            } else {
                // Putting the id-0 placeholder back makes the next getCached call fetch again,
                // even before expireTime.
                cache.onNext(new Maintenance(0, 0, 0, "", "", false));
            }
            return cache.getValue();
        });
    }

    public Single<Maintenance> getActiveCampaign() {
        long now = now();
        return getCached().map((cachedItem) -> {
            // Unlike getCurrentCampaign, there is no lead time: the notice counts only strictly
            // between start and end.
            if (now > cachedItem.getStart() && now < cachedItem.getEnd()) {
                cache.onNext(cachedItem);
            } else {
                cache.onNext(new Maintenance(0, 0, 0, "", "", false));
            }
            return cache.getValue();
        });
    }

    Single<Maintenance[]> fetchCampaigns() {
        // Recorded before the request, so both the expiry and the end-time filter are measured
        // from when the fetch began.
        lastFetchTime = now();
        MaintenanceRequest request = MaintenanceRequest.create().build();

        return dedupRequest(request).map((response -> {
            MaintenanceResponse.Maintenances[] items = response.getMaintenances();
            Maintenance[] result = new Maintenance[items.length];
            for (int i = 0; i < items.length; i++) {
                result[i] = new Maintenance(items[i].getId(), items[i].getStart(), items[i].getEnd(), items[i].getBody(), items[i].getUrl(), items[i].isWarnPosts());
            }

            //メンテ予約情報は12時間キャッシュ
            expireTime = lastFetchTime + 12 * 60 * 60 * 1000;
            return result;
        }));
    }
}
