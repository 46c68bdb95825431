/*
 * Keeps two caches keyed by a URL or path string, held through WeakReferences so that an entry
 * lapses once nothing else holds its image. getDrawable takes a bitmap from the cache or from
 * JarResLoader and wraps it in a new BitmapDrawable with an adjusted target density.
 * saveAppDrawable and getAppDrawable store and return ready-made drawables. Both maps are plain
 * HashMaps with no locking.
 */
package org.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SDKDrawableUtil
{
	private static SDKDrawableUtil instance;

	private SDKDrawableUtil()
	{
	}

	public static SDKDrawableUtil getInstance()
	{
		if (instance == null)
		{
			instance = new SDKDrawableUtil();
		}
		return instance;
	}

	private final HashMap<String, WeakReference<Drawable>> draws = new HashMap<String, WeakReference<Drawable>>();
	private final HashMap<String, WeakReference<Bitmap>> bitmaps = new HashMap<String, WeakReference<Bitmap>>();
	public void saveAppDrawable(String url, Drawable draw)
	{
		WeakReference<Drawable> ref = new WeakReference<Drawable>(draw);
		// A second save for the same url replaces the earlier entry.
		draws.put(url, ref);
	}

	public Drawable getAppDrawable(String url)
	{
		// Returns null both for a url never saved and for one whose drawable has been collected.
		if (draws.get(url) != null && draws.get(url).get() != null)
		{
			return draws.get(url).get();
		}
		return null;
	}

	public Drawable getDrawable(Context context, String url)
	{
		WeakReference<Bitmap> ref = null;
		// Only a live referent counts as a hit; a missing or cleared entry reloads from the jar. A
		// failed load stores a reference to null, so the next call tries loading again.
		if (bitmaps.get(url) != null && bitmaps.get(url).get() != null)
		{
			// 从缓存中读取
			ref = bitmaps.get(url);
		} else
		{
			// 从jar里面获取
			Bitmap bitmap = JarResLoader.getBitmap(context, url);
			ref = new WeakReference<Bitmap>(bitmap);
			bitmaps.put(url, ref);
		}
		// Copying the referent into a local strong reference before the null check means it cannot
		// be collected between the check and its use.
		Bitmap bitmap = ref.get();
		if (bitmap == null)
		{
			return null;
		}
		// Each call returns a new drawable wrapping the shared cached bitmap.
		BitmapDrawable draw = new BitmapDrawable(bitmap);
		draw.setTargetDensity(getTargetDensity(context));
		return draw;
	}

	public Bitmap getBitmap(Bitmap bitmap, float scale)
	{
		if (bitmap == null)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		// Makes a filtered copy scaled by the same factor on both axes; e.g. scale 0.5 on a
		// 200×100 bitmap gives 100×50.
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	public void fit(Context context, BitmapDrawable draw)
	{
		draw.setTargetDensity(getTargetDensity(context));
	}

	private static int getTargetDensity(Context context)
	{
		int curDensity = getCurrentDensity(context);
		// A screen at the default density of 160 dpi gets a target of 160*3/4 = 120; any other
		// density is used as it is.
		if (curDensity == DisplayMetrics.DENSITY_DEFAULT)
		{
			return (DisplayMetrics.DENSITY_MEDIUM * 3 / 4);
		} else
		{
			return curDensity;
		}
	}

	private static int getCurrentDensity(Context context)
	{
		return context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
	}
}
