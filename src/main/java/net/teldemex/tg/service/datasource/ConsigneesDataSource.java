/*
 * The reply's list elements go through OrderDataSource.map2Consignee, so addresses are decoded the
 * same way as in order replies.
 */
package net.teldemex.tg.service.datasource;

import java.util.ArrayList;
import java.util.HashMap;

import net.teldemex.tg.service.model.Consignees;

/**
 * The user's addresses, from data.list; consignees is never null.
 */
public class ConsigneesDataSource extends BaseDataSource {
	private static final long serialVersionUID = 1L;
	public Consignees consignees;

	public ConsigneesDataSource() {
		// Created here so that the list is empty rather than null when data or data.list is
		// absent.
		consignees = new Consignees();
	}

	@Override
	protected void parseMap(HashMap<String, Object> map) {
		if (map.get("data") instanceof HashMap && ((HashMap<?, ?>) map.get("data")).get("list") instanceof ArrayList) {
			ArrayList<?> list = (ArrayList<?>) ((HashMap<?, ?>) map.get("data")).get("list");
			for (int i = 0; i < list.size(); i++) {
				// Each element must be a map; the unchecked cast lets a non-map through until
				// map2Consignee uses it.
				consignees.listConsignee.add(OrderDataSource.map2Consignee((HashMap<String, Object>) list.get(i)));
			}
		}
	}
}
