/*
 * Collects stateless helpers used across the screens. They cover toasts, including the one for a
 * failed data source, and text formatting of money, phone numbers, names, codes, dates and
 * distances. Other helpers highlight part of a TextView, check connectivity, start the app's
 * screens with their extras and request codes, ask before exiting, and turn JSON text into nested
 * HashMap and ArrayList values. No method keeps state between calls, so they can be used in any
 * order.
 */
package net.teldemex.tg.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.www91woju.www.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import net.teldemex.tg.LoginActivity;
import net.teldemex.tg.MainActivity;
import net.teldemex.tg.MyAccountActivity;
import net.teldemex.tg.PasswordModifyActivity;
import net.teldemex.tg.PrizeListActivity;
import net.teldemex.tg.RegisterActivity;
import net.teldemex.tg.citylist.CityListActivity;
import net.teldemex.tg.common.error.ErrorMessages;
import net.teldemex.tg.function.adress.AddConsigneeActivity;
import net.teldemex.tg.function.adress.ConsigneeList;
import net.teldemex.tg.function.coupon.MyCouponListActivity;
import net.teldemex.tg.function.deal.DealDetailActivity;
import net.teldemex.tg.function.deal.FavoritesActivity;
import net.teldemex.tg.function.qrcode.QrScanActivity;
import net.teldemex.tg.service.datasource.BaseDataSource;
import net.teldemex.tg.service.model.Consignee;
import net.teldemex.tg.service.model.Deal;
import net.teldemex.tg.telbind.OrderPhoneBindActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommonUtils {

    // -- toasts --

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    /** The toast for a failed request: the network message, else the text of its errcode. */
    public static void showError(Context context, BaseDataSource result) {
        // Checks code before errcode. A result whose code is "server.netover" always gets the
        // network message, whatever its errcode.
        if (result.code.equals("server.netover")) {
            showToast(context, R.string.error_netover, Toast.LENGTH_SHORT);
        } else {
            // Any other failure shows the text ErrorMessages gives for errcode, built fresh on
            // each call.
            showToast(context, new ErrorMessages().lookup(result.errcode), Toast.LENGTH_SHORT);
        }
    }

    // -- formats --

    /** Money or score text: at most two decimals, trailing zeros dropped; null or not a number gives "0". */
    public static String formatNumber(String number) {
        try {
            // Rounds half-up to two places and then drops trailing zeros: "12.345" gives "12.35"
            // and "10.00" gives "10". toPlainString keeps the result out of exponent form.
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            // Catches the NullPointerException from a null input and the NumberFormatException
            // from text such as "abc". Both give "0".
            return "0";
        }
    }

    /** Hides the middle of a phone number: 138****5678. */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Numbers shorter than seven characters come back unchanged.
        if (phone.length() < 7) {
            return phone;
        }
        // For 13812345678 this keeps "138" and "5678" and puts four stars between them, however
        // long the middle part is.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Keeps the first and last character of a name and stars the rest. */
    public static String formatUserName(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        if (name.length() <= 2) {
            // One- and two-character names both become the first character plus one star: "Li"
            // gives "L*". A two-character name loses its last character.
            return name.charAt(0) + "*";
        }
        StringBuilder masked = new StringBuilder().append(name.charAt(0));
        // Adds one star for each character between the first and the last: "abcd" gives "a**d",
        // with length minus 2 stars.
        for (int i = 2; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.append(name.charAt(name.length() - 1)).toString();
    }

    /** Coupon numbers and passwords in blocks of four. */
    public static String formatCode(String code) {
        if (code == null) {
            return "";
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < code.length(); i += 4) {
            if (i > 0) {
                grouped.append(' ');
            }
            // The last block may be shorter than four: "1234567890" gives "1234 5678 90". An empty
            // code gives "".
            grouped.append(code, i, Math.min(i + 4, code.length()));
        }
        return grouped.toString();
    }

    public static String formatDate(long millis) {
        // Creates a new formatter on each call, because SimpleDateFormat is not thread-safe and
        // must not be shared. The output uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** Metres to "850m" or "1.2km". */
    public static String formatDistance(String metres) {
        try {
            double distance = Double.parseDouble(metres);
            if (distance < 1000) {
                // Below 1000 the metres are truncated, not rounded: 850.7 gives "850m".
                return (long) distance + "m";
            }
            // Locale.US keeps the decimal point a dot: 1234 gives "1.2km". Null or non-numeric
            // text falls into the catch and gives "".
            return String.format(Locale.US, "%.1fkm", distance / 1000);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Shows full with part (the amount inside it) in the highlight colour. */
    public static void setHighlightText(Context context, TextView textView, String full, String part) {
        SpannableString text = new SpannableString(full);
        // Only the first occurrence of part is coloured. A null part, or one not found in full,
        // shows the text with no highlight.
        int start = part == null ? -1 : full.indexOf(part);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_text)),
                    start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Handles a missing ConnectivityManager. Having no active network at all also counts as
        // unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // -- navigation --

    public static void launch(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }

    /** The tab host of the top screens. */
    public static void launchMain(Activity activity) {
        launch(activity, MainActivity.class);
    }

    /** First run: the city choice, which then opens the main screen. */
    public static void launchWelcome(Activity activity) {
        launch(activity, CityListActivity.class);
    }

    public static void startLogin(Activity activity) {
        // The result comes back to the caller's onActivityResult with request code 0. The account
        // and phone-binding screens use the same code.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), 0);
    }

    public static void openSignup(Activity activity) {
        launch(activity, RegisterActivity.class);
    }

    public static void openFavorites(Activity activity) {
        launch(activity, FavoritesActivity.class);
    }

    public static void openAccount(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MyAccountActivity.class), 0);
    }

    public static void openLottery(Activity activity) {
        launch(activity, PrizeListActivity.class);
    }

    public static void openCoupons(Activity activity) {
        launch(activity, MyCouponListActivity.class);
    }

    public static void openQrScanner(Activity activity) {
        launch(activity, QrScanActivity.class);
    }

    public static void openPhoneBinding(Activity activity) {
        activity.startActivityForResult(new Intent(activity, OrderPhoneBindActivity.class), 0);
    }

    public static void openPasswordModify(Activity activity) {
        launch(activity, PasswordModifyActivity.class);
    }

    /** Address form: type 2 = add or copy, 3 = edit; the result comes back with the same code. */
    public static void startAddressActivity(Activity activity, Consignee consignee, int type) {
        Intent intent = new Intent(activity, AddConsigneeActivity.class);
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", consignee);
        intent.putExtra("net.teldemex.tg.intent.extra.TYPE", type);
        // The type doubles as the request code, so the caller's onActivityResult sees 2 or 3 and
        // knows whether it was an add or an edit.
        activity.startActivityForResult(intent, type);
    }

    /** Address list: type 1 = manage, 0 = pick one. */
    public static void openConsigneeManager(Activity activity, Consignee consignee, int type) {
        Intent intent = new Intent(activity, ConsigneeList.class);
        intent.putExtra("net.teldemex.tg.intent.extra.EXTRA_CONSIGNEE", consignee);
        intent.putExtra("net.teldemex.tg.intent.extra.TYPE", type);
        // As with the address form, the type is also the request code, so the pick result arrives
        // with 0 and the manage result with 1.
        activity.startActivityForResult(intent, type);
    }

    public static void openDeal(Context context, Deal deal, String dealId) {
        Intent intent = new Intent(context, DealDetailActivity.class);
        // Only dealId is passed to the detail screen. The deal argument is not put into the
        // intent.
        intent.putExtra("net.teldemex.tg.intent.extra.DEALID", dealId);
        start(context, intent);
    }

    /** Back to the main screen (deals tab), closing the screens above it. */
    public static void backToDeals(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // If a MainActivity is already in the back stack, the screens above it are closed and that
        // instance gets the intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Asks before leaving the app; yes closes the screen (and its tab host). */
    public static void confirmExit(final Activity activity) {
        // A screen embedded in a tab host has a parent, and the dialog is built on the parent's
        // window so it can be shown.
        new AlertDialog.Builder(activity.getParent() != null ? activity.getParent() : activity)
                .setMessage(R.string.confirm_exit)
                .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes only the activity that was passed in. With a tab host, that
                        // child's finish is what the existing note says closes the host too.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.confirm_cancel, null)
                .show();
    }

    // JSON text to plain Java values: object -> HashMap, array -> ArrayList; null when the text is not a JSON object
    public static HashMap<String, Object> jsonToMap(String json) {
        try {
            // nextValue reads the first value only. A top-level array, string or number, or text
            // that fails to parse, gives null.
            Object value = new JSONTokener(json).nextValue();
            return value instanceof JSONObject ? toMap((JSONObject) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keeps every key, including ones whose value converts to null. HashMap does not keep
            // the key order of the JSON.
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            // Converts recursively: {"a":[1,{"b":null}]} becomes a map with a → [1, {b → null}].
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null arrives as the JSONObject.NULL marker and is turned into a real Java null.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, booleans and numbers are returned as the JSON parser produced them.
        return value;
    }
}
