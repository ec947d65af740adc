package com.solsatra.android2d.iap.utils;

/** Holds the loaded catalogue; null until the feed is read. */
public final class IapCatalogHolder {
	public ItemCatalog catalog;
}
