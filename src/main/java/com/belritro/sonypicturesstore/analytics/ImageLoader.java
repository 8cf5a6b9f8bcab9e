package com.belritro.sonypicturesstore.analytics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Helper class that helps load images into image views */
public class ImageLoader
{
	/** Describes a download request for a bitmap */
	private static class ImageRequest
	{
		Integer tag;
		String url;
		int width;
		int height;
		
		WeakReference<ImageView> viewRef;
	}
	
	/** Asynchronous bitmap task that downloads an image from a URL then displays it in an image view (asynchronously) */
	private static class BitmapTask extends AsyncTask
	{
		ImageRequest request;

		public BitmapTask(ImageRequest request)
		{
			super();

			this.request = request;
		}

		/**
		 * Lookup order is memory cache, disk file, then network; later results are stored in the
		 * earlier caches. setCacheDir must run first, otherwise the lookup throws and null is
		 * returned.
		 */
		protected Bitmap decodeBitmap(Object... params)
		{
			Bitmap bitmap = null;
			if(request.url == null)
				return bitmap;
			
			try
			{
				// download from a URL and create a bitmap
				URL aURL = new URL(request.url);
				
				// cache lookup
				if(request.url != null)
					bitmap = bitmapCache.get(request.url);
				
				// try from disk
				try
				{
					if(bitmap == null  && request.url != null)
					{
						File file = cacheFile(request.url);
						if(file != null && file.exists())
						{
							FileInputStream is = new FileInputStream(file);
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
							
							if(request.url != null)
								bitmapCache.put(request.url, bitmap);
						}
					}
				}
				catch(Exception e){}
				
				if(bitmap == null)
				{
					HttpURLConnection con = (HttpURLConnection) aURL.openConnection();
					// 15 seconds each for connecting and for reading.
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.setDoInput(true);
					con.connect();

					InputStream is = con.getInputStream();
					
					bitmap = BitmapFactory.decodeStream(is);
					
					// save on cache
					if(request.url != null)
						bitmapCache.put(request.url, bitmap);
		
					// save to disk
					if(bitmap != null)
					{
						try
						{
							File file = cacheFile(request.url);
							// An existing file is kept, never overwritten.
							if(file != null && file.exists() == false)
							{
								file.createNewFile();
				
								FileOutputStream fos = new FileOutputStream(file);
								// PNG is lossless, so the quality value 100 is ignored.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.close();
							}
						}
						catch(Exception e){}
					}
				}
				
				// scale to change size?
				if(request.height != -1)
				{
					final int width = bitmap.getWidth();
					final int height = bitmap.getHeight();

					final float scaleWidth = (float) request.width / width;
					final float scaleHeight = (float) request.height / height;
					
					int newHeight = request.height;
					int newWidth = request.width;
					
					// Fits inside width x height keeping aspect ratio: 400x200 into 100x100 gives
					// scales 0.25 and 0.5, so the result is 100x50.
					if(scaleWidth < scaleHeight)
					{
						newHeight = (int)(height * scaleWidth);
					}
					else
					{
						newWidth = (int)(width * scaleHeight);
					}

					bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		protected void showBitmap(Bitmap bitmap)
		{
			ImageView v = request.viewRef.get();
			if(v != null && bitmap != null)
			{
				// A view whose tag changed since the request keeps its image; tag -1 skips this
				// check.
				if((v.getTag() != null && request.tag.equals(v.getTag())) || request.tag == -1)
				{
					v.setImageBitmap(bitmap);
					v.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		protected Object doInBackground(Object[] params)
		{
			return decodeBitmap(params);
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			showBitmap((Bitmap) result);
		}
	}
	
	private static File cacheDir;
	
	/** Returns the cache file for a URL, or null if it would lie outside the cache directory */
	private static File cacheFile(String url) throws IOException
	{
		// With no cache directory set, paths resolve against the working directory.
		File base = (cacheDir != null ? cacheDir : new File("")).getCanonicalFile();
		String basePath = base.getPath();
		if(!basePath.endsWith(File.separator))
			basePath += File.separator;
		
		// The URL is encoded into one file name, so its slashes make no subdirectories.
		File file = new File(cacheDir, URLEncoder.encode(url, "UTF-8"));
		// Canonical paths resolve "..", so a URL of just ".." yields null.
		if(!file.getCanonicalPath().startsWith(basePath))
			return null;
		
		return file;
	}
	
	/** The bitmap cache */
	private static LruCache<String, Bitmap> bitmapCache;
	
	/** Loads a string URL into an image view, scaled to fit width and height unless height is -1 */
	public static void load(ImageView v, int tag, String url, int width, int height)
	{
		ImageRequest request = new ImageRequest();
		request.url = url;
		request.tag = tag;
		request.viewRef = new WeakReference<ImageView>(v);
		request.width = width;
		request.height = height;
		
		// execute must be called on the main thread so that onPostExecute sets the image there.
		new BitmapTask(request).execute(null, null);
	}
	
	/** Loads a string URL into an image view */
	public static void load(ImageView v, String url)
	{
		load(v, -1, url, -1, -1);
	}
	
	/** Sets the cache directory (if there is one) */
	public static void setCacheDir(File cacheDir) 
	{
		// The cache is created on the first call only; later calls change just the directory.
		if(bitmapCache == null)
		{
			// Sizes are in KiB on both sides: a 256 MiB heap limit gives 262144 KiB and a 32768
			// KiB cache.
			final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
			
			final int cacheSize = maxMemory / 8;
			bitmapCache = new LruCache<String, Bitmap>(cacheSize) 
			{
				protected int sizeOfBitmap(String key, Bitmap value) 
				{
					return value.getByteCount() / 1024;
				}
	
				@Override
				protected int sizeOf(String key, Bitmap value) 
				{
					return sizeOfBitmap(key, value);
				}
			};
		}
		
		ImageLoader.cacheDir = cacheDir;
	}
}
