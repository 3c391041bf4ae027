/*
 * Wraps the Apache HTTP client so a subclass can send one GET or POST to a configured URL and read
 * back the reply. Callers set the URL, timeouts, encodings, user agent, headers and parameters
 * first, then call requestByGet or requestByPost. execute builds a fresh client and request from
 * those fields at that moment, so later setter calls affect only the next request. A 200 or 302
 * reply is kept in httpResponse for getResponseString or getResponseContent. Most failures are
 * routed to the four abstract hooks and leave the stored reply untouched.
 */
package jp.maru.android.iconad;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class HttpRequestManager {

	protected static final String REQUEST_DEFAULT_ENCODE = "UTF-8";
	protected static final String RESPONSE_DEFAULT_ENCODE = "UTF-8";
	protected static final int REQUEST_KIND_GET = 0;
	protected static final int REQUEST_KIND_POST = 1;

	private static final String HTTP_SCHEME = "http";
	private static final int HTTP_PORT = 80;
	/**
	 * Both timeouts are in milliseconds, so 20 * 1000 is 20 seconds; the first bounds connecting,
	 * the second waiting for data.
	 */
	private static final int HTTP_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 20 * 1000;

	private String url = null;
	private int httpTimeout = HTTP_TIMEOUT;
	private int socketTimeout = SOCKET_TIMEOUT;
	private String requestEncode = REQUEST_DEFAULT_ENCODE;
	private String responseEncode = RESPONSE_DEFAULT_ENCODE;
	private String userAgent = null;
	/**
	 * Each header name maps to one value, so putting the same name twice keeps only the last
	 * value.
	 */
	private Map<String, String> customHeaderMap = new HashMap<String, String>();
	/**
	 * A list, so POST fields keep insertion order and a repeated key is sent once per add.
	 */
	private List<NameValuePair> requestPostParams = new ArrayList<NameValuePair>();
	/**
	 * A HashMap, so a repeated GET key overwrites the earlier value, and query order need not
	 * follow the order of addGetParams calls.
	 */
	private Map<String, String> requestGetParams = new HashMap<String, String>();
	private boolean redirecting = true;
	/**
	 * Set only by execute on a 200 or 302 status, and null until then.
	 */
	private HttpResponse httpResponse = null;

	protected HttpRequestManager(String url) {
		this.url = url;
	}

	protected abstract void onResponseStatusError(int statusCode,
			HttpResponse response);

	protected abstract void onConnectError(ClientProtocolException e);

	protected abstract void onIOError(IOException e);

	protected abstract void onUrlError(IllegalArgumentException e);

	public void requestByGet() {
		execute(REQUEST_KIND_GET);
	}

	public void requestByPost() {
		execute(REQUEST_KIND_POST);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHttpTimeout(int httpTimeout) {
		this.httpTimeout = httpTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setRequestEncode(String requestEncode) {
		this.requestEncode = requestEncode;
	}

	public void setResponseEncode(String responseEncode) {
		this.responseEncode = responseEncode;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setRedirecting(boolean redirecting) {
		this.redirecting = redirecting;
	}

	public void putCustomHeaderMap(String key, String value) {
		this.customHeaderMap.put(key, value);
	}

	public void addPostParams(String key, String value) {
		requestPostParams.add(new BasicNameValuePair(key, value));
	}

	public void addGetParams(String key, String value) {
		requestGetParams.put(key, value);
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	/**
	 * Reads the whole entity as text in responseEncode. Returns null when no accepted reply is
	 * stored or reading fails, since both exceptions are swallowed.
	 */
	public String getResponseString() {
		String rslt = null;
		if (httpResponse != null) {
			try {
				rslt = EntityUtils.toString(httpResponse.getEntity(),
						responseEncode);
			} catch (ParseException e) {
			} catch (IOException e) {
			}
		}
		return rslt;
	}

	/**
	 * Hands back the raw entity stream for the caller to read and close. Returns null when no
	 * accepted reply exists or the stream cannot be opened.
	 */
	public InputStream getResponseContent() {
		InputStream rslt = null;
		if (httpResponse != null) {
			try {
				rslt = httpResponse.getEntity().getContent();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		}
		return rslt;
	}

	/**
	 * Builds the query suffix from requestGetParams exactly as given, with no URL encoding. For
	 * a=1 and b=2 it yields ?a=1&b=2& in map order, trailing ampersand included, and it returns
	 * null when there are no parameters.
	 */
	protected String createGetParam() {
		StringBuilder rslt = new StringBuilder();
		if (!requestGetParams.isEmpty()) {
			rslt.append("?");
			for (Map.Entry<String, String> entry : requestGetParams.entrySet()) {
				rslt.append(entry.getKey());
				rslt.append("=");
				rslt.append(entry.getValue());
				rslt.append("&");
			}
		} else {
			return null;
		}
		return rslt.toString();
	}

	private void execute(int methodKind) {
		DefaultHttpClient client = createHttpClient();
		HttpResponse response = null;
		try {
			if (methodKind == REQUEST_KIND_GET) {
				response = client.execute(createHttpGet());
			} else if (methodKind == REQUEST_KIND_POST) {
				response = client.execute(createHttpPost());
			}
			// The status is read after either branch, and only 200 and 302 count as success, so
			// any other 2xx or 3xx code goes to onResponseStatusError.
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK
					|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				this.httpResponse = response;
			} else {
				onResponseStatusError(statusCode, response);
				// Throwing after the hook lets the catch-all below end execute silently, so the
				// status error is reported once and httpResponse is not replaced.
				throw new Exception();
			}
		} catch (ClientProtocolException e) {
			onConnectError(e);
		} catch (IllegalArgumentException e) {
			// HttpGet and HttpPost reject a malformed URL string with IllegalArgumentException,
			// which is reported here.
			onUrlError(e);
		} catch (IllegalStateException e) {
		} catch (IOException e) {
			// UnsupportedEncodingException from createHttpPost is an IOException, so an unknown
			// requestEncode also arrives here.
			onIOError(e);
		} catch (Exception e) {
		}
	}

	/**
	 * Creates a new client for each request with only the http scheme on port 80 registered. It
	 * applies the current timeouts, request charset, HTTP/1.1, redirect flag and, when set, the
	 * user agent.
	 */
	private DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme(HTTP_SCHEME, PlainSocketFactory
				.getSocketFactory(), HTTP_PORT));
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, httpTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		HttpProtocolParams.setContentCharset(params, requestEncode);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpClientParams.setRedirecting(params, redirecting);
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				schemeRegistry), params);
	}

	private HttpGet createHttpGet() throws IllegalArgumentException {
		StringBuilder sb = new StringBuilder(url);
		String params = createGetParam();
		// TextUtils.isEmpty also covers the null that createGetParam returns for no parameters,
		// which leaves the URL as set.
		if (!TextUtils.isEmpty(params)) {
			sb.append(params);
		}
		HttpGet request = new HttpGet(sb.toString());
		// addHeader does not replace existing headers, but the map already holds only one value
		// per name.
		if (!customHeaderMap.isEmpty()) {
			for (Map.Entry<String, String> entry : customHeaderMap.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		return request;
	}

	private HttpPost createHttpPost() throws UnsupportedEncodingException,
			IllegalArgumentException {
		HttpPost request = new HttpPost(url);
		if (!customHeaderMap.isEmpty()) {
			for (Map.Entry<String, String> entry : customHeaderMap.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		// Without POST parameters the request is sent with no body; otherwise the fields are
		// form-encoded in requestEncode.
		if (!requestPostParams.isEmpty()) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					requestPostParams, requestEncode);
			request.setEntity(entity);
		}
		return request;
	}

}
