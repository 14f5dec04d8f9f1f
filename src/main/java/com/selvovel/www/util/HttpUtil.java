/*
 * Wraps Apache HttpClient for the app's GET, form POST, multipart upload and file download calls.
 * Each method builds a new DefaultHttpClient and attaches a PersistentCookieStore created from the
 * context, so cookies are shared across requests. It executes one request and shuts the connection
 * manager down in finally, so no client outlives a call. doGet and doPost throw on a non-200
 * status, upload returns the body whatever the status, and downLoadFile reports any failure by
 * returning null after logging it.
 */
package com.selvovel.www.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selvovel.www.util.cookie.PersistentCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.http.HttpStatus;

/**
 * Http网络请求工具类
 * 
 * */
public final class HttpUtil {

	/**
	 * TIME_OUT is read only in upload; doGet and doPost use REQUEST_TIME_OUT_DATA for both the
	 * connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 10000; // 连接超时
	private static final int REQUEST_TIME_OUT_DATA = 30000; // 读取数据超时
	public static final String errMsg = "当前网络不可用";

	/**
	 * Get请求提交
	 * 
	 * @param context
	 * @param url
	 *            请求的路径
	 * @param paramMap
	 *            请求参数
	 * */
	public static String doGet(Context context, String url, Map<String, String> paramMap) throws Exception {
		// 参数拼接
		StringBuffer sb = new StringBuffer("?");
		// paramUrl stays empty when there are no parameters, so the url is requested unchanged.
		String paramUrl = "";
		if (paramMap != null && paramMap.size() > 0) {
			for (Entry<String, String> map : paramMap.entrySet()) {
				// Keys and values are URL-encoded as UTF-8; a null value makes URLEncoder.encode
				// throw, and that exception surfaces as the wrapped error below.
				sb.append(URLEncoder.encode(map.getKey(), "UTF-8") + "=" + URLEncoder.encode(map.getValue(), "UTF-8"));
				sb.append("&");
			}
			// This cuts off the trailing "&". For example, {a=1, b="x y"} builds "?a=1&b=x+y&" and
			// leaves "?a=1&b=x+y", with pair order following the map's iteration order.
			paramUrl = sb.substring(0, sb.lastIndexOf("&"));
		}
		String reuslt = "";
		// The query is appended with "?", so the url passed in must not already carry a query
		// string.
		HttpGet request = new HttpGet(url + paramUrl);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			// 如果有cookie,带入新请求当中
			CookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
			httpclient.setCookieStore(cookieStore);

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIME_OUT_DATA);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIME_OUT_DATA);
			// setParams replaces the request's parameters with this fresh set, giving 30000 ms for
			// both connecting and waiting for data.
			request.setParams(httpParameters);
			HttpResponse response = httpclient.execute(request);

			// The body is read before the status is checked, so an error response is consumed and
			// then discarded by the throw below.
			reuslt = EntityUtils.toString(response.getEntity());
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) { // 请求服务器成功
			} else {
				throw new Exception("连接服务器失败:返回码" + code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a non-200 status and I/O errors, is rethrown with the same
			// "连接超时" message; only the attached cause tells them apart.
			throw new Exception("连接超时", e);
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return reuslt;
	}

	/***
	 * Post请求提交
	 * 
	 * @param context
	 * @param url
	 *            请求路径
	 * @param paramsMap
	 *            请求参数
	 */
	public static String doPost(Context context, String url, Map<String, Object> paramsMap) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost request;

		try {
			// A null map is treated as an empty form, so the POST is still sent with no fields.
			if (paramsMap == null) {
				paramsMap = new HashMap<String, Object>();
			}

			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			request = new HttpPost(url);

			// 初始化提交参数
			Iterator<String> itt = paramsMap.keySet().iterator();
			while (itt.hasNext()) {
				String key = itt.next();
				// Pairs with a null or empty key, or a null value, are dropped, and other values
				// are converted with toString. For example, {"id":5, "name":null, "":1} posts only
				// "id=5".
				if (key == null || key.length() <= 0) {
					continue;
				}
				Object obj = paramsMap.get(key);
				if (obj != null) {
					paramsList.add(new BasicNameValuePair(key, obj.toString()));
				}
			}

			request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			request.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIME_OUT_DATA);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, REQUEST_TIME_OUT_DATA);
			request.setParams(httpParameters);

			/**
			 * 设置cookie
			 * */

			CookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
			client.setCookieStore(cookieStore);

			// 每次请求后都会把cookie存入客户端，以便下次请求自动提交
			HttpResponse response = client.execute(request);
			// Only a 200 status counts as success; any other code becomes an exception that the
			// catch below wraps again.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 请求和响应都成功了
				HttpEntity entity = response.getEntity();
				entity.getContentEncoding();
				// Without a charset in the response, EntityUtils falls back to ISO-8859-1 for
				// text, whereas upload asks for UTF-8 explicitly.
				return EntityUtils.toString(response.getEntity());
			} else {
				int code = response.getStatusLine().getStatusCode();
				throw new Exception("连接服务器失败:返回码" + code);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping keeps the original exception as the cause, including the non-200 exception
			// thrown above.
			throw new Exception(e);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();// 关闭连接
			}
		}

	}

	/**
	 * 上传文件
	 * 
	 * @param context
	 * @param url
	 *            请求地址
	 * @param files
	 *            文件路径
	 * @param paramsMap
	 *            其他参数
	 * 
	 * @throws IOException
	 * */
	public static String upload(Context context, String url, FormFile[] files, Map<String, Object> paramsMap)
			throws Exception, IOException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		// A UTF-8 charset with BROWSER_COMPATIBLE mode is used so that non-ASCII file names and
		// field names reach the server intact.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Charset.forName("UTF-8")是用于文件名称乱码的
		builder.setCharset(Charset.forName("UTF-8"));
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		// This turns off the Expect: 100-continue handshake, so the multipart body is sent without
		// waiting for the server's go-ahead.
		post.getParams().setBooleanParameter("http.protocol.expect-continue", false);

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
		String content;

		// Each text field is sent as a text/plain UTF-8 part; a null value makes toString throw
		// before any request is made.
		ContentType contentType = ContentType.create("text/plain", Charset.forName("UTF-8"));
		// 设置编码
		if (paramsMap != null) {
			for (Entry<String, Object> entry : paramsMap.entrySet()) {
				// 防止服务器乱码
				builder.addTextBody(entry.getKey(), entry.getValue().toString(), contentType);
			}
		}

		// files must not be null. Each entry becomes a binary part under its parameter name, and
		// the file's bytes are read when the request is sent.
		for (FormFile file : files) {
			builder.addBinaryBody(file.getParameterName(), new File(file.getFilePath()));
		}

		post.setEntity(builder.build());

		try {

			/**
			 * 设置cookie
			 * */
			CookieStore cookieStore = new PersistentCookieStore(context.getApplicationContext());
			httpclient.setCookieStore(cookieStore);

			// 每次请求后都会把cookie存入客户端，以便下次请求自动提交
			HttpResponse response = httpclient.execute(post);

			HttpEntity resEntity = response.getEntity();
			// The body is decoded as UTF-8 and returned without checking the status code, so
			// callers receive error pages as ordinary content.
			content = EntityUtils.toString(resEntity, "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is rethrown unchanged, unlike doGet and doPost, which wrap
			// it.
			throw e;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return content;
	}

	/**
	 * 下载文件到SD卡
	 * */
	public static File downLoadFile(Context context, String url, String paramUrl, String filename) {
		// Posts the server-side path in the form field "file" and streams the response into the
		// external storage root under filename.
		DefaultHttpClient client = new DefaultHttpClient();
		File newFile = null;
		HttpPost request = new HttpPost(url);
		FileOutputStream fos = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("file", paramUrl));
			request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			/**
			 * 设置cookie
			 * */

			CookieStore cookieStore = new PersistentCookieStore(context);
			client.setCookieStore(cookieStore);

			// 每次请求后都会把cookie存入客户端，以便下次请求自动提交
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			// A non-200 status is thrown here and caught below, so the caller only sees a null
			// return.
			if (code != HttpStatus.SC_OK) {
				throw new Exception("连接服务器失败:返回码" + code);
			}
			InputStream is = response.getEntity().getContent();
			if (is != null) {
				//创建存储路径
				newFile = new File(Environment.getExternalStorageDirectory(), filename);
				fos = new FileOutputStream(newFile);
				int c = 0;
				byte[] buffer = new byte[1024];
				// The copy uses a 1024-byte buffer and writes only the c bytes read each time,
				// stopping when read returns -1.
				while ((c = is.read(buffer)) != -1) {
					fos.write(buffer, 0, c);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("err", e.getMessage(), e);
			// A partly written file is deleted so that a failed download leaves no truncated file
			// and null is returned.
			if (newFile != null) {
				newFile.delete();
				newFile = null;
			}
		} finally {
			if (fos != null) {
				try {
					// The stream is flushed and closed in finally so the file is released on both
					// the success path and the failure path.
					fos.flush();
					fos.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// null means a failure, or a response that gave no content stream.
		return newFile;
	}

}
