/*
 * Obtains the Google advertising id, keeps it in memory and in preferences, and returns it only
 * when PrivacyHelper allows. initGaid loads the stored value first, so getGAID still has a value
 * if the live lookup fails, then fetches the current id, stores it if it changed and passes it to
 * IdManager.
 */
package com.common.third.manager;

import ids.IdManager;

import consent.PrivacyHelper;

import android.text.TextUtils;

import com.common.common.AppHelper;
import com.common.common.utils.Logger;
import com.common.common.utils.PreferenceHelper;
import com.common.route.gaid.GaidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * gaid业务层
 */
public class GaidProviderImp implements GaidProvider {

    private String TAG = "GaidProviderImp";
    private String mGaid;

    public GaidProviderImp() {
    }

    /**
     * 获取已经存储的gaid
     *
     * @param infoType
     * @return
     */
    public static String getStoredGaid(String infoType) {
        if (!TextUtils.isEmpty(infoType)) {
            // Key is IDS_INFO_FETCHED_ plus the type; an empty type, or nothing stored, returns
            // null.
            String idInfoFetchedKey = "IDS_INFO_FETCHED_" + infoType;
            return PreferenceHelper.getInstance().getString(AppHelper.getApplication(), idInfoFetchedKey, null);
        }

        return null;
    }


    @Override
    public String getGAID() {
        if (PrivacyHelper.isGaidAllowed()) {
            // When privacy disallows the id, it is withheld but not cleared.
            return mGaid;
        } else {
            return null;
        }
    }

    /**
     * 获取GAID
     */
    @Override
    public void initGaid() {
        mGaid = getStoredGaid("gaid");
        try {
            AppHelper.logDebug(TAG, "开始获取GAID");
            long startTime = System.currentTimeMillis();
            // Blocking Play services call that the library rejects on the main thread, so initGaid
            // must run on a worker thread.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppHelper.getApplication());
            String newGaid = idInfo.getId();
            notifyIdFetchedAndStoredIfNecessary("gaid", newGaid);
            // Passed to IdManager after every successful lookup, even when it matches the stored
            // value.
            IdManager.setId("gaid", newGaid);
            long endTime = System.currentTimeMillis();
            Logger.LogD(TAG, "获取GAID完成，GAID:" + idInfo.getId() + ", limitAdTrackingEnabled:" + idInfo.isLimitAdTrackingEnabled() + ",耗时:" + (endTime - startTime));
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // On failure mGaid keeps the stored value loaded above, which may be null.
            e.printStackTrace();
            AppHelper.logDebug(TAG, "获取GAID异常");
        }
    }

    /**
     * 存储gaid
     *
     * @param infoType
     * @param id
     */
    public void notifyIdFetchedAndStoredIfNecessary(String infoType, String id) {
        if (id != null && !TextUtils.isEmpty(infoType)) {
            String idInfoFetchedKey = "IDS_INFO_FETCHED_" + infoType;
            String storedId = PreferenceHelper.getInstance().getString(AppHelper.getApplication(), idInfoFetchedKey, null);
            // Writes only a new or changed id, so repeated identical ids cause no write; a null id
            // is ignored.
            if (TextUtils.isEmpty(storedId) || !storedId.equals(id)) {
                Logger.LogD("满足" + infoType + "存储条件");
                //更新内存中的值并存入本地
                mGaid = id;
                PreferenceHelper.getInstance().putString(AppHelper.getApplication(), idInfoFetchedKey, id);
            }
        }
    }

}
