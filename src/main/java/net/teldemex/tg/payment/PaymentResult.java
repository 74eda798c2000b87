/*
 * Splits the payment reply on semicolons, keeps the resultStatus and memo values, and maps the
 * status to a message. Both fields start as "", so a null or unparsable reply gives the generic
 * failure text.
 */
package net.teldemex.tg.payment;

/**
 * Alipay's answer to a payment, "resultStatus={9000};memo={...};result={...}": the status code and
 * a message for the user.
 */
public class PaymentResult {

	private String resultStatus = "";
	private String memo = "";

	public PaymentResult(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			int open = part.indexOf("={");
			// Parts without "={" or a closing "}" are skipped.
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open).trim();
			// open + 2 skips "={" and length - 1 drops "}": "memo={ok}" has open 4 and gives
			// substring(6, 8), "ok".
			String value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultMessage() {
		if (resultStatus.equals("9000")) {
			return "支付成功";
		} else if (resultStatus.equals("8000")) {
			return "支付结果确认中";
		} else if (resultStatus.equals("6001")) {
			return "支付已取消";
		} else if (resultStatus.equals("6002")) {
			return "网络连接出错";
		} else if (memo.length() > 0) {
			return memo;
		}
		return "支付失败";
	}
}
