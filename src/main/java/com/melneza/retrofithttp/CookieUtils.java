package com.melneza.retrofithttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie store shared by network requests (kept in memory per domain).
 */
public class CookieUtils {
    private static CookieJar cookieJar;

    /**
     * Creates the shared cookie store; repeated calls keep the existing cookies.
     */
    public static synchronized void init() {
        if (cookieJar != null) {
            return;
        }
        cookieJar = new CookieJar() {
            // Keyed by host only. Path, domain and expiry are not consulted, so every stored
            // cookie of a host goes with every request to that host.
            private final Map<String, List<Cookie>> store = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                List<Cookie> list = store.get(url.host());
                if (list == null) {
                    list = new ArrayList<>();
                    store.put(url.host(), list);
                }
                for (Cookie cookie : cookies) {
                    // Walks backwards so a removal does not skip the next entry. A new cookie
                    // replaces every same-named one of the host.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).name().equals(cookie.name())) {
                            list.remove(i);
                        }
                    }
                    list.add(cookie);
                }
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = store.get(url.host());
                // Returns a copy, so callers cannot change the store and later saves do not
                // disturb a list already handed out.
                return list == null ? new ArrayList<Cookie>() : new ArrayList<>(list);
            }
        };
    }

    /**
     * Creates the store on first use, so the client gets cookies even if init was never called.
     */
    static synchronized CookieJar getCookieJar() {
        init();
        return cookieJar;
    }
}
