/*
 * Checks plain value holders: the defaults of BidRequestParams and that its chained setters return
 * the same instance, the codes carried by two VastErrorCode constants, and that AppConfig's
 * store-package and channel-keyword arrays line up index for index.
 */
package bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.common.common.AppConfig;

import vast.VastErrorCode;

import org.junit.Test;

public class DataHoldersTest {

    @Test
    public void valuesHoldWhatTheyAreGiven() {
        BidRequestParams params = new BidRequestParams();
        assertEquals("USD", params.getCurrency());
        assertEquals("", params.getTrackingInfo());
        assertSame(params, params.setAdType("video").setPrice(1.25).setCount(2).setWidth(320).setHeight(50));
        assertEquals(1.25, params.getPrice(), 0);
        assertEquals(2, params.getCount());

        assertEquals("900", VastErrorCode.TIMEOUT_ERROR.toString());
        assertEquals(303, VastErrorCode.MEDIA_PLAYBACK_ERROR.getCode());

        // The two arrays are read in parallel, so equal lengths keep each keyword paired with the
        // store package at the same index, as index 7 shows.
        assertEquals(AppConfig.appStorePackages.length, AppConfig.channelKeywords.length);
        assertEquals("google", AppConfig.channelKeywords[7]);
        assertEquals("com.android.vending", AppConfig.appStorePackages[7]);
    }
}
