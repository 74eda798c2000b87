/*
 * Builds the relative endpoint paths and query strings for the app's HTTP API calls. Every query
 * builder starts from the session query that AppConfig supplies. Some then add the city code, a
 * fixed field list, an order or image id, or caller-supplied name/value pairs through
 * appendRequiredParams. Path getters return constant strings and touch no state. getInstance
 * caches one shared instance built with the first Context it is given. The public constructor can
 * still create separate instances.
 */
package net.teldemex.tg.common.api;

import android.content.Context;

import desire.MD5Util;

import java.util.List;

import net.teldemex.tg.common.config.AppConfig;

import org.apache.http.NameValuePair;

public class ApiUrl {
    /**
     * Held only to reach AppConfig, which is looked up on every call. A change to the session or
     * city shows up in the next query without rebuilding this object.
     */
    private Context context;

    /**
     * Filled lazily by getInstance and never reset, so it keeps the Context passed on that first
     * call.
     */
    private static ApiUrl instance;

    public ApiUrl(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is used. Later calls return the cached object and ignore their
     * argument.
     */
    public static ApiUrl getInstance(Context context) {
        if (instance == null) {
            instance = new ApiUrl(context);
        }
        return instance;
    }

    /**
     * The base of every query builder here. Callers append further parameters to it with a leading
     * "&", so it goes first.
     */
    private String getSessionPart() {
        return AppConfig.getInstance(context).getSessionQuery();
    }

    // Unix time in seconds followed by its MD5 signature
    public String getSignedTimestamp() {
        // Integer division drops the milliseconds, e.g. 12345678 ms becomes 12345 seconds.
        final long now = System.currentTimeMillis() / 1000;
        String tmp = "" + now;
        // The signature is the MD5 of the same decimal string, lowercased. The result, e.g.
        // "12345&sign=<hex>", begins with the bare number, so it continues a parameter whose name
        // the caller has already written.
        tmp += "&sign=" + MD5Util.md5(now + "").toLowerCase();
        return tmp;
    }

    public String getMixedCatalogPath() {
        return "/catalog/mixed";
    }

    public String getHotCatalogPath() {
        return "/catalog/hot";
    }

    public String getAllSpecialPath() {
        return "/special/all";
    }

    public String getOneSpecialPath() {
        return "/special/one";
    }

    /**
     * Like many getters below, this returns the bare session query with nothing added.
     */
    public String getSessionParams() {
        return getSessionPart();
    }

    public String getDeviceParams() {
        return getSessionPart();
    }

    public String getCatalogParams() {
        String tmp = getSessionPart();

        // The city code comes from AppConfig on each call, so the list follows the currently
        // selected city.
        tmp += "&city=" + getCityParam();
        return tmp;
    }

    private String getCityParam() {
        return AppConfig.getInstance(context).getCityCode();
    }

    public String getProductListParams(List<NameValuePair> requiredParams) {
        String tmp = getSessionPart();

        // A fixed list of fields the response should carry, sent the same way on every product
        // list request.
        tmp += "&rps-fields=cuts,id,category,city,rebate_money,limit_level,yungou,city_place_region,city_place_street,name,flag,price,nowprice,img,imgs,intro,tags,begintime,overtime,time_remain,type,discount,sells_count,succ_buyers,surplus,gdistance,favorite,time_remain,is_countdown";
        tmp += "&city=" + getCityParam();
        // Caller pairs go last, after the field list and city, so they follow every fixed
        // parameter.
        tmp = appendRequiredParams(requiredParams, tmp);

        return tmp;
    }

    public String getHotProductPath() {
        return "/product/hot";
    }

    public String getRecommendProductPath() {
        return "/product/recommend";
    }

    public String getAllCommentPath() {
        return "/comment/all";
    }

    public String getSaveCommentPath() {
        return "/comment/save";
    }

    public String getAllSellerPath() {
        return "/seller/all";
    }

    public String getSellerInfoPath() {
        return "/seller/info";
    }

    public String getBranchListPath() {
        return "/product/branchlist";
    }

    public String getProductInfoPath() {
        return "/product/info";
    }

    public String getFavoriteListPath() {
        return "/member/favoritelist";
    }

    public String getAddFavoritePath() {
        return "/member/addfavorite";
    }

    public String getLotteryPath() {
        return "/hongbao/lottery";
    }

    public String getDelFavoritePath() {
        return "/member/delfavorite";
    }

    public String getUserParams() {
        return getSessionPart();
    }

    public String getTokenParams() {
        return getSessionPart();
    }

    public String getWechatLoginPath() {
        return "/account/wechatlogin";
    }

    public String getQuickSignInPath() {
        return "/account/quickSignIn";
    }

    public String getPhoneParams() {
        return getSessionPart();
    }

    public String getUpdatePasswordPath() {
        return "/member/updatepassword";
    }

    public String getRegisterPhonePath() {
        return "/account/register_phone";
    }

    public String getLoginParams() {
        return getSessionPart();
    }

    public String getPayParams() {
        return getSessionPart();
    }

    public String getOrderParams() {
        return getSessionPart();
    }

    public String getSigninPath() {
        return "/signin/signin";
    }

    public String getAddressListPath() {
        return "/address/mine";
    }

    public String getSaveAddressPath() {
        return "/address/save";
    }

    public String getDeleteAddressPath() {
        return "/address/delete";
    }

    public String getExpressPath() {
        return "/express/all";
    }

    public String getCouponListPath() {
        return "/coupon/mine";
    }

    public String getCouponInfoPath() {
        return "/coupon/info";
    }

    public String getCouponParams() {
        return getSessionPart();
    }

    public String getSearchParams() {
        return getSessionPart();
    }

    public String getVerifyCodePath() {
        return "/account/vfsend";
    }

    public String getOrderCreateParams() {
        return getSessionPart();
    }

    public String getPaymentParams() {
        return getSessionPart();
    }

    public String getRechargeParams() {
        return getSessionPart();
    }

    public String getRechargeResultPath() {
        return "/yungou/getResult";
    }

    public String getShareParams() {
        return getSessionPart();
    }

    /**
     * getCartListQuery, getSubmitListQuery and getExtraListQuery build the same string: the
     * session query plus the caller's pairs.
     */
    public String getBaseListQuery(final List<NameValuePair> requiredParams) {
        return appendRequiredParams(requiredParams, getSessionPart());
    }

    public String getCartListQuery(final List<NameValuePair> requiredParams) {
        return appendRequiredParams(requiredParams, getSessionPart());
    }

    public String getCreateCartOrderPath() {
        return "/mycart/createCartOrder";
    }

    public String getRechargeOrderPath() {
        return "/recharge/order_create";
    }

    public String getPaymentListPath() {
        return "/payment/all";
    }

    public String getSubmitListQuery(final List<NameValuePair> requiredParams) {
        return appendRequiredParams(requiredParams, getSessionPart());
    }

    public String getCartPutPath() {
        return "/order/cart_put";
    }

    public String getRechargePutPath() {
        return "/recharge/order_put";
    }

    public String getPaymentGatewayPath() {
        return "/payment/gateway";
    }

    /**
     * The order value is joined as given, with no escaping here.
     */
    public String getOrderParam(final String order) {
        return getSessionPart() + "&order=" + order;
    }

    public String getCodPath() {
        return "/payment/cod";
    }

    public String getKuaibillPath() {
        return "/payment/kuaibillmobile";
    }

    public String getAddCartPath() {
        return "/mycart/addCart";
    }

    public String getDelCartPath() {
        return "/mycart/delCart";
    }

    public String getListCartPath() {
        return "/mycart/listCart";
    }

    public String getYeepayPath() {
        return "/payment/yeepay";
    }

    /**
     * Returns no path segment at all, unlike the other path getters.
     */
    public String getEmptyPath() {
        return "";
    }

    public String getNoPathParams() {
        return getSessionPart();
    }

    // Appends each pair as "&name=value" to the query
    private String appendRequiredParams(List<NameValuePair> requiredParams, String query) {
        // A null or empty list returns the query unchanged, so callers may pass either.
        if (null != requiredParams && !requiredParams.isEmpty()) {
            String append = "";
            for (int i = 0; i < requiredParams.size(); ++i) {
                // Each pair adds "&name=value" with no escaping, e.g. (page,1) and (size,20) add
                // "&page=1&size=20".
                append += "&" + requiredParams.get(i).getName() + "=" + requiredParams.get(i).getValue();
            }
            // The pairs are gathered in a separate string first and then joined to the query once.
            query += append;
        }
        return query;
    }

    public String getExtraListQuery(List<NameValuePair> requiredParams) {
        return appendRequiredParams(requiredParams, getSessionPart());
    }

    public String getOrderInfoPath() {
        return "/order/info";
    }

    public String getYungouListPath() {
        return "/yungou/getYunGouList";
    }

    public String getImageParams450(final String id) {
        // Asks for the image with this id at a fixed 450 by 268 size. Only the id varies between
        // calls.
        return getSessionPart() + "&" + "width=450&height=268&view=image&id=" + id;
    }

    public String getImageParams265(final String id) {
        // Same request as getImageParams450 but at a fixed 265 by 160 size.
        return getSessionPart() + "&" + "width=265&height=160&view=image&id=" + id;
    }

    public String getCaptchaParams() {
        return getSessionPart();
    }

    public String getBuildVersionParams() {
        String tmp = getSessionPart();
        // The build value is a constant, so every request sends the same build parameter after the
        // session query.
        tmp += "&" + "build=20180929";
        return tmp;
    }

    public String getFeedbackPath() {
        return "/feedback/dofeedback";
    }

    public String getRecordParams() {
        return getSessionPart();
    }

    public String getReportParams() {
        return getSessionPart();
    }

    public String getRebatePercentPath() {
        return "/rebate/getpercent";
    }

    public String getRebateSumPath() {
        return "/rebate/getsumlist";
    }

    public String getOrderDeletePath() {
        return "/order/order_delete";
    }

    public String getRebateListPath() {
        return "/rebate/getanybodylist";
    }
}
