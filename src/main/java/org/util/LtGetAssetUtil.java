/*
 * Helpers behind one shared instance: reading a text asset, checking connectivity, and showing a
 * warning alert or toast on an Activity's UI thread. readFromAssets opens the named asset and
 * passes the stream to readTextFromStream. The two display methods cast their Context to Activity,
 * so they need an Activity.
 */
package org.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Unsynchronized singleton; each alert's button dismisses its own dialog.
 */
public class LtGetAssetUtil {

	private static LtGetAssetUtil instance ;

	private LtGetAssetUtil(){}

	public static LtGetAssetUtil getInstance() {
		if (instance == null) {
			instance = new LtGetAssetUtil();
		}
		return instance;
	}

	/**
	 * 获取asset资源,返回asset资源文件下txt文件里的内容
	 * 
	 * @param context
	 * @param fileName
	 *            txt文件名
	 * @return
	 */
	public String readFromAssets(Context context, String fileName) {
		String result = null;
		try (InputStream is = context.getAssets().open(fileName)) {
			result = readTextFromStream(is);
		} catch (Exception e) {
			// Missing asset or read failure returns null rather than throwing; the stream is
			// closed either way.
			return null;
		}
		return result;
	}

	// 读取输入流中的全部文本（不保留换行）
	private String readTextFromStream(InputStream is) throws Exception {
		// Decodes as UTF-8. readLine strips line terminators and lines are joined with nothing
		// between them, so "a\nb" reads as "ab".
		InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * 判断是否有网络链接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean IsHaveInternets(Context context) {
		boolean flag = false;
		try {
			// True only when an active network exists and reports itself connected; a missing
			// network or any exception, such as a null service, leaves false.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mActiveNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if ( mActiveNetworkInfo != null) {
				flag = mActiveNetworkInfo.isConnected();
			} else {
				flag = false;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 弹框
	 * @param context
	 * @param errorMsg
	 */
	public void showAlertDialog(final Context context, final String errorMsg) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						context);
				builder.setTitle("警告");
				builder.setMessage(errorMsg);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Closes this button's own dialog.
						arg0.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * 土丝
	 * @param context
	 * @param errorMsg
	 */
	public void showToast(final Context context, final String errorMsg) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread, so callers on any thread can use it.
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
