package net.teldemex.tg.common.util;

import android.content.Context;

import java.util.ArrayList;

import net.teldemex.tg.TeldeMexApplication;
import net.teldemex.tg.common.config.AppConfig;
import net.teldemex.tg.service.model.Catagory;
import net.teldemex.tg.service.model.City;
import net.teldemex.tg.service.model.Company;
import net.teldemex.tg.service.model.SortKey;

/**
 * Static helpers that turn a parsed JSON value into a typed value (the default when it is null or
 * does not convert), and a per-application part that hands loaded data to TeldeMexApplication.
 */
public class SessionInfo {

	private static SessionInfo instance;
	private Context context;

	private SessionInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SessionInfo getInstance(Context context) {
		// The instance is rebuilt on first use, or when the caller's application context differs
		// from the cached one, so the returned instance holds the caller's current application
		// context.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SessionInfo(context);
		}
		return instance;
	}

	/**
	 * Every save method depends on this cast, so it only works when the application context is a
	 * TeldeMexApplication.
	 */
	private TeldeMexApplication app() {
		return (TeldeMexApplication) context;
	}

	public void saveCategories(ArrayList<Catagory> categories) {
		app().setCategories(categories);
	}

	public void saveSortKeys(ArrayList<SortKey> sortKeys) {
		app().setSortKeys(sortKeys);
	}

	public void saveCity(City city) {
		app().setCity(city);
	}

	public void saveCompany(Company company) {
		app().setCompany(company);
		// Besides storing the company, sets the global cart flag string: "1" when default_cart is
		// true, otherwise "0".
		AppConfig.cartFlag = company.default_cart ? "1" : "0";
	}

	// the token is the user token the application hands out
	public void saveToken(String token) {
		app().setUserToken(token);
	}

	public static String valueOrDefault(Object value, String defaultValue) {
		return value == null ? defaultValue : String.valueOf(value);
	}

	public static Integer valueOrDefault(Object value, Integer defaultValue) {
		Double number = toDouble(value);
		// Fractions are truncated toward zero, so "3.9" gives 3 and -2.5 gives -2; values beyond
		// int range clamp to Integer.MAX_VALUE or MIN_VALUE by Java's double-to-int rule.
		return number == null ? defaultValue : Integer.valueOf(number.intValue());
	}

	public static int valueOrDefault(Object value, int defaultValue) {
		Double number = toDouble(value);
		return number == null ? defaultValue : number.intValue();
	}

	public static long valueOrDefault(Object value, long defaultValue) {
		// Non-Double numbers are read directly so large longs keep every digit; going through
		// double would round anything above 2^53.
		if (value instanceof Number && !(value instanceof Double)) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
				// a decimal string is read below
			}
		}
		Double number = toDouble(value);
		return number == null ? defaultValue : number.longValue();
	}

	public static double valueOrDefault(Object value, double defaultValue) {
		Double number = toDouble(value);
		return number == null ? defaultValue : number.doubleValue();
	}

	public static float valueOrDefault(Object value, float defaultValue) {
		Double number = toDouble(value);
		return number == null ? defaultValue : number.floatValue();
	}

	public static boolean valueOrDefault(Object value, boolean defaultValue) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Any nonzero number is true, such as 2 or 0.5; 0 and 0.0 are false.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// After trimming, only "true" or "false" in any case and "1" or "0" are recognised;
			// other strings such as "yes" or "" return the default.
			if (text.equalsIgnoreCase("true") || text.equals("1")) {
				return true;
			}
			if (text.equalsIgnoreCase("false") || text.equals("0")) {
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * Numbers widen to double, and strings are trimmed and parsed, so " 4.5 " gives 4.5.
	 * Unparsable strings and other types give null, which every caller turns into its default.
	 */
	private static Double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			try {
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
}
