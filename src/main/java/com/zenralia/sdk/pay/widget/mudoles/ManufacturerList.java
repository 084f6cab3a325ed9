/*
 * Parses the JSON catalog that ZenraliaSDK.GetManufacturerList returns for a language into nested
 * lists, keeping only each glass's Key.
 */
package com.zenralia.sdk.pay.widget.mudoles;

import com.cyveto.zenralia.ZenraliaSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The glasses catalog of the VR runtime: manufacturers, their products and each product's glasses.
 */
public class ManufacturerList {
	public List<Manufacturer> mManufacturerList = new ArrayList<Manufacturer>();

	/**
	 * Only the product list is kept from each manufacturer entry; no other field of that entry is
	 * read.
	 */
	public static class Manufacturer {
		public List<Product> mProductList = new ArrayList<Product>();
	}

	public static class Product {
		public List<Glass> mGlassList = new ArrayList<Glass>();
	}

	public static class Glass {
		public String mKey;
	}

	/**
	 * Each level must have its array (ManufacturerList, ProductList, GlassList) and each glass
	 * must have a Key string; otherwise JSONException is thrown and no list is returned. The order
	 * follows the JSON arrays, and an empty array gives an empty list at that level.
	 */
	public static ManufacturerList getInstance(String lang) throws JSONException {
		ManufacturerList list = new ManufacturerList();
		JSONArray manufacturers = new JSONObject(ZenraliaSDK.GetManufacturerList(lang)).getJSONArray("ManufacturerList");
		for (int i = 0; i < manufacturers.length(); i++) {
			Manufacturer manufacturer = new Manufacturer();
			JSONArray products = manufacturers.getJSONObject(i).getJSONArray("ProductList");
			for (int j = 0; j < products.length(); j++) {
				Product product = new Product();
				JSONArray glasses = products.getJSONObject(j).getJSONArray("GlassList");
				for (int k = 0; k < glasses.length(); k++) {
					Glass glass = new Glass();
					glass.mKey = glasses.getJSONObject(k).getString("Key");
					product.mGlassList.add(glass);
				}
				manufacturer.mProductList.add(product);
			}
			list.mManufacturerList.add(manufacturer);
		}
		return list;
	}
}
