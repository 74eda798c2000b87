/*
 * Gives callers one entry point for data source objects: each method passes its arguments
 * unchanged to a store or factory built in the constructor and returns what that object hands
 * back. The calls cover session and account work through AccountTokenStore, catalog, deals and
 * evaluations, orders and payments, prizes and SMS codes, coupons, rebates and generic results.
 * City list, places, version and company go instead to the DataRepository in
 * net.teldemex.tg.common.api, using the stored context. getInstance shares one instance, but the
 * public constructor can still build more. Results are not cached in this class; token and account
 * state live in the store.
 */
package net.teldemex.tg.api;

import android.content.Context;

import java.util.List;

import net.teldemex.tg.service.store.AccountTokenStore;
import net.teldemex.tg.service.store.CatalogFactory;
import net.teldemex.tg.service.store.CouponFactory;
import net.teldemex.tg.service.store.DealsFactory;
import net.teldemex.tg.service.store.MiscFactory;
import net.teldemex.tg.service.store.OrderDataSourceProvider;
import net.teldemex.tg.service.store.PrizeDataSourceProvider;
import net.teldemex.tg.service.store.RebateFactory;
import net.teldemex.tg.service.store.ResultFactory;
import net.teldemex.tg.service.datasource.AccountDataSource;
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
import net.teldemex.tg.service.datasource.PlaceDataSource;
import net.teldemex.tg.service.datasource.PrizeListDataSource;
import net.teldemex.tg.service.datasource.PrizeResultDataSource;
import net.teldemex.tg.service.datasource.PutOrderDataSource;
import net.teldemex.tg.service.datasource.QrCpScanDataSource;
import net.teldemex.tg.service.datasource.RebateFriendsDataSource;
import net.teldemex.tg.service.datasource.RebatesDataSource;
import net.teldemex.tg.service.datasource.RegisterDataSource;
import net.teldemex.tg.service.datasource.SetPhoneDataSource;
import net.teldemex.tg.service.datasource.TokenDataSource;
import net.teldemex.tg.service.datasource.VerifyDataSource;
import net.teldemex.tg.service.datasource.VersionDataSource;
import net.teldemex.tg.service.datasource.WalletDataSource;
import net.teldemex.tg.service.datasource.YeePayDataSource;
import net.teldemex.tg.service.model.Account;

import org.apache.http.NameValuePair;

/**
 * 数据入口
 * 
 */
public class DataRepository {
	/**
	 * The context from whichever call builds the instance is kept and reused for the common-api
	 * calls. Later getInstance calls ignore their argument.
	 */
	private Context context;
	private MiscFactory miscFactory;

	private CatalogFactory catalogFactory;
	private CouponFactory couponFactory;
	private DealsFactory dealsFactory;
	/**
	 * Serves the token, login, register, logout, account, address, favorite and password calls,
	 * and also getDealsDataSource.
	 */
	private AccountTokenStore sessionStore;
	private OrderDataSourceProvider orderFactory;
	private PrizeDataSourceProvider prizeFactory;
	private RebateFactory rebateFactory;
	
	private ResultFactory resultFactory;
	/**
	 * Set only by getInstance, on its first call.
	 */
	private static DataRepository instance;

	/**
	 * For example, getInstance(a) followed by getInstance(b) returns the instance built with a
	 * both times.
	 */
	public static DataRepository getInstance(Context context) {
		if (instance == null) {
			instance = new DataRepository(context);
		}
		return instance;
	}

	/**
	 * Builds every factory eagerly from the same context. Each instance built this way gets its
	 * own set, separate from the shared instance's.
	 */
	public DataRepository(Context context) {
		this.context = context;
		this.catalogFactory = new CatalogFactory(context);
		this.dealsFactory = new DealsFactory(context);
		this.miscFactory = new MiscFactory(context);
		this.sessionStore = new AccountTokenStore(context);
		this.couponFactory = new CouponFactory(context);
		this.orderFactory = new OrderDataSourceProvider(context);
		this.prizeFactory = new PrizeDataSourceProvider(context);
		this.resultFactory = new ResultFactory(context);
		this.rebateFactory = new RebateFactory(context);
		
	}

	public TokenDataSource getTokenDataSource() {
		return sessionStore.getTokenDataSource();
	}

	/**
	 * Saves through the store only. TeldeMexApplication caches the user token separately, so it
	 * keeps the old value until setUserToken is called.
	 */
	public void setToken(String accountToken) {
		sessionStore.saveToken(accountToken);
	}
	
