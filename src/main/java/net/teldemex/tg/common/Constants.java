package net.teldemex.tg.common;

public class Constants {

	/** Site address; CompanyLoadTask sets it to "" whatever the company's default_cart. */
	public static String SITE_URL = "";
}
