/*
 * Sends blocking HTTP requests with Apache HttpClient and returns the response body as a String.
 * Each method builds its own DefaultHttpClient with 30-second connect and read timeouts, runs one
 * request, reads the entity with EntityUtils, and then shuts the connection manager down, so no
 * client or state is shared between calls. callWebService POSTs a caller-built form body. The
 * header-adding GET keeps the body only on status 200. The two NameValuePair methods append
 * encoded pairs to the url, one sending GET and one POST. Failures come back as an empty string, a
 * "-333"-prefixed error text or null, depending on the method.
 */
package com.dortaren.model;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Webservice {

	/**
	 * Encoding and IO failures only print the stack trace and return "" (or a body already read).
	 * Any other exception, such as an invalid url, returns "-333" followed by the exception text,
	 * so callers can tell the two apart by that prefix.
	 */
	public static String callWebService(String url, String data) {
		String result = "";
		System.out.println("Url " + url + " Datais " + data);
		try {
			HttpPost request = new HttpPost(url);
			// The data is sent as-is in UTF-8, so the caller must already have form-encoded it,
			// e.g. "a=1&b=2", to match the Content-Type header set next.
			StringEntity se = new StringEntity(data, "UTF-8");
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			request.setEntity(se);

			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts are in milliseconds: a stalled server fails the call after 30 s.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(request);
			HttpEntity entity = httpResponse.getEntity();

			// A response with no entity leaves result as the empty string.
			if (null != entity) {
				result = EntityUtils.toString(entity);
				System.out.println("Result After replace : " + result);
			}
			// This runs only when nothing above threw; the catch blocks do not reach it.
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			result = "-333" + e.toString();
		}
		return result;
	}

	// -----------linkedin start-----------------------

	public static String SocialRegistrationLinkedin(String url) {

		// Sends a GET to url with an extra format header asking for JSON. Any status other than
		// 200 returns "", the same as an IO failure. Unlike callWebService, the last catch also
		// prints the trace before returning "-333" plus the exception text.
		String result = "";
		System.out.println("Url " + url);
		try {

			HttpGet request = new HttpGet(url);
			request.setHeader("x-li-format", "json");
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient
					.execute(request);

			if (null != httpResponse
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			httpClient.getConnectionManager().shutdown();
			System.out.println("Result After replace : " + result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			result = "-333" + e.toString();
		}
		return result;
	}

	// --------- linked in ---------

	public static String postRequest(String url, List<NameValuePair> nameValuePairs) {

		// Builds "name=value&" for each pair, the value percent-encoded, leaving a trailing "&";
		// an empty list sends the url unchanged.
		String request = "";
		// This stays null on any exception or when the response has no entity, so callers must
		// test for null rather than for an empty string.
		String result = null;
		for (NameValuePair nData : nameValuePairs) {
				// Nothing is inserted between url and the pairs, so url must already end where a
				// query starts. For example, pairs ("q","a b") and ("n","1") give "q=a%20b&n=1&".
				request = request + nData.getName() + "=" + Uri.encode(nData.getValue()) + "&";
		}

		try {
			Log.e("TAG", "request:: " + url + request);
			// Spaces left in the url become "+".
			String temp = url.concat(request);
			Log.i("TAG", "request:: " + temp);

			String finalString = temp.replace(' ', '+');
			
			// The request is a GET, so every parameter travels in the url.
			HttpGet httppost = new HttpGet(finalString);

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();

			if (null != entity) {
				// trim drops leading and trailing whitespace, such as a final newline, from the
				// body.
				result = EntityUtils.toString(entity).trim();
			}
			httpClient.getConnectionManager().shutdown();
			Log.e("", "Responce:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	
	/**
	 * This matches postRequest step for step, except that it sends a POST. The pairs still go in
	 * the url's query string.
	 */
	public static String postRequestProfile(String url, List<NameValuePair> nameValuePairs) {

		String request = "";
		String result = null;
		for (NameValuePair nData : nameValuePairs) {
				request = request + nData.getName() + "=" + Uri.encode(nData.getValue()) + "&";
		}

		try {
			Log.e("TAG", "request:: " + url + request);
			String temp = url.concat(request);
			Log.i("TAG", "request:: " + temp);

			String finalString = temp.replace(' ', '+');
			
			// No entity is set, so the POST goes out with an empty body.
			HttpPost httppost = new HttpPost(finalString);

			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();

			if (null != entity) {
				result = EntityUtils.toString(entity).trim();
			}
			httpClient.getConnectionManager().shutdown();
			Log.e("", "Responce:" + result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
