/*
 * Turns a vCard's avatar into a small JSON object and back, and caches that JSON in one file per
 * contact in the app's image media directory. saveVCard serializes with vCardToJson and writes the
 * file. loadVCard reads it back through vCardFromJson, and loadAvatar decodes the cached bytes
 * into a Bitmap. Only the avatar and its MIME type survive the round trip.
 */
package com.belrorix.voxox.protocols.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.utils.MediaStorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.jid.util.JidUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

public class VCardHelper {

	private static String TAG = "VCardHelper";

	private static String AVATAR_MIME_KEY = "avatarMimeType";
	private static String AVATAR_KEY = "avatar";
	
	/**
	 * Returns null for a null vCard and "{}" for one without an avatar; putOpt skips a null MIME
	 * type, so only the Base64 avatar is stored.
	 */
	public static String vCardToJson(VCard vCard) {
		if (vCard == null) {
			return null;
		}
		JSONObject o = new JSONObject();
		try {
			byte[] raw = vCard.getAvatar();
			if (raw != null)
			{
				o.putOpt(AVATAR_MIME_KEY, vCard.getAvatarMimeType());
				o.putOpt(AVATAR_KEY, StringUtils.encodeBase64(raw));
			}
		} catch (JSONException e) {
			Log.d(TAG, "toString(): Unable to encode vCard to string: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return o.toString();
	}
	
	/**
	 * Always returns a VCard, which is empty when the input is null, is not valid JSON, or has no
	 * avatar.
	 */
	public static VCard vCardFromJson(String encoded) {
		VCard v = new VCard();
		if (encoded != null) 
		{
			try {
				JSONObject o = new JSONObject(encoded);
				byte[] raw = null;
				String b64Data = o.optString(AVATAR_KEY);
				// optString gives "" for a missing key, and any value of zero or one character
				// counts as no avatar.
				if (b64Data.length() > 1)
				{
					raw = StringUtils.decodeBase64(b64Data);
					String mimeType = o.optString(AVATAR_MIME_KEY);
					// With no stored MIME type, the avatar is set through the single-argument
					// form.
					if (mimeType.length() > 1)
					{
						v.setAvatar(raw, mimeType);
					} else {
						v.setAvatar(raw);
					}
				}
			} catch (JSONException e) {
				Log.d(TAG, "fromString(): Unable to decode vCard from string: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		return v;
	}
	
	private static File getCacheFile(Context context, String jid) 
	{
		// Returns null when the media directory is unavailable, which makes loading and saving do
		// nothing.
		File dir = MediaStorageUtils.getMediaDir(context, RichMessageData.RichMessageType.IMAGE);
		if (dir != null)
		{
			String filename = JidUtils.getNode(jid) + "_" + JidUtils.getDomain(jid);
			return new File(dir, filename + ".vcard.json");
		}
		return null;
	}
	
	public static VCard loadVCard(Context context, String jid)
	{
		VCard v = null;
		File f = getCacheFile(context, jid);
		// A missing or unreadable file, or any read error, yields null rather than an empty vCard.
		if (f != null && f.exists() && f.canRead())
		{
			try {
				InputStreamReader in = new InputStreamReader(new FileInputStream(f));
				BufferedReader reader = new BufferedReader(in);
				StringBuilder asb = new StringBuilder();
				String aLine;
				// Line breaks are dropped while joining, which does not affect the JSON that
				// vCardToJson writes.
				while ((aLine = reader.readLine()) != null) {
					asb.append(aLine);
				}
				reader.close();
				v = vCardFromJson(asb.toString());
			} catch (Exception e) {
			}
		}
		return v;
	}
	
	public static void saveVCard(Context context, VCard v, String jid)
	{
		File f = getCacheFile(context, jid);
		if (f != null)
		{
			// The old cache is removed first, so a failed write leaves no cache file for this JID.
			if (f.exists()) {
				f.delete();
			}
			try {
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(f));
				// A null vCard gives null JSON, so the write throws and the exception is only
				// printed.
				String json = vCardToJson(v);
				out.write(json);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when there is no cached vCard, no avatar, or bytes BitmapFactory cannot decode.
	 */
	public static Bitmap loadAvatar(Context context, String jid)
	{
		Bitmap b = null;
		VCard vcard = loadVCard(context, jid);
		if (vcard != null) {
			byte[] avatarData = vcard.getAvatar();
			if (avatarData != null)
			{
				b = BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);
			}
		}
		return b;
	}
}
