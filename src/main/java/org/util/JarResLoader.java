/*
 * Loads image resources from the class path, through this class's loader, as Bitmaps or as
 * BitmapDrawables with a set target density. getBitmapDrawable builds on getBitmap, which builds
 * on getInputStream, and each step catches and prints exceptions and returns null.
 */
package org.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class JarResLoader
{
	public static final Bitmap getBitmap(Context context,String resName)
	{
		try
		{
			InputStream is = getInputStream(context, resName);
			// The stream is closed only after decoding has finished.
			Bitmap bmp = BitmapFactory.decodeStream(is);
			if(is!=null){
				is.close();
			}
			return bmp;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static final BitmapDrawable getBitmapDrawable(Context context,String resName)
	{
		try
		{
			Bitmap bmp = getBitmap(context, resName);
			BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
			// The target density comes from DisplayUtil's metrics for the given context.
			bmpDraw.setTargetDensity(DisplayUtil.getDisplayMetrics(context));
			return bmpDraw;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static final InputStream getInputStream(Context context,String resName)
	{
		try
		{
			// resName is a class-path resource path; the context plays no part in the lookup.
			return JarResLoader.class.getClassLoader().getResourceAsStream(resName);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
