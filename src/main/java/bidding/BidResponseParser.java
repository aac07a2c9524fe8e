/*
 * Reads a bid result delivered as JSON into a mutable holder whose getters the caller reads
 * afterwards. parse handles a seatBid/bid layout and parseBidder handles a flat object with an
 * is_bidder flag. Both write into the same fields and return this, so parse(json).getPriceCpm()
 * works. Parse failures are logged, not thrown, which leaves fields set before the failure and
 * defaults for the rest. Reusing one instance keeps any values that a later call does not
 * overwrite.
 */
package bidding;

import android.text.TextUtils;

import com.common.common.utils.ConvertUtils;
import com.facebook.biddingkit.bidbean.BidMediaBean;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidResponseParser {

    private String adMarkup, winNoticeUrl, lossNoticeUrl, billingUrl, adzTag, bidItemId, bidPayload, name, currency;
    private double priceCpm, price, rawPrice;
    private int platId;

    private BidMediaBean mediaBean;
    private boolean isBidder;

    private static void logDebug(String msg) {
        DAULogger.LogDByBiddingDebug("ResultBidder-" + msg);
    }

    /**
     * Gives most string fields an empty or "default" value so their getters return those when the
     * JSON lacks the key. adzTag and bidItemId are not set here and stay null until a parse
     * assigns them, and mediaBean stays null unless a media object is parsed.
     */
    public BidResponseParser() {
        priceCpm = 0d;
        rawPrice = 0d;
        bidPayload = "";
        currency = "";
        isBidder = false;
        name = "default";
        price = 0d;
        winNoticeUrl = "";
        lossNoticeUrl = "";
        billingUrl = "";
        adMarkup = "";
    }

    /**
     * Collects the non-empty URLs from clicktrackers into mediaBean. A missing key is caught as a
     * JSONException and an empty array returns early, so in both cases the click trackers stay
     * unset. It must run after parseMediaBean has created mediaBean.
     */
    private void parseClickTrackers(JSONObject obj) {
        JSONArray array;
        try {
            array = obj.getJSONArray("clicktrackers");
            if (array.length() == 0) {
                return;
            }
            List<String> tempClicktrackers = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                // A non-string element throws ClassCastException, which this catch does not
                // handle, so it propagates up to the catch in parse.
                String url = (String) array.get(i);
                if (!TextUtils.isEmpty(url)) {
                    tempClicktrackers.add(url);
                }
            }

            mediaBean.setClicktrackers(tempClicktrackers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds mediaBean from richmedia when that key exists (media type 1, with content and size).
     * Otherwise it builds from image (media type 2, with image URL, size and ctaurl). When neither
     * key exists, nothing is built.
     */
    private void parseMediaBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        JSONObject imageObj;
        boolean containsRm = jsonObject.has("richmedia");
        if (containsRm) {
            try {
                // The bean is created before any field is read, so a key missing later in this
                // block leaves a partly filled bean in place.
                mediaBean = new BidMediaBean();
                mediaBean.setMediaType(1);

                imageObj = jsonObject.getJSONObject("richmedia");
                JSONObject mediaDataObj = imageObj.getJSONObject("mediadata");
                String mediadataString = mediaDataObj.getString("content");

                mediaBean.setMediaContent(mediadataString);
                mediaBean.setW(mediaDataObj.getInt("w"));
                mediaBean.setH(mediaDataObj.getInt("h"));

                parseImpressionTrackers(imageObj);
                parseClickTrackers(imageObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            boolean containsImg = jsonObject.has("image");
            if (containsImg) {
                try {
                    mediaBean = new BidMediaBean();
                    mediaBean.setMediaType(2);

                    imageObj = jsonObject.getJSONObject("image");
                    JSONObject imgDataObj = imageObj.getJSONObject("img");

                    mediaBean.setImgUrl(imgDataObj.getString("url"));
                    mediaBean.setW(imgDataObj.getInt("w"));
                    mediaBean.setH(imgDataObj.getInt("h"));
                    mediaBean.setCtaUrl(imgDataObj.getString("ctaurl"));
                    parseImpressionTrackers(imageObj);
                    parseClickTrackers(imageObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same pattern as parseClickTrackers for impressiontrackers: empty strings are
     * dropped, and an empty or missing array leaves the trackers unset.
     */
    private void parseImpressionTrackers(JSONObject imageObj) {
        JSONArray array;
        try {
            array = imageObj.getJSONArray("impressiontrackers");
            if (array.length() == 0) {
                return;
            }
            List<String> tempImpressiontrackers = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                String url = (String) array.get(i);
                if (!TextUtils.isEmpty(url)) {
                    tempImpressiontrackers.add(url);
                }
            }

            mediaBean.setImpressiontrackers(tempImpressiontrackers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the first seatBid entry and its first bid are read. platId, seatBid, bid and adzTag are
     * required, and a missing one ends parsing through the catch; price and the notice URLs are
     * optional.
     */
    public BidResponseParser parse(JSONObject jsonObject) {
        try {
            platId = jsonObject.getInt("platId");

            JSONObject seatBidJson = jsonObject.getJSONArray("seatBid").getJSONObject(0);
            JSONObject bidJson = seatBidJson.getJSONArray("bid").getJSONObject(0);

            adzTag = bidJson.getString("adzTag");
            rawPrice = bidJson.optDouble("price", 0d);
            // For example, a price of 2500 gives a priceCpm of 2.5, and a missing price gives 0
            // for both.
            priceCpm = rawPrice / 1000;

            // Each URL field is overwritten only when its key exists, so an absent key keeps the
            // empty-string default from the constructor.
            if (bidJson.has("adm")) {
                adMarkup = bidJson.optString("adm");
            }
            if (bidJson.has("nurl")) {
                winNoticeUrl = bidJson.optString("nurl");
            }

            if (bidJson.has("lurl")) {
                lossNoticeUrl = bidJson.optString("lurl");
            }

            if (bidJson.has("burl")) {
                billingUrl = bidJson.optString("burl");
            }

            // The payload source depends on platId. Ids 7 and 3 require adm, 31 parses media from
            // the first seatBid object, 15 takes the top-level bidId, and 163 stores the bid id.
            // Any other id leaves getBidPayload at its empty default.
            if (platId == 7 || platId == 3) {
                bidPayload = bidJson.getString("adm");
            } else if (platId == 31) {
                parseMediaBean(jsonObject.getJSONArray("seatBid").getJSONObject(0));
            } else if (platId == 15) {
                bidPayload = jsonObject.getString("bidId");
            } else if (platId == 163) {
                bidItemId = bidJson.optString("id");
            }


        } catch (Exception e) {
            logDebug(" parse exception:" + e);
        }

        return this;
    }

    public String getLossNoticeUrl() {
        return lossNoticeUrl;
    }

    public boolean isBidder() {
        return isBidder;
    }

    public String getCurrency() {
        return currency;
    }

    public double getPriceCpm() {
        return priceCpm;
    }

    /**
     * A non-bidder entry fills only name, price and currency, and price keeps the raw value
     * without dividing by 1000. A bidder entry instead fills platId, rawPrice, priceCpm, currency,
     * adzTag and bidPayload, and leaves price untouched.
     */
    public BidResponseParser parseBidder(JSONObject jsonObject) {
        try {
            isBidder = jsonObject.optBoolean("is_bidder", false);
            if (!isBidder) {
                name = jsonObject.optString("name", "default");
                price = jsonObject.optDouble("price", 0d);
                currency = jsonObject.optString("cur", "");
                return this;
            }

            // platId is taken from adzTag parsed as an integer, with 0 passed as the fallback to
            // parseInt.
            platId = ConvertUtils.parseInt(jsonObject.optString("adzTag"), 0);

            rawPrice = jsonObject.optDouble("price", 0d);
            priceCpm = rawPrice / 1000;

            currency = jsonObject.optString("cur");
            adzTag = jsonObject.optString("adzTag");
            // sdk_rendering_data is required; when it is missing, getJSONObject throws and the
            // catch logs it, with the earlier fields of this branch already set.
            bidPayload = jsonObject.getJSONObject("sdk_rendering_data").optString("bid_payload");
        } catch (Exception exc) {
            logDebug(" parse exc:" + exc);
        }

        return this;
    }

    public String getWinNoticeUrl() {
        return winNoticeUrl;
    }

    public String getAdzTag() {
        return adzTag;
    }

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getBidPayload() {
        return bidPayload;
    }
}
