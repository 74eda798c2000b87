/*
 * Sends each shop API call as one blocking HTTP exchange and returns the reply parsed into a fresh
 * data-source object. Every public method chooses a path, a query prefix from ApiUrl and, for
 * POST, a list of form pairs. get and post build the body, send joins path and query into one URL
 * and runs the exchange, and parse fills the data source and handles an expired token. On that
 * error parse fetches a new token through the same route, stores it in two places and broadcasts
 * ACTION_TOKEN_ERROR. The caller still gets the result that carried the error.
 */
package net.teldemex.tg.common.api;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.teldemex.tg.common.util.SessionInfo;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.datasource.CartListDataSouce;
import net.teldemex.tg.service.datasource.CatalogDataSource;
import net.teldemex.tg.service.datasource.CheckSmsCodeDataSource;
import net.teldemex.tg.service.datasource.CityListDataSource;
import net.teldemex.tg.service.datasource.CompanyDataSource;
import net.teldemex.tg.service.datasource.ConsigneesDataSource;
import net.teldemex.tg.service.datasource.CouponInfoDataSource;
import net.teldemex.tg.service.datasource.CouponsDataSource;
import net.teldemex.tg.service.datasource.DealDataSource;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.datasource.DividedDataSource;
import net.teldemex.tg.service.datasource.EvaluationListDataSource;
import net.teldemex.tg.service.datasource.ExpresesDataSource;
import net.teldemex.tg.service.datasource.GatewayDataSource;
import net.teldemex.tg.service.datasource.GetVerifyPhoneCodeDataSource;
import net.teldemex.tg.service.datasource.KuaiBillDataSource;
import net.teldemex.tg.service.datasource.LoginDataSource;
import net.teldemex.tg.service.datasource.LogoutDataSource;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;
import net.teldemex.tg.service.datasource.OperaAddressDataSource;
import net.teldemex.tg.service.datasource.OrderDataSource;
import net.teldemex.tg.service.datasource.OrdersDataSource;
import net.teldemex.tg.service.datasource.ParticipatePrizeDataSource;
import net.teldemex.tg.service.datasource.PaymentsDataSource;
import net.teldemex.tg.service.datasource.PlaceDataSource;
import net.teldemex.tg.service.datasource.PrizeListDataSource;
import net.teldemex.tg.service.datasource.PrizeResultDataSource;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.datasource.QrCpScanDataSource;
import net.teldemex.tg.service.datasource.RebateFriendsDataSource;
import net.teldemex.tg.service.datasource.RebatesDataSource;
import net.teldemex.tg.service.datasource.RechargeOrderDatasource;
import net.teldemex.tg.service.datasource.RegisterDataSource;
import net.teldemex.tg.service.datasource.SellerDataSource;
import net.teldemex.tg.service.datasource.SellersDataSource;
import net.teldemex.tg.service.datasource.SetPhoneDataSource;
import net.teldemex.tg.service.datasource.SortKeyDataSource;
import net.teldemex.tg.service.datasource.SpecialDataSource;
import net.teldemex.tg.service.datasource.SpecialsDataSource;
import net.teldemex.tg.service.datasource.TokenDataSource;
import net.teldemex.tg.service.datasource.VerifyDataSource;
import net.teldemex.tg.service.datasource.VersionDataSource;
import net.teldemex.tg.service.datasource.WalletDataSource;
import net.teldemex.tg.service.datasource.YeePayDataSource;
import net.teldemex.tg.service.datasource.YungouListDataSource;
import net.teldemex.tg.service.datasource.YungouResultDataSource;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The HTTP client of the shop server. Each method sends one request to the API address with the
 * session query (AppConfig) and the path put into it, and returns the reply parsed by its data
 * source. GET requests carry their params in the query; POST requests (user text) in the body.
 * Called off the main thread.
 */
