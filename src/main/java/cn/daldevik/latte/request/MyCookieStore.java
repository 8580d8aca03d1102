/*
 * Static holder for one app-wide HttpClient CookieStore, null until some code assigns it.
 */
package cn.daldevik.latte.request;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
	public static CookieStore cookieStore = null;
}
