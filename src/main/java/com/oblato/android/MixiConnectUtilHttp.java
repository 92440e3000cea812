/*
 * Makes simple HTTP GET, POST, multipart POST and DELETE calls through Apache HttpClient, from a
 * single shared instance. Each call builds a new DefaultHttpClient and a URL from host and path,
 * with the port choosing only the scheme. setHeader then applies caller headers plus any stored
 * cookie, and returnResponse turns a 200 or 201 response into a map or throws. Cookies live in the
 * singleton's cookieMap: calling setNewCookie(true) before a request captures that response's
 * cookies for its host, and setNewCookie(false) afterwards makes later requests to that host send
 * them.
 */
package com.oblato.android;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Use: Provides easy access to general http connection services.
 * <p>
 */
public final class MixiConnectUtilHttp {
	private static final int REQ_GET = 1;
	private static final int REQ_POST = 2;
	private static final int REQ_DELETE = 3;

	private Map<String, String> cookieMap;
	private boolean newCookieFlg = false;

	private static final MixiConnectUtilHttp instance = new MixiConnectUtilHttp();

	private MixiConnectUtilHttp() {
	}

	public static MixiConnectUtilHttp getInstance() {
		return MixiConnectUtilHttp.instance;
	}

	/**
	 * Passing true replaces the map with an empty one, discarding cookies stored for every host;
	 * passing false keeps the map. While the flag is true, no stored cookie is sent.
	 */
	public void setNewCookie(boolean flg) {//Get and Store New Cookie From Response
		if (flg) {
			cookieMap = new HashMap<String, String>();
		}
		this.newCookieFlg = flg;
	}

	public void resetCookie(String host) {
		if ((cookieMap != null) && cookieMap.containsKey(host)) {
			cookieMap.remove(host);
		}
	}

	public void resetAllCookie() {
		// After this, no cookie is sent until setNewCookie(true) creates a new map.
		if (cookieMap != null) { cookieMap.clear(); }
		cookieMap = null;
	}

	private String getUrlProtocol(int port) {
		String protocol = "http://";
		if (port == 443) {
			protocol = "https://";
		}
		return protocol;
	}

	private Map<String, String> returnResponse(DefaultHttpClient http, HttpResponse res,
			boolean doGetHeader, String host) throws Exception {
		if (newCookieFlg) {

			// Each request uses a new client, so this store holds only the cookies set while
			// executing this one request.
			List<Cookie> cookies = http.getCookieStore()
					.getCookies();

			StringBuilder cookieBld = new StringBuilder();
			for (Cookie cookie : cookies) {
				// Only cookies whose domain equals host exactly are kept. Two matches produce
				// "a=1; b=2; ", trimmed below to "a=1; b=2".
				if (host.equals(cookie.getDomain())) {
					resetCookie(host);
					cookieBld.append(cookie.getName() + "=" + cookie.getValue() + "; ");
				}
			}
			String cookieStr = cookieBld.toString();
			if (!cookieStr.equals("")) {// remove semicolon
				cookieStr = cookieStr.substring(0, cookieStr.length() - 2);
			}
			// Stored even when nothing matched, so the host's entry then becomes an empty string.
			cookieMap.put(host, cookieStr);
		}

		// The status is checked after cookie capture, so cookies are stored even when the request
		// then throws.
		int status = res.getStatusLine().getStatusCode();
		if ((status == HttpStatus.SC_OK) || (status == HttpStatus.SC_CREATED)) {
			Map<String, String> resMap = new HashMap<String, String>();

			if (doGetHeader) {
				Header hdrs[] = res.getAllHeaders();
				for (Header hdr : hdrs) {
					// A repeated header name keeps only its last value. The "body" entry is
					// written afterwards, so it overwrites any header with that name.
					resMap.put(hdr.getName(), hdr.getValue());
				}
			}
			// UTF-8 is used only when the entity declares no charset of its own.
			resMap.put("body", EntityUtils.toString(res.getEntity(), HTTP.UTF_8));
			return resMap;
		} else {
			throw new Exception(res.getStatusLine().toString());
		}
	}

