/*
 * Wraps SOAP calls to the shop web service and image downloads. getJsonRequest stores the method,
 * parameters and context in fields, resets the retry count and, when a network is present, starts
 * Request. Request runs CallWebService in the background. Back on the main thread it caches
 * selected replies in private files through filesHelp, updates the cart count and broadcasts the
 * JSON under the result permission. On a network failure, CallWebService re-enters Request using
 * the stored fields. The two getImg methods download images on plain threads.
 */
package com.example.utilview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.utils.ShoppingCartUtils;
import com.example.ypk.OrderConfirmActivity;
import com.example.ypk.ProductListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络服务类
 * 
 */
public class WebServiceHelp {
	/**
	 * SOAP namespace sent with every request that CallWebService builds.
	 */
	String Namespace = "ypk";
	filesHelp fileHelp = new filesHelp();

	Context context;
	String Method;
	Map<String, String> map;
	/**
	 * Attempt counter for the current request; getJsonRequest resets it to 1 and CallWebService
	 * raises it on each network failure.
	 */
	int count;

	/**
	 * Method, map and context are kept in fields because onPostExecute and the retry path in
	 * CallWebService read them later instead of their own arguments. Without a network only a
	 * toast is shown and nothing is broadcast.
	 */
	public void getJsonRequest(String Method, Map map, Context context) {
		this.context = context;
		this.Method = Method;
		this.map = map;
		count = 1;
		if (CheckNetWork.checkNetWork(context)) {
			Request(Method, map);
		} else {
			Toast.makeText(context, "网络不给力！", Toast.LENGTH_SHORT).show();
		}
	}

