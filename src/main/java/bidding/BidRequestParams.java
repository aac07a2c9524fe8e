/*
 * Holds the settings of one bid request as package-private fields, read through getters and mostly
 * written through setters that return this so calls can be chained, for example new
 * BidRequestParams().setWidth(320).setHeight(50). Nothing is validated and there is no behaviour
 * beyond storing values. Unset strings stay null and unset numbers stay zero, except for fields
 * that declare their own default.
 */
package bidding;

public class BidRequestParams {
    int width;
    int height;
    String reqId;
    String adType;
    String appId;
    String adUnitId;
    String placementId;
    String mediaUrl;
    String adMarkup;
    String sourceName;
    /**
     * No setter exists for priority, timestamp or winNotifyUrl, so only code in package bidding
     * can assign them, by writing the field directly.
     */
    int priority;
    /**
     * Starts as the empty string rather than null, so getTrackingInfo returns "" until
     * setTrackingInfo replaces it.
     */
    String trackingInfo = "";
    long timestamp;
    double price = 0d;
    /**
     * Defaults to "USD" until setCurrency replaces it.
     */
    String currency = "USD";
    String bidToken;
    boolean test = false;
    String winNotifyUrl;
    boolean closable = false;
    int count = 0;

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isClosable() {
        return closable;
    }

    public int getCount() {
        return count;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The count is stored as given, and zero or negative values are accepted.
     */
    public BidRequestParams setCount(int count) {
        this.count = count;
        return this;
    }

    public BidRequestParams setAdType(String adType) {
        this.adType = adType;
        return this;
    }

    /**
     * Unlike most setters this one returns void, so it cannot be chained and ends a chain; setTest
     * behaves the same way.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public int getHeight() {
        return height;
    }

    public String getBidToken() {
        return bidToken;
    }

    public String getAppId() {
        return appId;
    }

    public BidRequestParams setTrackingInfo(String trackingInfo) {
        this.trackingInfo = trackingInfo;
        return this;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getWinNotifyUrl() {
        return winNotifyUrl;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public boolean isTest() {
        return test;
    }

    public String getSourceName() {
        return sourceName;
    }

    public BidRequestParams setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public BidRequestParams setPrice(double price) {
        this.price = price;
        return this;
    }

    public BidRequestParams setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public BidRequestParams setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public BidRequestParams setHeight(int height) {
        this.height = height;
        return this;
    }

    public BidRequestParams setSourceName(String sourceName) {
        this.sourceName = sourceName;
        return this;
    }

    public double getPrice() {
        return price;
    }

    public String getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getReqId() {
        return reqId;
    }

    public BidRequestParams setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
        return this;
    }

    public BidRequestParams setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        return this;
    }


    public BidRequestParams setReqId(String reqId) {
        this.reqId = reqId;
        return this;
    }

    public BidRequestParams setWidth(int width) {
        this.width = width;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public BidRequestParams setBidToken(String bidToken) {
        this.bidToken = bidToken;
        return this;
    }

    public BidRequestParams setCurrency(String currency) {
        this.currency = currency;
        return this;
    }
}