	/**
	 * Only the request object matching reqType is touched; the other two may be null.
	 */
	private void setHeader(int reqType, HttpGet get, HttpPost post, HttpDelete delete,
			String host, Map<String, String> options) throws Exception {
		if ((options != null) && (options.size() > 0)) {
			Iterator<String> option = options.keySet().iterator();
			while (option.hasNext()) {
				Object obj = option.next();
				if (reqType == REQ_GET) {
					get.setHeader(obj.toString(), options.get(obj));
				} else if (reqType == REQ_POST) {
					post.setHeader(obj.toString(), options.get(obj));
				} else if (reqType == REQ_DELETE) {
					delete.setHeader(obj.toString(), options.get(obj));
				}
			}
		}
		// setHeader replaces any earlier header of the same name, so the stored cookie overrides a
		// "Cookie" entry in options.
		if (!newCookieFlg && (cookieMap != null) && (cookieMap.get(host) != null)) {
			if (reqType == REQ_GET) {
				get.setHeader("Cookie", cookieMap.get(host));
			} else if (reqType == REQ_POST) {
				post.setHeader("Cookie", cookieMap.get(host));
			} else if (reqType == REQ_DELETE) {
				delete.setHeader("Cookie", cookieMap.get(host));
			}
		}
	}

	public Map<String, String> doGet(String host, int port, String path,
			boolean doGetHeader, Map<String, String> options) throws Exception {
		DefaultHttpClient http = new DefaultHttpClient();
		String urlProtocol = getUrlProtocol(port);
		HttpGet get = new HttpGet(urlProtocol + host + path);

		setHeader(REQ_GET, get, null, null, host, options);

		HttpResponse res = http.execute(get);
		return returnResponse(http, res, doGetHeader, host);
	}

	public Map<String, String> doPost(String host, int port, String path,
			Map<String, String> postParams, boolean doGetHeader, Map<String, String> options)
			throws Exception {
		DefaultHttpClient http = new DefaultHttpClient();
		String urlProtocol = getUrlProtocol(port);
		HttpPost post = new HttpPost(urlProtocol + host + path);

		setHeader(REQ_POST, null, post, null, host, options);

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// With null or empty postParams, the request is sent with no body.
		if ((postParams != null) && (postParams.size() > 0)) {
			// A "Request-Body" entry is sent as the raw UTF-8 body, and every other parameter is
			// ignored; without it, all pairs are form-encoded.
			if (postParams.get("Request-Body") != null) {// over ride  data
				HttpEntity entity = new StringEntity(postParams.get("Request-Body"),
						HTTP.UTF_8);
				post.setEntity(entity);
			} else {
				Iterator<String> it = postParams.keySet().iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					params.add(new BasicNameValuePair(obj.toString(), postParams
							.get(obj)));
				}
				UrlEncodedFormEntity encParams = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				post.setEntity(encParams);
			}
		}
		HttpResponse res = http.execute(post);
		return returnResponse(http, res, doGetHeader, host);
	}

	public Map<String, String> doPostWithBinary(
			String host, int port, String path, Map<String, String> postParams,
			boolean doGetHeader, Map<String, String> options)
			throws Exception {

		DefaultHttpClient http = new DefaultHttpClient();
		String urlProtocol = getUrlProtocol(port);
		HttpPost post = new HttpPost(urlProtocol + host + path);
		setHeader(REQ_POST, null, post, null, host, options);

		MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		if ((postParams != null) && (postParams.size() > 0)) {
			boolean isDirectPost = false;
			String postedPlainData = null;

			Iterator<String> it = postParams.keySet().iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				// The "photo" value is taken as a local file path and uploaded as
				// application/octet-stream; every other entry becomes a UTF-8 text part.
				if (obj.toString().equals("photo")) {
					File file = new File(postParams.get(obj));
					params.addPart(obj.toString(), new FileBody(file,
							"application/octet-stream"));
				} else {
					postedPlainData = postParams.get(obj);
					params.addPart(obj.toString(), new StringBody(
							postedPlainData, Charset.forName(HTTP.UTF_8)));
				}
			}
			if (!isDirectPost) {
				post.setEntity(params);
			}
		}
		HttpResponse res = http.execute(post);
		return returnResponse(http, res, doGetHeader, host);
	}

	public Map<String, String> doDelete(String host, int port, String path,
			boolean doGetHeader, Map<String, String> options) throws Exception {
		DefaultHttpClient http = new DefaultHttpClient();
		String urlProtocol = getUrlProtocol(port);
		// The DELETE carries no body; only headers and the stored cookie are sent.
		HttpDelete del = new HttpDelete(urlProtocol + host + path);

		setHeader(REQ_DELETE, null, null, del, host, options);

		HttpResponse res = http.execute(del);
		return returnResponse(http, res, doGetHeader, host);
	}
}
