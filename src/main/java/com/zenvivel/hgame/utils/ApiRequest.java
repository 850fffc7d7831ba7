/*
 * Generic JSON-over-HTTP POST client. callApiWithRx wraps callApi in a deferred Observable.
 * callApi writes the Gson form of input, requires a 200 reply, and parses the body into type. The
 * Context argument is not kept.
 */
package com.zenvivel.hgame.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 以 JSON 调用服务器接口：请求体是 input 的 JSON，返回内容解析为 type
 */
public class ApiRequest<T>
{
	private static final int TIMEOUT = 15000;

	private final Gson mGson = new Gson();

	public ApiRequest(Context context)
	{
	}

	/**
	 * 订阅时才发出请求，失败以 onError 交给订阅者
	 */
	public Observable<T> callApiWithRx(final String url, final Object input, final Class<T> type)
	{
		// fromCallable runs the request on whatever scheduler the subscription uses; nothing here
		// moves it off that thread.
		return Observable.fromCallable(new Callable<T>()
		{
			@Override
			public T call() throws Exception
			{
				return callApi(url, input, type);
			}
		});
	}

	private T callApi(String url, Object input, Class<T> type) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset declared in Content-Type.
			out.write(mGson.toJson(input).getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			// Any status other than 200, including 201 or 204, becomes an IOException and reaches
			// the subscriber's onError.
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + code + " from " + url);
			}
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try
			{
				return mGson.fromJson(reader, type);
			}
			finally
			{
				reader.close();
			}
		}
		finally
		{
			// disconnect runs even when writing, the status check or parsing throws.
			connection.disconnect();
		}
	}
}