public class DataRepository {
	/**
	 * Broadcast by parse after a client.token.error reply, once the replacement token has been
	 * stored.
	 */
	public static final String ACTION_TOKEN_ERROR = "net.teldemex.tg.action.ACTION_TOKEN_ERROR";

	/**
	 * The single shared instance. getInstance replaces it whenever the application context it was
	 * built with differs from the caller's.
	 */
	private static DataRepository instance;
	private Context context;
	private ApiUrl apiUrl;

	private DataRepository(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived singleton
		// never holds on to an Activity.
		this.context = context.getApplicationContext();
		this.apiUrl = new ApiUrl(this.context);
	}

	public static DataRepository getInstance(Context context) {
		// Compares by reference. A new application context, for example in a new process, gets a
		// fresh repository and a fresh ApiUrl.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DataRepository(context);
		}
		return instance;
	}

	/********************** 帐号 **********************/
	public TokenDataSource fetchToken() {
		// The only request whose query gets an extra "&time=" value, taken from ApiUrl's signed
		// timestamp. parse also calls this method to replace a dead token.
		return get(new TokenDataSource(), "/account/token",
				apiUrl.getTokenParams() + "&time=" + apiUrl.getSignedTimestamp());
	}

	public LoginDataSource loginWithPassword(String username, String password) {
		// The credentials go in the POST body, URL-encoded by post, and not in the query string.
		return post(new LoginDataSource(), "/account/login", apiUrl.getLoginParams(),
				pairs("username", username, "password", password));
	}

	public LoginDataSource loginWithForm(List<NameValuePair> params) {
		return post(new LoginDataSource(), "/account/openlogin", apiUrl.getLoginParams(), params);
	}

	public LoginDataSource loginWithWechat(List<NameValuePair> params) {
		return post(new LoginDataSource(), apiUrl.getWechatLoginPath(), apiUrl.getLoginParams(), params);
	}

	public LoginDataSource quickSignIn(List<NameValuePair> params) {
		return post(new LoginDataSource(), apiUrl.getQuickSignInPath(), apiUrl.getLoginParams(), params);
	}

	public RegisterDataSource register(String phone, String email, String password, String smscode,
			String agreement) {
		return post(new RegisterDataSource(), "/account/register", apiUrl.getSessionParams(),
				pairs("phone", phone, "email", email, "password", password, "smscode", smscode,
						"agreement", agreement));
	}

	public RegisterDataSource registerViaForm(List<NameValuePair> params) {
		return post(new RegisterDataSource(), apiUrl.getRegisterPhonePath(), apiUrl.getSessionParams(), params);
	}

	/** Asks for the SMS code of a phone register (phone, seccode = captcha text). */
	public OnlyResultDataSource sendVerifyCode(List<NameValuePair> params) {
		// Any list the caller passes, including null, becomes the form body. With null the body is
		// empty, but a POST is still sent.
		return post(new OnlyResultDataSource(), apiUrl.getVerifyCodePath(), apiUrl.getSessionParams(), params);
	}

	/** Sets a new password for the user of a phone (phone, vfcode = the SMS code, password). */
	public OnlyResultDataSource resetPassword(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), "/account/findpassword", apiUrl.getSessionParams(), params);
	}

	public LogoutDataSource logout() {
		// A GET with no body. Whatever the server returns here, the stored token is only replaced
		// when the reply's errcode is client.token.error.
		return get(new LogoutDataSource(), "/account/logout", apiUrl.getUserParams());
	}

	public AccountDataSource fetchAccount() {
		return get(new AccountDataSource(), "/account/info", apiUrl.getUserParams());
	}

	public SetPhoneDataSource setPhone(String phone) {
		return post(new SetPhoneDataSource(), "/account/setphone", apiUrl.getPhoneParams(), pairs("phone", phone));
	}

	public OnlyResultDataSource signIn(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getSigninPath(), apiUrl.getUserParams(), params);
	}

	/** Changes the password (oldpassword, newpassword). */
	public OnlyResultDataSource updatePassword(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getUpdatePasswordPath(), apiUrl.getUserParams(), params);
	}

	/********************** 收藏 **********************/
	public DealsDataSource fetchFavorites(List<NameValuePair> params) {
		// List reads go through encoded first, so ApiUrl's query builders receive values that are
		// already percent-encoded and a list that is never null.
		return get(new DealsDataSource(), apiUrl.getFavoriteListPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	/** Adds a favourite deal (pid). */
	public OnlyResultDataSource addFavorite(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getAddFavoritePath(), apiUrl.getUserParams(), params);
	}

	/********************** 通用 **********************/
	public OnlyResultDataSource submitFeedback(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getFeedbackPath(), apiUrl.getSessionParams(), params);
	}

	public OnlyResultDataSource submitForm(List<NameValuePair> params) {
		// Goes to the same feedback path with the same session params, so the server cannot tell
		// the two calls apart.
		return submitFeedback(params);
	}

	/********************** 收货地址 **********************/
	public ConsigneesDataSource fetchConsignees(List<NameValuePair> params) {
		// The address list is requested by POST, so its params travel in the body, unlike the
		// other list reads, which put them in the query.
		return post(new ConsigneesDataSource(), apiUrl.getAddressListPath(), apiUrl.getUserParams(), params);
	}

	/** Saves an address (with id: changes it). */
	public OperaAddressDataSource saveAddress(List<NameValuePair> params) {
		return post(new OperaAddressDataSource(), apiUrl.getSaveAddressPath(), apiUrl.getUserParams(), params);
	}

	/** Deletes the address id. */
	public OperaAddressDataSource deleteAddress(List<NameValuePair> params) {
		return post(new OperaAddressDataSource(), apiUrl.getDeleteAddressPath(), apiUrl.getUserParams(), params);
	}

	/********************** 订单与支付 **********************/
	public OrdersDataSource fetchOrders(List<NameValuePair> params) {
		return get(new OrdersDataSource(), "/order/list", apiUrl.getBaseListQuery(encoded(params)));
	}

	public OrderDataSource fetchOrder(List<NameValuePair> params) {
		// GET twin of fetchOrderByPost. Both hit the same path, but this one puts the encoded
		// params in the query built by getExtraListQuery instead of the body.
		return get(new OrderDataSource(), apiUrl.getOrderInfoPath(), apiUrl.getExtraListQuery(encoded(params)));
	}

	public OrderDataSource fetchOrderByPost(List<NameValuePair> params) {
		return post(new OrderDataSource(), apiUrl.getOrderInfoPath(), apiUrl.getOrderParams(), params);
	}

	public OnlyResultDataSource deleteOrders(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getOrderDeletePath(), apiUrl.getOrderParams(), params);
	}

	public PutOrderDataSource fetchPutOrder(List<NameValuePair> params) {
		// Creating the cart order, recharge order and pay-bill order all use getOrderCreateParams
		// as the query and are parsed as PutOrderDataSource.
		return post(new PutOrderDataSource(), apiUrl.getCartPutPath(), apiUrl.getOrderCreateParams(), params);
	}

	public PutOrderDataSource putRechargeOrder(List<NameValuePair> params) {
		return post(new PutOrderDataSource(), apiUrl.getRechargePutPath(), apiUrl.getOrderCreateParams(), params);
	}

	/** Pays a seller's bill (seller, money, payment_id). */
	public PutOrderDataSource submitPayBill(List<NameValuePair> params) {
		return post(new PutOrderDataSource(), "/order/paybill_put", apiUrl.getOrderCreateParams(), params);
	}

	public RechargeOrderDatasource createRechargeOrder(List<NameValuePair> params) {
		return post(new RechargeOrderDatasource(), apiUrl.getRechargeOrderPath(), apiUrl.getRechargeParams(), params);
	}

	public PaymentsDataSource fetchPayments(List<NameValuePair> params) {
		return post(new PaymentsDataSource(), apiUrl.getPaymentListPath(), apiUrl.getPaymentParams(), params);
	}

	public GatewayDataSource fetchGateway(List<NameValuePair> params) {
		return post(new GatewayDataSource(), apiUrl.getPaymentGatewayPath(), apiUrl.getPayParams(), params);
	}

	public KuaiBillDataSource fetchKuaiBill(List<NameValuePair> params) {
		return post(new KuaiBillDataSource(), apiUrl.getKuaibillPath(), apiUrl.getPayParams(), params);
	}

	public YeePayDataSource fetchYeePay(List<NameValuePair> params) {
		return post(new YeePayDataSource(), apiUrl.getYeepayPath(), apiUrl.getPayParams(), params);
	}

	public VerifyDataSource verifyOrder(List<NameValuePair> params) {
		return post(new VerifyDataSource(), "/order/verify", apiUrl.getOrderParams(), params);
	}

	public WalletDataSource fetchWallet(String wallet) {
		// The single wallet argument becomes the one form pair wallet=<value>. A null value is
		// sent as an empty value by post.
		return post(new WalletDataSource(), "/member/wallet", apiUrl.getUserParams(), pairs("wallet", wallet));
	}

	public ExpresesDataSource fetchExpresses(List<NameValuePair> params) {
		return post(new ExpresesDataSource(), apiUrl.getExpressPath(), apiUrl.getOrderParams(), params);
	}

	public CartListDataSouce fetchCart(List<NameValuePair> params) {
		// The only read that builds its query with getCartListQuery.
		return get(new CartListDataSouce(), apiUrl.getListCartPath(), apiUrl.getCartListQuery(encoded(params)));
	}

	/********************** 抽奖与云购 **********************/
	public GetVerifyPhoneCodeDataSource fetchVerifyPhoneCode(String phone) {
		return post(new GetVerifyPhoneCodeDataSource(), "/prize/phonecode", apiUrl.getPhoneParams(), pairs("phone", phone));
	}

	public CheckSmsCodeDataSource checkSmsCode(String phone, String smsCode) {
		return post(new CheckSmsCodeDataSource(), "/prize/checkcode", apiUrl.getPhoneParams(),
				pairs("phone", phone, "code", smsCode));
	}

	public ParticipatePrizeDataSource participatePrize(String prizeId) {
		return post(new ParticipatePrizeDataSource(), "/prize/participate", apiUrl.getUserParams(), pairs("id", prizeId));
	}

	public PrizeListDataSource fetchPrizeList(List<NameValuePair> params) {
		return get(new PrizeListDataSource(), "/prize/list", apiUrl.getBaseListQuery(encoded(params)));
	}

	public PrizeResultDataSource fetchPrizeResult(List<NameValuePair> params) {
		return get(new PrizeResultDataSource(), "/prize/result", apiUrl.getExtraListQuery(encoded(params)));
	}

	/** Shakes for a red packet; data.result is the message. */
	public OnlyResultDataSource drawLottery(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getLotteryPath(), apiUrl.getUserParams(), params);
	}

	public YungouListDataSource fetchYungouList(List<NameValuePair> params) {
		return get(new YungouListDataSource(), apiUrl.getYungouListPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	/** The result of one of the user's yungou (id). */
	public YungouResultDataSource fetchYungouResult(List<NameValuePair> params) {
		// Uses getRechargeResultPath as its path, not a yungou-specific one.
		return get(new YungouResultDataSource(), apiUrl.getRechargeResultPath(), apiUrl.getExtraListQuery(encoded(params)));
	}

	/********************** 城市与设置 **********************/
	public CityListDataSource fetchCityList() {
		return get(new CityListDataSource(), "/city/list", apiUrl.getSessionParams());
	}

	public PlaceDataSource fetchPlaces() {
		return get(new PlaceDataSource(), "/city/places", apiUrl.getCatalogParams());
	}

	public VersionDataSource fetchVersion() {
		return get(new VersionDataSource(), "/version/check", apiUrl.getBuildVersionParams());
	}

	public CompanyDataSource fetchCompany() {
		return get(new CompanyDataSource(), "/company/info", apiUrl.getSessionParams());
	}

	public SortKeyDataSource fetchSortKeys() {
		return get(new SortKeyDataSource(), "/product/sortkeys", apiUrl.getSessionParams());
	}

	/********************** 分类、专题与团购 **********************/
	public CatalogDataSource fetchCatalog() {
		// The 0 is handed unchanged to the CatalogDataSource constructor.
		return get(new CatalogDataSource(0), apiUrl.getMixedCatalogPath(), apiUrl.getCatalogParams());
	}

	public SpecialDataSource fetchSpecial(List<NameValuePair> params) {
		return get(new SpecialDataSource(), apiUrl.getOneSpecialPath(), apiUrl.getProductListParams(encoded(params)));
	}

	public SpecialsDataSource fetchSpecials() {
		return get(new SpecialsDataSource(), apiUrl.getAllSpecialPath(), apiUrl.getCatalogParams());
	}

	public DealsDataSource fetchDeals(List<NameValuePair> params) {
		return get(new DealsDataSource(), apiUrl.getHotProductPath(), apiUrl.getProductListParams(encoded(params)));
	}

	public DealsDataSource fetchFeaturedDeals() {
		// The only read that passes null to an ApiUrl query builder. The others pass the result of
		// encoded, which is never null.
		return get(new DealsDataSource(), apiUrl.getRecommendProductPath(), apiUrl.getProductListParams(null));
	}

	public DealDataSource fetchDeal(List<NameValuePair> params) {
		return get(new DealDataSource(), apiUrl.getProductInfoPath(), apiUrl.getExtraListQuery(encoded(params)));
	}

	public EvaluationListDataSource fetchEvaluations(List<NameValuePair> params) {
		return get(new EvaluationListDataSource(), apiUrl.getAllCommentPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	public OnlyResultDataSource submitEvaluation(List<NameValuePair> params) {
		return post(new OnlyResultDataSource(), apiUrl.getSaveCommentPath(), apiUrl.getUserParams(), params);
	}

	/********************** 商家 **********************/
	public SellersDataSource fetchSellers(List<NameValuePair> params) {
		return get(new SellersDataSource(), apiUrl.getAllSellerPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	public SellerDataSource fetchSeller(List<NameValuePair> params) {
		return get(new SellerDataSource(), apiUrl.getSellerInfoPath(), apiUrl.getExtraListQuery(encoded(params)));
	}

	/********************** 提货券 **********************/
	public CouponsDataSource fetchCoupons(List<NameValuePair> params) {
		return get(new CouponsDataSource(), apiUrl.getCouponListPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	public CouponInfoDataSource fetchCouponInfo(List<NameValuePair> params) {
		return get(new CouponInfoDataSource(), apiUrl.getCouponInfoPath(), apiUrl.getExtraListQuery(encoded(params)));
	}

	public QrCpScanDataSource fetchQrCpScan(String code, String result) {
		// Both strings are sent as form fields in the body, under the coupon query from
		// getCouponParams.
		return post(new QrCpScanDataSource(), "/coupon/scan", apiUrl.getCouponParams(),
				pairs("code", code, "result", result));
	}

	/********************** 返利 **********************/
	public DividedDataSource fetchDivided(List<NameValuePair> params) {
		return get(new DividedDataSource(), apiUrl.getRebatePercentPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	public RebateFriendsDataSource fetchRebateFriends(List<NameValuePair> params) {
		return get(new RebateFriendsDataSource(), apiUrl.getRebateSumPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	public RebatesDataSource fetchRebates(List<NameValuePair> params) {
		return get(new RebatesDataSource(), apiUrl.getRebateListPath(), apiUrl.getBaseListQuery(encoded(params)));
	}

	/**
	 * Takes names and values in alternating order: pairs("a", "1", "b", "2") gives [a=1, b=2]. An
	 * odd count throws ArrayIndexOutOfBoundsException when the last name is read.
	 */
	private static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return params;
	}

	// the params with URL-encoded values, for ApiUrl's query builders
	private static List<NameValuePair> encoded(List<NameValuePair> params) {
		// Only values are encoded, names are kept as given. For example {q: "a b&c"} becomes {q:
		// "a+b%26c"}. A null list yields an empty list, and a null value becomes "".
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		if (params != null) {
			for (NameValuePair pair : params) {
				result.add(new BasicNameValuePair(pair.getName(), encode(pair.getValue())));
			}
		}
		return result;
	}

	private static String encode(String value) {
		try {
			// Null maps to "" so callers never get the text "null". URLEncoder writes a space as
			// "+" and a character outside ASCII as its UTF-8 bytes, such as %E4%B8%AD.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present on the Java platform, so this branch is not reached in
			// practice. The checked exception is only rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private <T extends BaseDataSource> T get(T dataSource, String path, String query) {
		// Passing a null body is what makes send issue a GET. post never passes null.
		return parse(dataSource, send(path, query, null));
	}

	private <T extends BaseDataSource> T post(T dataSource, String path, String query,
			List<NameValuePair> params) {
		// The body starts empty and stays "" when params is null or empty. send still treats "" as
		// a body and issues a POST.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// The "&" goes before every pair except the first. For [a=1, b=x y] the body is
				// "a=1&b=x+y", with names and values both encoded here.
				body.append(body.length() > 0 ? "&" : "").append(encode(pair.getName())).append('=')
						.append(encode(pair.getValue()));
			}
		}
		return parse(dataSource, send(path, query, body.toString()));
	}

	private <T extends BaseDataSource> T parse(T dataSource, String body) {
		// The data source reads the raw reply text, including the "600" that send returns on
		// failure. The result is returned to the caller in every case.
		dataSource.fromJson(body);
		if ("client.token.error".equals(dataSource.errcode)) {
			// the dead token is replaced by a new one (or dropped when none comes) before the receivers refresh
			String token = fetchToken().token;
			// Refers to a different class with the same simple name, so it has to be fully
			// qualified. This is the holder that AppConfig.getSessionQuery reads the token from
			// for later requests.
			net.teldemex.tg.api.DataRepository.getInstance(context).setToken(token);
			// Also persists the token through SessionInfo, so it outlives the process.
			SessionInfo.getInstance(context).saveToken(token);
			// Sent only after both stores hold the new token, so any request a receiver makes in
			// response already uses it.
			context.sendBroadcast(new Intent(ACTION_TOKEN_ERROR));
		}
		return dataSource;
	}

	/**
	 * Puts the path before the "?" of the query and sends the request (POST when a body is given).
	 * Returns the reply body, or "600" when the server cannot be reached or does not answer 200.
	 */
	private String send(String path, String query, String body) {
		// Only the first '?' matters.
		int mark = query.indexOf('?');
		String address = mark < 0 ? query + path : query.substring(0, mark) + path + query.substring(mark);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			// Waits 15 s to connect and 30 s for each read. When either limit passes, an
			// IOException is thrown, which ends in "600".
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any non-null body, even "", switches to a POST with form-encoded UTF-8 content. The
			// body must be written before getResponseCode, which sends the request.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including a redirect not followed or a 500, is reported
			// as "600" and the reply body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "600";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the stream in 4 KB chunks until read returns -1, so a reply of any length is
			// kept whole in memory.
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// Decodes the bytes as UTF-8 whatever charset the server declares.
			return reply.toString("UTF-8");
		} catch (IOException e) {
			// Connection, write and read failures all give the same "600" as a non-200 status.
			return "600";
		} finally {
			// Runs on every exit path, including the early "600" returns, and releases the
			// connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
