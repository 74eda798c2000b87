/*
 * Returns the catalog data source by asking the DataRepository singleton for this context on each
 * call; the factory keeps only the context and caches no result.
 */
package net.teldemex.tg.service.store;

import android.content.Context;

import net.teldemex.tg.common.api.DataRepository;
import net.teldemex.tg.service.datasource.CatalogDataSource;

/**
 * Categories, through the HTTP DataRepository.
 */
public class CatalogFactory {
	private Context context;

	public CatalogFactory(Context context) {
		this.context = context;
	}

	public CatalogDataSource getCatalogDataSource() {
		return DataRepository.getInstance(context).fetchCatalog();
	}
}
