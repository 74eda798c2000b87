package net.teldemex.tg.service.datasource;

import java.util.HashMap;

/**
 * Only code and errcode are read from this reply.
 */
public class YeePayDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;

	@Override
	protected void parseMap(HashMap<String, Object> map) {
	}
}
