package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 
 * Utility class that loads and provides access to the country flag images
 * 
 */
public class CountryFlagLoader {

	/**
	 * Keyed by the code from extractCountryCode, as written in the archive entry name.
	 */
	Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	Context context;

	/**
	 * 
	 * Constructor that accepts the context parameter used to access the Android
	 * assets
	 * 
	 * @param context
	 */
	public CountryFlagLoader(final Context context) {
		this.context = context;
		loadFlags();
	}

	/**
	 * 
	 * Private method that loads the flags zip file
	 */
	private void loadFlags() {
		// Any failure becomes a RuntimeException, so the constructor fails rather than leaving a
		// partial map.
		try {
			final ZipInputStream stream = new ZipInputStream(
					context.getAssets().open("flags.zip"));
			ZipEntry entry;
			while ((entry = stream.getNextEntry()) != null) {
				if (entry.getName().endsWith(".png")) {
					// decodeStream reads the current entry; non-.png entries are skipped.
					bitmaps.put(extractCountryCode(entry.getName()),
							BitmapFactory.decodeStream(stream));
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to load CountryFlagImages", e);
		}
	}

	/**
	 * 
	 * Extract the country code from the file name
	 * 
	 * @param name
	 * @return
	 */
	public String extractCountryCode(final String name) {
		// Drops the first 6 characters and ".png"; "flags/us.png" gives "us". A name without
		// ".png" throws.
		return name.substring(6, name.indexOf(".png"));
	}

	/**
	 * 
	 * Fetch the flag from the map
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getFlag(final String key) {
		// The key is lowercased, so only lowercase codes in entry names can be found; unknown
		// codes return null.
		return bitmaps.get(key.toLowerCase());
	}
}