	// 获取图片
	public void getImg(final Context context, final int position,
			final String url, final Bitmap[] bitMapArr, final String fromWhere) {
		// Downloads on a plain thread and stores the decoded bitmap in bitMapArr[position]. The
		// static showImg of the screen named by fromWhere is then told the slot is ready; any
		// other fromWhere only fills the slot. An IOException leaves the slot unchanged.
		new Thread() {
			public void run() {
				try {
					URL imgUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imgUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bitMapArr[position] = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					if ("ProductList".equals(fromWhere)) {
						try {
							ProductListActivity.showImg(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("OrderConfirm".equals(fromWhere)) {
						try {
							OrderConfirmActivity.showImg(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					System.out.println("线程位置" + position);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					Thread.currentThread().interrupt();
					System.out.println("线程结束，关闭线程");
				}
			}
		}.start();
	}

	// 在子线程下载一行的图片：行仍显示这张图(tag)时贴上，并在主线程缓存到 filePath，getView 读不到写了一半的文件
	public void getImg(final Context context, final ImageView iv, final String url,
			final String fileName, final String filePath) {
		// The tag marks which file this ImageView currently expects. If the view is reused for
		// another row before the download ends, the tag changes and this bitmap is not applied.
		iv.setTag(fileName);
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					iv.post(new Runnable() {
						public void run() {
							if (fileName.equals(iv.getTag())) {
								iv.setImageBitmap(bitmap);
							}
							try {
								// The existence check uses filePath + fileName, and an existing
								// file is left as it is, so a cached image is written at most
								// once.
								if (!fileHelp.fileIsExists(filePath + fileName)) {
									fileHelp.saveImgFile(context, bitmap, fileName, filePath);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Stream and connection are released in finally, even when connect or decode
					// throws.
					try {
						if (is != null) is.close();
					} catch (IOException e) {
					}
					if (conn != null) conn.disconnect();
				}
			}
		}.start();
	}

	@SuppressWarnings("unchecked")
	public void Request(Object... params) {
		// Runs the SOAP call off the main thread. onPostExecute then runs on the main thread,
		// where the file writes, the cart update and the broadcast happen.
		new AsyncTask<Object, Object, String>() {
			@Override
			protected String doInBackground(Object... params) {
				// Two params mean a method name plus a property map; one means a call without
				// properties. Any other count returns null, so nothing is broadcast.
				if (params != null && params.length == 2) {
					return CallWebService((String) params[0],
							(Map<String, String>) params[1]);
				} else if (params != null && params.length == 1) {
					return CallWebService((String) params[0], null);
				}
				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				// A null result, from any failure in CallWebService, ends here silently; retries
				// and the failure broadcast are handled there.
				if (result != null) {
					Intent intent = new Intent();
					intent.setAction(UrlHelp.ACTION_NAME);
					intent.putExtra("JsonResultInfo", result);
					// MethodName comes from the field, that is the last method passed to
					// getJsonRequest on this instance, not from this task's params.
					intent.putExtra("MethodName", Method);
					// For these method names the raw JSON is also cached in the app's private
					// files, overwriting the previous copy. If a write fails, saveTextInfo throws
					// and the broadcast below is not sent.
					if (Method.equals("BrandList")) {
						fileHelp.saveTextInfo("BrandList.txt", result, context);
					}
					if (Method.equals("GetRegion")) {
						fileHelp.saveTextInfo("Region.txt", result, context);
					}
					if (Method.equals("GetCategoryList")) {
						fileHelp.saveTextInfo("CategoryList.txt", result,
								context);
					}
					if (Method.equals("GetFittingBrand")) {
						fileHelp.saveTextInfo("FittingBrand.txt", result,
								context);
					}
					if (Method.equals("qq")) {
						fileHelp.saveTextInfo("qq.txt", result, context);
					}
					if (Method.equals("GetNewVersion")) {
						fileHelp.saveTextInfo("GetNewVersion.txt", result,
								context);
					}
					if (Method.equals("GetPhone")) {
						fileHelp.saveTextInfo("phone.txt", result, context);
					}
					// The reply must be a JSON object with an integer Count; for example,
					// {"Count":3} stores 3 as the cart count and marks the icon visible. Malformed
					// JSON is only logged, and the broadcast still goes out.
					if (Method.equals("GetShoppingCart")) {
						try {
							ShoppingCartUtils scu = new ShoppingCartUtils();
							JSONObject jo = new JSONObject(result);
							int Count = jo.getInt("Count");
							scu.SetShoppingCartLoginInApp(context, Count);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					System.out.println(Method);
					// Only receivers holding RESULT_PERMISSION get the result.
					context.sendBroadcast(intent, UrlHelp.RESULT_PERMISSION);

				}
			}
		}.execute(params);

	}

	/**
	 * Returns the service's reply as a string, or null on HTTP, parse or SOAP fault errors.
	 * Properties are added in the map's iteration order.
	 */
	public String CallWebService(String MethodName, Map<String, String> Params) {
		SoapObject request = new SoapObject(Namespace, MethodName);
		if (Params != null) {
			Iterator<Map.Entry<String, String>> iter = Params.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// dotNet makes ksoap2 encode the request in the style an ASP.NET service expects.
		envelope.dotNet = true;

		HttpTransportSE se = new HttpTransportSE(UrlHelp.WEB_SERVICE_URL);
		try {
			// A null SOAP action is passed, so the method is identified only by the body element
			// in Namespace.
			se.call(null, envelope);

		} catch (HttpResponseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {

			System.out.println("dddd" + count);
			// Each network failure while count is below 10 starts a fresh Request with the stored
			// Method and map. count goes 1→2 … 9→10, so nine retries follow the first attempt, and
			// the tenth failure broadcasts "Result" instead. Every failed attempt still returns
			// null, which onPostExecute ignores.
			if (count < 10) {
				this.Request(Method, map);
				count++;
			} else {
				Intent intent = new Intent();
				intent.setAction("Result");
				intent.putExtra("Result", "网络不给力！");
				context.sendBroadcast(intent, UrlHelp.RESULT_PERMISSION);
				return null;
			}
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		try {
			// The reply must be a single primitive value; its string form is what receivers get as
			// JSON.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			if (result != null) {
				Log.d("----收到的回复----", result.toString());
				return result.toString();
			}
		} catch (SoapFault e) {
			Log.e("----发生错误---", e.getMessage());
			e.printStackTrace();
		}

		return null;
	}
}