	/**
	 * Reads the store on every call, unlike TeldeMexApplication.getUserToken, which keeps the
	 * first non-null value it reads.
	 */
	public String getToken(){
		return sessionStore.loadToken();
	}

	/**
	 * Saves the account through the store. The token is saved separately, through setToken.
	 */
	public void setAccount(Account account) {
		sessionStore.saveAccount(account);
	}
	/*
	 * 添加绑定手机
	 */
	public SetPhoneDataSource bindPhone(String phone){
		return sessionStore.getSetPhoneDataSource(phone);
	}

	public OnlyResultDataSource updatePassword(List<NameValuePair> params){
		return sessionStore.getUpdatePasswordDataSource(params);
	}
	
	/**
	 * Takes name and password as strings. loginWithParams below takes a prepared parameter list
	 * instead.
	 */
	public LoginDataSource login(String loginName, String password) {
		return sessionStore.getLoginDataSource(loginName, password);
	}

	public LoginDataSource loginWithParams(List<NameValuePair> params) {
		return sessionStore.getLoginDataSourceByParams(params);
	}

	public RegisterDataSource register(String phone, String email,
			String password, String smscode, String agreement) {
		// Arguments keep the order of this method's parameters when they are passed to the store.
		return sessionStore.getRegisterDataSource(phone, email,
				password, smscode, agreement);
	}

	public LogoutDataSource logout() {
		return sessionStore.getLogoutDataSource();
	}

	/**
	 * Clears the stored account only; the user token cached in TeldeMexApplication is not reset
	 * here.
	 */
	public void clearSession() {
		sessionStore.clearAccount();
	}

	public AccountDataSource getAccountDataSource() {
		return sessionStore.getAccountDataSource();
	}

	/**
	 * Comes from the session store, not dealsFactory. getDeals and getDealsByCategory below take
	 * parameters and use dealsFactory.
	 */
	public DealsDataSource getDealsDataSource() {
		return sessionStore.getDealsDataSource();
	}
	/*
	 * 添加收藏
	 */
	public OnlyResultDataSource addFavorite(List<NameValuePair> params){
		return sessionStore.getAddFavoriteDataSource(params);
	}

	/**
	 * Generic account-side submission that returns only a result, like updatePassword and
	 * addFavorite.
	 */
	public OnlyResultDataSource submitAccountRequest(List<NameValuePair> params){
		return sessionStore.getSubmitResultDataSource(params);
	}

	/**
	 * 收货地址相关start
	 */
	public ConsigneesDataSource getConsignees(List<NameValuePair> params) {
		return sessionStore.getConsigneesDataSource(params);
	}

	public OperaAddressDataSource getOperaAddress(List<NameValuePair> params) {
		return sessionStore.getOperaAddressDataSource(params);
	}
	public OperaAddressDataSource deleteAddress(List<NameValuePair> params){
		return sessionStore.getDeleteAddressDataSource(params);
	}
	
	/**
	 * 收货地址相关end
	 */

	public ExpresesDataSource getExpresses(List<NameValuePair> params) {
		// Served by orderFactory, like the order and payment calls further down, even though it
		// sits next to the address calls.
		return orderFactory.getExpresesDataSource(params);
	}

	public CatalogDataSource getCatalog() {
		return catalogFactory.getCatalogDataSource();
	}

	public CityListDataSource getCityList() {
		// Sent to the common-api DataRepository with the stored context, not to a local factory.
		// getPlaces, getVersion and getCompany work the same way.
		return net.teldemex.tg.common.api.DataRepository.getInstance(context)
				.fetchCityList();
	}

	public PlaceDataSource getPlaces() {
		return net.teldemex.tg.common.api.DataRepository.getInstance(context)
				.fetchPlaces();
	}

	public DealsDataSource getDeals(List<NameValuePair> params) {
		return dealsFactory.getDeals(params);
	}
	
	public DealsDataSource getDealsByCategory(List<NameValuePair> params){
		return dealsFactory.getDealsByCategory(params);
	}

	public DealDataSource getDeal(List<NameValuePair> params) {
		return dealsFactory.getDeal(params);
	}

	/********************** 评价相关 **********************/
	public EvaluationListDataSource getEvaluations(List<NameValuePair> params) {
		// Evaluations are listed and submitted through dealsFactory, the same object that serves
		// deals.
		return dealsFactory.getEvaluations(params);
	}

