/*
 * Keeps an in-memory BasicCookieStore mirrored in CookiePrefsFile preferences, with one JSON
 * string per cookie keyed by name@domain. The constructor rebuilds cookies from every stored
 * entry, then drops the expired ones. addCookie writes or removes an entry, while clearExpired and
 * clear remove entries together with the in-memory cookies. Methods are synchronized so the two
 * copies change together.
 */
package com.selvovel.www.util.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 保存在SharedPreferences中的cookie,每个新的HttpClient都能带上会话
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";

	private final SharedPreferences prefs;
	private final BasicCookieStore store = new BasicCookieStore();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				// Each stored value must be such a JSON string; an entry that fails to parse is
				// skipped but left in place.
				JSONObject json = new JSONObject((String) entry.getValue());
				BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.getString("value"));
				cookie.setDomain(json.optString("domain", null));
				cookie.setPath(json.optString("path", null));
				if (json.has("expiry")) {
					cookie.setExpiryDate(new Date(json.getLong("expiry")));
				}
				store.addCookie(cookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		store.addCookie(cookie);
		// Name plus domain is the key, so two cookies that differ only in path share one stored
		// entry, and the later one wins.
		String key = cookie.getName() + "@" + cookie.getDomain();
		// An already-expired cookie deletes its saved entry, and BasicCookieStore drops it from
		// memory as well.
		if (cookie.isExpired(new Date())) {
			prefs.edit().remove(key).commit();
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			if (cookie.getExpiryDate() != null) {
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
			prefs.edit().putString(key, json.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		for (Cookie cookie : store.getCookies()) {
			if (cookie.isExpired(date)) {
				prefs.edit().remove(cookie.getName() + "@" + cookie.getDomain()).commit();
				cleared = true;
			}
		}
		// Entries are removed from prefs first, because store.clearExpired discards the cookies
		// whose keys they need.
		return store.clearExpired(date) || cleared;
	}

	@Override
	public synchronized void clear() {
		store.clear();
		prefs.edit().clear().commit();
	}
}
