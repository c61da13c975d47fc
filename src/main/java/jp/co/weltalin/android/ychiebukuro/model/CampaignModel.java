package jp.co.weltalin.android.ychiebukuro.model;

import g.a.f_2;

import io.reactivex.subjects.a_2;

import jp.co.weltalin.android.ychiebukuro.bean.Maintenance;
import jp.co.weltalin.android.ychiebukuro.network.request.MaintenanceRequest;
import jp.co.weltalin.android.ychiebukuro.network.response.MaintenanceResponse;

/**
 * Caches one maintenance notice; id 0 stands for no notice.
 */
public class CampaignModel extends RequestModel {
    private long expireTime;
    private long lastFetchTime;

    private a_2<Maintenance> cache;

    public CampaignModel() {
        lastFetchTime = 0;
        cache = a_2.i();
        cache.c(new Maintenance(0, 0, 0, "", "", false));
    }

    long now() {
        return System.currentTimeMillis();
    }

    f_2<Maintenance> getCached() {
        // expireTime starts at 0, so this fetches while nothing is cached or when lastFetchTime is
        // at or past expireTime.
        if (cache.h().getId() == 0 || lastFetchTime >= expireTime) {
            return fetchCampaigns().b((maintenances) -> {
                for (Maintenance maintenance: maintenances) {
                    // Takes the first notice, in server order, whose end lies after the fetch
                    // time. If none does, the previous cached value stays.
                    if (maintenance.getEnd() > lastFetchTime) {
                        cache.c(maintenance);
                        break;
                    }
                }
                return cache.h();
            });
        }
        return f_2.a(cache.h());
    }

    public f_2<Maintenance> getCurrentCampaign() {
        long now = now();
        return getCached().b((cachedItem) -> {
            // A notice counts as current from 12 hours (43,200,000 ms) before start until end,
            // exclusive at both ends. Otherwise the cache falls back to the empty notice, and the
            // next getCached call fetches again.
            if (now > cachedItem.getStart() - 12 * 60 * 60 * 1000 && now < cachedItem.getEnd()) {
                cache.c(cachedItem);
            } else {
                cache.c(new Maintenance(0, 0, 0, "", "", false));
            }
            return cache.h();
        });
    }

    public f_2<Maintenance> getActiveCampaign() {
        long now = now();
        return getCached().b((cachedItem) -> {
            // Active means strictly between start and end, with no lead time.
            if (now > cachedItem.getStart() && now < cachedItem.getEnd()) {
                cache.c(cachedItem);
            } else {
                cache.c(new Maintenance(0, 0, 0, "", "", false));
            }
            return cache.h();
        });
    }

    f_2<Maintenance[]> fetchCampaigns() {
        // lastFetchTime is taken when the request starts, so the 12-hour expiry counts from the
        // request rather than the response.
        lastFetchTime = now();
        MaintenanceRequest request = MaintenanceRequest.newBuilder().fetch();

        return dedupRequest(request).b((response -> {
            MaintenanceResponse.Maintenance[] items = response.getMaintenances();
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