	public OnlyResultDataSource submitEvaluation(List<NameValuePair> params) {
		return dealsFactory.submitEvaluation(params);
	}

	public GetVerifyPhoneCodeDataSource getVerifyPhoneCodeDataSource(String telephone) {
		// Requesting and checking SMS verification codes both go through prizeFactory, not the
		// session store.
		return prizeFactory.getVerifyPhoneCodeDataSource(telephone);
	}
	
	public CheckSmsCodeDataSource checkSmsCode(String phone, String code) {
		return prizeFactory.getCheckSmsCodeDataSource(phone, code);
	}
	/**
	 * 取单个订单
	 */
	public OrderDataSource getOrder(List<NameValuePair> params){
		// getOrder and getOrderDetail both return OrderDataSource, but each calls a different
		// orderFactory method.
		return orderFactory.getOrderDataSource(params);
	}
	public ParticipatePrizeDataSource participatePrize(String prizeId) {
		return prizeFactory.getParticipatePrizeDataSource(prizeId);
	}
	/**
	 * 群抽礼信息
	 */
	public PrizeListDataSource getPrizeList(List<NameValuePair> params){
		return prizeFactory.getPrizeListDataSource(params);
	}
	public PrizeResultDataSource getPrizeResult(List<NameValuePair> params) {
		return prizeFactory.getPrizeResultDataSource(params);
	}
	/*
	 * 购买团购
	 */
	public PutOrderDataSource putOrder(List<NameValuePair> params){
		return orderFactory.getPutOrderDataSource(params);
	}
	/*
	 * 我的额度
	 */
	public WalletDataSource getWallet(String token){
		// Takes the token as an argument instead of reading it from sessionStore, so the caller
		// decides which token is sent.
		return orderFactory.getWalletDataSource(token);
	}
	
	public KuaiBillDataSource getKuaiBill(List<NameValuePair> params){
		// KuaiBill, YeePay, Gateway and Verify each hand their parameter list to a separate
		// orderFactory method.
		return orderFactory.getKuaiBillDataSource(params);
	}
	public YeePayDataSource getYeePay(List<NameValuePair> params) {
		return orderFactory.getYeePayDataSource(params);
	}
	public GatewayDataSource getGateway(List<NameValuePair> params) {
		return orderFactory.getGatewayDataSource(params);
	}
	public VerifyDataSource getVerify(List<NameValuePair> params) {
		return orderFactory.getVerifyDataSource(params);
	}
	public OrdersDataSource getOrders(List<NameValuePair> params){
		return orderFactory.getOrdersDataSource(params);
	}
	public OrderDataSource getOrderDetail(List<NameValuePair> params){
		return orderFactory.getOrderDetailDataSource(params);
	}
	
	public VersionDataSource getVersion() {
		return net.teldemex.tg.common.api.DataRepository.getInstance(context)
				.fetchVersion();
	}

	/* 提货相关Start */

	public CouponsDataSource getCoupons(List<NameValuePair> params) {
		return couponFactory.getCoupons(params);
	}

	public CouponInfoDataSource getCouponInfo(List<NameValuePair> params) {
		return couponFactory.getCouponInfo(params);
	}

	public QrCpScanDataSource getQrCpScan(String code, String result) {
		// Takes the scanned code and a result string directly, not a parameter list like the other
		// coupon calls.
		return couponFactory.getQrCpScan(code, result);
	}

	/********************** 提货/优惠券相关结束 **********************/

	/********************** 关于团团 **********************/
	public CompanyDataSource getCompany() {
		return net.teldemex.tg.common.api.DataRepository.getInstance(context)
				.fetchCompany();
	}

	

	public OnlyResultDataSource getResult(List<NameValuePair> params) {
		// Generic result request through resultFactory, used where only a result is returned.
		return resultFactory.getResult(params);
	}
	/*
	 * 返利密友
	 */
	public DividedDataSource getDivided(List<NameValuePair> params){
		// Divided, RebateFriends and Rebates all go through rebateFactory with the caller's
		// parameter list.
		return rebateFactory.getDivided(params);
	}
	
	/*
	 * 密友相关
	 */
	public RebateFriendsDataSource getRebateFriends(List<NameValuePair> params){
		return rebateFactory.getRebateFriends(params);
	}
	public RebatesDataSource getRebates(List<NameValuePair> params){
		return rebateFactory.getRebates(params);
	}
	
}
