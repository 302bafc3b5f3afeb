package com.ralviria.tytv.util;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtil {

	// 异常标志
	public static final int ERROR_FLAG = 1;
	
	// 成功标志
	public static final int SUCCESS_FLAG = 0;
	// 服务器地址
	public static final String webServiceUrl = System.getProperty("tytv.server", "http://203.0.113.10:9000") + "/cxf/MobileService";

	// WEBSERVICE命名空间
	public static final String nameSpace = "http://ws.example/ns1MobileServices/";

	/**
	 * Static and mutable; it is read as each envelope is built, so a change affects only later
	 * calls.
	 */
	public static boolean isDotNet = true;

	private static int threadSize = 5;
	/**
	 * Shared by all calls, so at most five requests run at once and the rest queue.
	 */
	private static ExecutorService threadPool = Executors
			.newFixedThreadPool(threadSize);

	/**
	 * Sends a SOAP 1.1 request on a pooled thread and reports the result through a Handler. The
	 * no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, and the callbacks run there. The handler turns the cleaned XML into a
	 * map via XmlUtils.Dom2Map, then through Gson into a JSONObject for onSuccess; any failure
	 * goes to onError.
	 */
	public static void callWebService(final String methodName, final SimpleArrayMap<String, Object> mapParams,
			final Response responseCallBack) {
		// 创建HttpTransportSE对象

		final HttpTransportSE transport = new HttpTransportSE(webServiceUrl, 30000);
		// 设置是否显示日志
		transport.debug = true;
		// 创建WebService调用对象
		SoapObject request = new SoapObject(nameSpace, methodName);

		// A null map sends the request with no parameters.
		if (mapParams != null) {
			// 向请求对象中添加参数
			for (int i = 0; i < mapParams.size(); i++) {
				String key = mapParams.keyAt(i);
				Object value = mapParams.get(key);
				request.addProperty(key, value);
			}
		}
		// 创建SoapSerializationEnvelope对象，同时指定soap版本号

		final SoapSerializationEnvelope envlope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envlope.dotNet = isDotNet;
		// DotNET 开发的才设置为true,Java 开发的话不用写
		envlope.bodyOut = request;
		envlope.setOutputSoapObject(request);

		final Handler responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 carries the flag; a success message with a null obj, meaning the envelope
				// had no response, falls to the error branch.
				if (msg.arg1 == SUCCESS_FLAG && msg.obj != null) {
					try {
						final Map<String, Object> map = XmlUtils.Dom2Map(msg.obj
								.toString());
						Gson gson = new Gson();
						JSONObject result = new JSONObject(gson.toJson(map));
						responseCallBack.onSuccess(result);

					} catch (Exception e) {
						e.printStackTrace();
						responseCallBack.onError(e);
					}
				} else {
					// A call that succeeded with no response in its envelope is an error too.
					responseCallBack.onError(msg.obj != null ? (Exception) msg.obj : new IOException("No response"));
				}
			}
		};

		// Rebuilds the pool if it was shut down elsewhere, so later calls still run.
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(threadSize);
		}
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				String result = null;
				// This is a process-wide JVM setting, not just for this request.
				try {
					// 关闭HTTP长连接
					System.setProperty("http.keepAlive", "false");

					// The first attempt sends no SOAPAction; only an IOException leads to the
					// retry below.
					transport.call(null, envlope);
					if (envlope.getResponse() != null) {
						result = transport.responseDump;
						// Single quotes become double quotes and newlines, CRs and tabs are
						// stripped, so "<a x='1'>\n" becomes "<a x=\"1\">".
						result = result.replaceAll("'", "\"")
								.replaceAll("\n", "").replaceAll("\r", "")
								.replaceAll("\t", "");
					}
				} catch (IOException e) {
					e.printStackTrace();
					// 带SOAPAction重试一次
					try {
						// The retry reuses the same envelope and sends namespace plus method name
						// as the SOAPAction.
						transport.call(nameSpace + methodName, envlope);
						if (envlope.getResponse() != null) {
							result = transport.responseDump;
							result = result.replaceAll("'", "\"")
									.replaceAll("\n", "")
									.replaceAll("\r", "").replaceAll("\t", "");
						}
					} catch (Exception e1) {
						// Any exception from the retry, including a parser error, is posted with
						// ERROR_FLAG as arg1 and the exception as obj.
						responseHandler.sendMessage(responseHandler.obtainMessage(0, ERROR_FLAG, 0, e1));
						return;
					}

				} catch (XmlPullParserException e) {
					responseHandler.sendMessage(responseHandler.obtainMessage(0, ERROR_FLAG, 0, e));
					return;
				}
				// result stays null when there was no response, which the handler reports as "No
				// response".
				responseHandler.sendMessage(responseHandler.obtainMessage(0, SUCCESS_FLAG, 0, result));
			}
		});
	}

	public interface Response {
		public void onSuccess(JSONObject responseJsonObject);

		public void onError(Exception e);
	}
}
