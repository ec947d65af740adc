package com.solsatra.android2d.iap.utils;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android2d.iap.carrier.CarrierConfig;
import com.solsatra.android2d.iap.carrier.ProfileManager;
import com.solsatra.android2d.iap.carrier.TncText;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The catalogue of the feed: its packs by type (lower case), in feed order, and the catalogue's
 * texts and settings.
 */
public final class ItemCatalog {
	/** Type to a table of position to pack. */
	public final Hashtable<String, Hashtable<Integer, ProductItem>> itemsByType = new Hashtable<>();
	/** "<type>_<position>" to the pack's id. */
	public final Map<String, Integer> itemIds = new HashMap<>();
	public final String validationUrl;
	public final String productId;
	public final String storeTitle;
	public final String storeSubtitle;
	public final int billingType;
	private final JSONObject texts;

	public ItemCatalog(JSONObject feed) throws Exception {
		validationUrl = feed.optString("validation_url", null);
		productId = feed.optString("product_id", null);
		storeTitle = feed.optString("store_title", null);
		storeSubtitle = feed.optString("store_subtitle", null);
		billingType = feed.optInt("billing_type");
		texts = feed.optJSONObject("texts") == null ? new JSONObject() : feed.getJSONObject("texts");
		JSONArray items = feed.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String type = item.getString("type").toLowerCase();
			if (!itemsByType.containsKey(type)) {
				itemsByType.put(type, new Hashtable<Integer, ProductItem>());
			}
			Hashtable<Integer, ProductItem> packs = itemsByType.get(type);
			itemIds.put(type + "_" + packs.size(), item.getInt("id"));
			packs.put(packs.size(), new ProductItem(item));
		}
	}

	/** The packs of a type in feed order; empty for an unknown type. */
	public Vector<ProductItem> getItems(String type) {
		Vector<ProductItem> list = new Vector<>();
		Hashtable<Integer, ProductItem> packs = itemsByType.get(type);
		for (int i = 0; packs != null && i < packs.size(); i++) {
			list.add(packs.get(i));
		}
		return list;
	}

	/** A text of the catalogue; "legal" is the chosen carrier's terms where it has them. */
	public String getText(String key) {
		if (key.equals("legal") && CarrierConfig.isActive()) {
			String terms = TncText.getTncText(ProfileManager.getPrimaryProfile());
			if (terms != null) {
				return terms;
			}
		}
		return texts.optString(key, null);
	}

	private int getId(int key, int position) {
		Integer id = itemIds.get(IapUtils.getConfigString(key).toLowerCase() + "_" + position);
		return id == null ? -1 : id;
	}

	public int getCashId(int position) {
		return getId(R.string.k_ItemCash, position);
	}

	public int getCoinId(int position) {
		return getId(R.string.k_ItemCoin, position);
	}

	public boolean hasType(String type) {
		return itemsByType.containsKey(type.toLowerCase());
	}
}
