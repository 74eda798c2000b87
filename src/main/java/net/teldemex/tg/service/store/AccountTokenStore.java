/*
 * Keeps the login token and the current account in local SQLite tables and forwards account
 * requests to the shared DataRepository. Each save deletes every existing row before inserting, so
 * a table holds one row after a save; loadAccount reads the first row and also puts it into
 * AccountCache. The request methods look up the repository with the stored context on every call
 * and return its data source unchanged.
 */
package net.teldemex.tg.service.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.common.util.AccountCache;
import net.teldemex.tg.service.datasource.AccountDataSource;
import net.teldemex.tg.service.datasource.ConsigneesDataSource;
import net.teldemex.tg.service.datasource.DealsDataSource;
import net.teldemex.tg.service.datasource.LoginDataSource;
import net.teldemex.tg.service.datasource.LogoutDataSource;
import net.teldemex.tg.service.datasource.OnlyResultDataSource;
import net.teldemex.tg.service.datasource.OperaAddressDataSource;
import net.teldemex.tg.service.datasource.RegisterDataSource;
import net.teldemex.tg.service.datasource.SetPhoneDataSource;
import net.teldemex.tg.service.datasource.TokenDataSource;
import net.teldemex.tg.service.model.Account;

import org.apache.http.NameValuePair;

public class AccountTokenStore  extends BaseStore {

	/**
	 * getInstance creates this once and keeps the context from that first call, ignoring the
	 * context passed later; the public constructor can still create separate instances.
	 */
	private static AccountTokenStore instance;
	/**
	 * Kept so the request methods can look up DataRepository.
	 */
	public Context context;
	
	public AccountTokenStore(Context context) {
		super(context);
		this.context=context;
	}
	public static AccountTokenStore getInstance(Context context){
		if(instance==null){
			instance= new AccountTokenStore(context);
		}
		return instance;
	}
	public void close(){
		if(this.dbHelper!=null){
			this.dbHelper.close();
		}
	}
	
	public void saveToken(String token){
		SQLiteDatabase sqLiteDatabase=this.dbHelper.getWritableDatabase();
		// Deleting every row first means the table holds only the newest token after the insert.
		sqLiteDatabase.execSQL("DELETE  FROM tg_token");
		Object[] bindArgs = new Object[]{token};
		sqLiteDatabase.execSQL("INSERT INTO tg_token(token) VALUES(?)", bindArgs);
	}
	// returns the token of the last stored row
	public String loadToken() {
		String ret=null;
		SQLiteDatabase sqLiteDatabase=this.dbHelper.getWritableDatabase();
		Cursor cursor=sqLiteDatabase.query("tg_token",new String[]{"token"},null,null,null,null,null);
		// Each row overwrites ret, so the last row wins, and an empty table returns null.
		while(cursor.moveToNext()){
			ret=cursor.getString(cursor.getColumnIndex("token"));
		}
		cursor.close();
		return ret;
	}
	public void saveAccount(Account account){
		SQLiteDatabase sqLiteDatabase=this.dbHelper.getWritableDatabase();
		// Clearing first leaves this new row as the only account row.
		sqLiteDatabase.delete("tg_account", null,null);
		// Only these eleven fields are stored; counters such as favorites, coupons and cart_count
		// are not persisted, so loadAccount returns them at their Account defaults.
		Object[] bindArgs = new Object[]{account.id,account.name, account.email,account.phone,account.lotteryphone,account.qq,account.money,account.role_id,account.role_type,account.level, account.scores};
		sqLiteDatabase.execSQL("INSERT INTO tg_account(uid,name,email,phone,lotteryphone,qq,money,role_id,role_type,level,scores) VALUES(?,?,?,?,?,?,?,?,?,?,?)",bindArgs);
	}
	public Account loadAccount(){
		Account account=null;
		SQLiteDatabase sqLiteDatabase=this.dbHelper.getWritableDatabase();
		// Only the first row is read. With no rows the method returns null and AccountCache is not
		// touched, so an account cached earlier stays there.
		Cursor c=sqLiteDatabase.rawQuery("SELECT * FROM tg_account",null);
		if(c!=null){
			if(c.moveToFirst()){
				account=new Account();
				account.id=c.getString(c.getColumnIndex("uid"));
				account.name=c.getString(c.getColumnIndex("name"));
				account.email=c.getString(c.getColumnIndex("email"));
				account.phone=c.getString(c.getColumnIndex("phone"));
				account.lotteryphone=c.getString(c.getColumnIndex("lotteryphone"));
				account.qq=c.getString(c.getColumnIndex("qq"));
				account.money=c.getString(c.getColumnIndex("money"));
				account.role_id=c.getString(c.getColumnIndex("role_id"));
				account.role_type=c.getString(c.getColumnIndex("role_type"));
				// level is the only column read as an int; scores and money come back as strings.
				account.level=c.getInt(c.getColumnIndex("level"));
				account.scores=c.getString(c.getColumnIndex("scores"));
				AccountCache.setAccount(account);
			}
		}
		c.close();
		return account;
	}

	/**
	 * Removes only the account row; the token in tg_token is kept.
	 */
	public void clearAccount(){
		SQLiteDatabase sqLiteDatabase=this.dbHelper.getWritableDatabase();
		sqLiteDatabase.delete("tg_account", null, null);
	}

    public TokenDataSource getTokenDataSource() {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchToken();
    }
    public LoginDataSource getLoginDataSource(String username, String password) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.loginWithPassword(username,password);
    }
    /**
     * Same result type as getLoginDataSource, but the caller builds the form parameters itself.
     */
    public LoginDataSource getLoginDataSourceByParams(List<NameValuePair> params) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.loginWithForm(params);
    }
	/**
	 * The five registration values are forwarded in this order to register.
	 */
	public RegisterDataSource getRegisterDataSource(String phone, String email, String password, String smscode, String agreement) {
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.register(phone, email,password,smscode,agreement);
    }
    
    /**
     * Only contacts the server; the stored token and account rows are not removed here, which
     * needs saveToken or clearAccount.
     */
    public LogoutDataSource getLogoutDataSource(){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.logout();
    }
    public AccountDataSource getAccountDataSource(){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchAccount();
    }
    
    /**
     * Forwards the phone to setPhone; the stored account row is not updated here.
     */
    public SetPhoneDataSource getSetPhoneDataSource(String phone){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.setPhone(phone);
    }
	public DealsDataSource getDealsDataSource(){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchFeaturedDeals();
    }

    /**
     * Sends the caller's parameter list to submitForm and returns an OnlyResultDataSource, the
     * same type used for adding favorites and updating the password.
     */
    public OnlyResultDataSource getSubmitResultDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.submitForm(params);
    }
    public OnlyResultDataSource getAddFavoriteDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.addFavorite(params);
    }
    /**
     * Delegates to updatePassword with the given params.
     */
    public OnlyResultDataSource getUpdatePasswordDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.updatePassword(params);
    }
    /**
     * The address methods below forward caller-built parameter lists; saving and deleting both
     * return an OperaAddressDataSource.
     */
    public ConsigneesDataSource getConsigneesDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.fetchConsignees(params);
    }
    public OperaAddressDataSource getOperaAddressDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.saveAddress(params);
    }
    /**
     * Returns the same type as getOperaAddressDataSource, but through deleteAddress instead of
     * saveAddress.
     */
    public OperaAddressDataSource getDeleteAddressDataSource(List<NameValuePair> params){
        DataRepository dataRepository= DataRepository.getInstance(this.context);
        return dataRepository.deleteAddress(params);
    }
}
