package net.teldemex.tg.common;

public class Constants {

	/** Site address; CompanyLoadTask sets it from the company's default_cart. */
	public static String SITE_URL = "";
}
