/*
 * Shared singleton that sends GET and POST requests with Apache HttpClient, building each URL from
 * a scheme chosen by port, a host and a path. Each call creates a new client, applies caller
 * headers and any stored cookie string, then parseResponse turns a 200 or 201 response into a map
 * holding "body" and optionally the headers, and throws the status line for any other code. The
 * useCookies flag and the per-domain cookie map are instance state shared by every caller of
 * getInstance.
 */
package com.f.mixiauth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpRequester {
	
	private static final HttpRequester instance = new HttpRequester();
	private boolean useCookies = false;
	/**
	 * Maps a domain to a "name=value; name=value" string; only setUseCookies(true) creates it, so
	 * it stays null until then.
	 */
	private Map<String, String> cookies;
	
	private HttpRequester() {
		// Singleton
	}
	
	public static HttpRequester getInstance() {
		return instance;
	}
	
	private String schemeFor(int port) {
		String scheme = port == 443 ? "https://" : "http://";
		
		return scheme;
	}
	
	/**
	 * Lombok's SneakyThrows lets the status Exception escape without a throws clause, so callers
	 * receive an undeclared checked exception.
	 */
	@SneakyThrows
	private Map<String, String> parseResponse(DefaultHttpClient httpClient, HttpResponse response, boolean includeHeader, String domain) {
		Map<String, String> result;
		
		// With cookies on, the client's cookies for exactly this domain are joined and stored
		// under the domain after the request.
		if (useCookies) {
			List<Cookie> cs = httpClient.getCookieStore().getCookies();
			StringBuilder sb = new StringBuilder();
			
			for (Cookie c : cs) {
				if (domain.equals(c.getDomain())) {
					removeCookie(domain);
					sb.append(c.getName()).append("=").append(c.getValue()).append("; ");
				}
			}
			
			String tmpCookieString = sb.toString();
			// Drops the trailing "; ": cookies a=1 and b=2 give "a=1; b=2"; with no match the
			// empty string is stored.
			String cookieString = tmpCookieString.equals("") ? tmpCookieString : tmpCookieString.substring(0, tmpCookieString.length() - 2);
			cookies.put(domain, cookieString);
		}
		
		int statusCode = response.getStatusLine().getStatusCode();
		
		if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_CREATED) {
			result = new HashMap<String, String>();
			
			if (includeHeader) {
				Header[] headers = response.getAllHeaders();
				
				for (Header h : headers) {
					// A repeated header name keeps only its last value.
					result.put(h.getName(), h.getValue());
				}
			}
			
			// Put after the headers, so "body" always holds the entity decoded as UTF-8.
			result.put("body", EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
		} else {
			throw new Exception(response.getStatusLine().toString());
		}
		
		return result;
	}
	
	/**
	 * The mode selects which request receives the headers: 1 the GET, 2 the POST, 3 the DELETE;
	 * callers pass null for the other two.
	 */
	private void applyHeaders(int mode, HttpGet get, HttpPost post, HttpDelete delete, String domain, Map<String, String> headers) {
		if (headers != null && headers.size() > 0) {
			for (Object key : headers.keySet()) {
				if (mode == 1) {
					get.setHeader(key.toString(), headers.get(key));
				} else if (mode == 2) {
					post.setHeader(key.toString(), headers.get(key));
				} else if (mode == 3) {
					delete.setHeader(key.toString(), headers.get(key));
				}
			}
		}
		
		// The Cookie header is set only when useCookies is false and the map exists and holds a
		// string for this domain.
		if (!useCookies && cookies != null) {
			if (cookies.get(domain) != null) {
				if (mode == 1) {
					get.setHeader("Cookie", cookies.get(domain));
				} else if (mode == 2) {
					post.setHeader("Cookie", cookies.get(domain));
				} else if (mode == 3) {
					delete.setHeader("Cookie", cookies.get(domain));
				}
			}
		}
	}
	
	@SneakyThrows
	public Map<String, String> post(String domain, int port, String path, Map<String, String> params, boolean includeHeader, Map<String, String> headers) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String scheme = schemeFor(port);
		HttpResponse response;
		HttpPost httpPost = new HttpPost(scheme + domain + path);
		applyHeaders(2, null, httpPost, null, domain, headers);
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		
		if (params != null && params.size() > 0) {
			// A "Request-Body" entry is sent verbatim as a UTF-8 body and every other entry is
			// ignored; otherwise all entries go out form-encoded, and null or empty params send no
			// body.
			String requestBody = params.get("Request-Body");
			
			if (requestBody != null) {
				StringEntity entity = new StringEntity(params.get("Request-Body"), HTTP.UTF_8);
				httpPost.setEntity(entity);
			} else {
				for (Object key : params.keySet()) {
					pairs.add(new BasicNameValuePair(key.toString(), params.get(key)));
				}
				
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				httpPost.setEntity(entity);
			}
		}
		
		// Network failures from execute and rejected statuses from parseResponse both propagate to
		// the caller.
		response = httpClient.execute(httpPost);
		Map<String, String> result = parseResponse(httpClient, response, includeHeader, domain);
		
		return result;
	}
	
	@SneakyThrows
	public Map<String, String> get(String domain, int port, String path, boolean includeHeader, Map<String, String> headers) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String scheme = schemeFor(port);
		HttpResponse response;
		HttpGet httpGet = new HttpGet(scheme + domain + path);
		applyHeaders(1, httpGet, null, null, domain, headers);
		response = httpClient.execute(httpGet);
		Map<String, String> result = parseResponse(httpClient, response, includeHeader, domain);
		
		return result;
	}
	
	/**
	 * Expects the map to exist, which it does only after setUseCookies(true).
	 */
	public void removeCookie(String domain) {
		if (cookies.containsKey(domain)) {
			cookies.remove(domain);
		}
	}
	
	/**
	 * Turning cookies on replaces the map with an empty one; turning them off keeps whatever was
	 * stored.
	 */
	public void setUseCookies(boolean useCookies) {
		if (useCookies) {
			cookies = new HashMap<String, String>();
		}
		
		this.useCookies = useCookies;
	}
}
