/*
 * Loads images from a URL into an ImageView, checking an in-memory cache, then a file cache, then
 * the network, and can crop the result to a circle or blur it. Each public method ends in
 * startDownload: a cache hit is shown at once; a miss starts a BitmapDownloaderTask and puts a
 * transparent DownloadedDrawable holding that task as the view's background. The background is the
 * only link from a view to its pending task, so canDownload and onPostExecute both read it. This
 * lets a recycled view cancel a stale download and lets a finished task tell whether the view
 * still wants its result.
 */
package com.cytaren.app.model.load.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ListImageLoader {
	
	/**
	 * Disk cache keyed by URL; downloadBitmap reads it first, writes network bodies into it, and
	 * the blur path reads the file again.
	 */
	private FileCache fileCache;
	/**
	 * In-memory cache of decoded bitmaps keyed by URL, filled by every finished task.
	 */
	private ImageCache imageCache = new ImageCache();
	
	public ListImageLoader(Context context) {
		fileCache = new FileCache(context);
	}
	
	public void downloadImage(String url, ImageView imageView) {
		downloadImage(url, imageView, false, false);
	}	
	
	public void downloadBlurImage(String url, ImageView imageView) {
		downloadImage(url, imageView, false, true);
	}
	
	/**
	 * Icons take their URL from RequestUrl.getIconUrl and are never blurred; the only difference
	 * between the two icon methods is the circle flag.
	 */
	public void downloadCircleIcon(String filename, ImageView imageView){
		String url = RequestUrl.getIconUrl(filename);
		startDownload(url, imageView, true, false);
	}
	
	public void downloadSquareIcon(String filename, ImageView imageView){
		String url = RequestUrl.getIconUrl(filename);
		startDownload(url, imageView, false, false);
	}
	
	private void downloadImage(String url, ImageView imageView, boolean circle, 
			boolean blur) {
		startDownload(url, imageView, circle, blur);
	}
	
	private void startDownload(String url, ImageView imageView, boolean circle, 
			boolean blur) {
		// A non-null URL that does not contain this host string is dropped without touching the
		// view; a null URL still goes on to the cache lookup.
		if(url != null && !url.contains("www.service.example")) return;
		
		imageCache.resetPurgeTimer();
		// The cache holds the bitmap as downloaded, so the circle crop is redone on every hit. On
		// a hit, the blur flag has no effect.
		Bitmap bitmap = imageCache.getBitmapFromCache(url);
		if (bitmap == null) {
			// Only start a task when the view has no running task for this same URL; otherwise the
			// running one will fill the view.
			if(canDownload(url, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, circle, blur);
				task.execute(url);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				// The task is attached before it finishes so that later calls for this view can
				// find and cancel it.
				imageView.setBackgroundDrawable(downloadedDrawable);
			}
		} else {
			// Called only for its side effect of cancelling a task still loading a different URL
			// into this view; the result is ignored because the cached bitmap is shown anyway.
			canDownload(url, imageView);
			if(circle) {
				imageView.setImageBitmap(ImageUtil.getIconBitmap(bitmap));
			} else {								
				imageView.setImageBitmap(bitmap);
			}
		}		
	}
	
	/**
	 * Returns false only when the view's current task has this exact URL. A task for another URL
	 * is cancelled and true is returned. A task's url is set only once doInBackground runs, so a
	 * task that has not started yet reads as null here and is cancelled. Example: a view loading
	 * "a" then asked for "b" cancels the "a" task and returns true.
	 */
	private static boolean canDownload(String url, ImageView imageView) {
        boolean result = true;
        final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            final String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
            	result = false;
            }
        }
        return result;
	}
	
	/**
	 * Runs on the task's background thread. A decode failure from the cached file, whether an
	 * IOException or an OutOfMemoryError, leaves bitmap null, so the method falls through to the
	 * network.
	 */
	private Bitmap downloadBitmap(String url) {
		File file = fileCache.getFromFileCache(url);
		
		Bitmap	bitmap = null;
		try {
			if (file.exists()) {
				FileInputStream fileStream = new FileInputStream(file);
				try {
					bitmap = BitmapFactory.decodeStream(new FlushedInputStream(fileStream));
				} finally {
					fileStream.close();
				}
			}	
		} catch(IOException e) {
			bitmap = null;
		} catch(OutOfMemoryError error) {
			bitmap = null;
		}
		
		if (bitmap != null)
			return bitmap;
		
		// A new client is made for each call and its connection manager is shut down before
		// returning.
		DefaultHttpClient client = new DefaultHttpClient();
		WebPlan.setClientProxy(client);
		final HttpGet getRequest = new HttpGet(url);
		
		try {			
			HttpResponse response = client.execute(getRequest);
			final HttpEntity entity = response.getEntity();
			final int statusCode = response.getStatusLine().getStatusCode();
			// Every status except 404 is processed when an entity is present, so an error page
			// body is also written to the file cache and fed to the decoder.
			if (statusCode != HttpStatus.SC_NOT_FOUND && entity != null) {				
		        InputStream inputStream = null;
		        InputStream fileStream = null;
		        Bitmap decoded = null;
		        try {
		            inputStream = entity.getContent();
		            // The body is saved to disk first, and the bitmap is decoded from the cache
		            // file looked up at the start, not from the network stream.
		            fileCache.addToFileCache(url, inputStream);   
		            fileStream = new FileInputStream(file);
		            decoded = BitmapFactory.decodeStream(new FlushedInputStream(new FlushedInputStream(fileStream)));
		        } catch (Exception e) {
		            e.printStackTrace();
		        } catch(OutOfMemoryError error) {
		        	error.printStackTrace();
		        } finally {
		            if (inputStream != null) {
		                inputStream.close();
		            }
		            if (fileStream != null) {
		                fileStream.close();
		            }
		            // Releases the entity even when decoding failed, so the connection can be shut
		            // down cleanly.
		            entity.consumeContent();
		        }
		        bitmap = decoded;
			}			
		} catch (Exception e) {
			// Any failure of the request or the stream handling leads here; bitmap stays null.
			getRequest.abort();
		}
		client.getConnectionManager().shutdown();
		
		return bitmap;
	}		

	/**
	 * Downloads one URL off the main thread and, on the main thread, shows the result only if its
	 * view still points to this task.
	 */
	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

        private String url;
        private boolean isCircle, isBlur;
        /**
         * A weak reference, so a pending download does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewWeakReference;
        
        public BitmapDownloaderTask(ImageView imageView, boolean circle, boolean blur) {
        	isCircle = circle;
        	isBlur = blur;
            imageViewWeakReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            return downloadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	
        	// A cancelled task's result is replaced by null before it is cached and is never
        	// shown.
        	if (isCancelled()) { 
        		bitmap = null;
        	} 
        	imageCache.addBitmapToCache(url, bitmap);
        	
            if (imageViewWeakReference != null) {
                final ImageView imageView = imageViewWeakReference.get();
                // If the view was collected, imageView is null, the lookup returns null, and the
                // comparison below fails, so nothing is drawn.
                final BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        		
                if (this == bitmapDownloaderTask) {		
                	if (bitmap != null) {
                		try {
	                		if (isCircle) {
	    	        			imageView.setImageBitmap(ImageUtil.getIconBitmap(bitmap));
	    	        		} else if (isBlur){	    	        			
	    	        			// The blur path ignores the downloaded bitmap and reads the cached
	    	        			// file again through readBitmapAutoSize with arguments 10, 10,
	    	        			// then blurs that.
	    	        			bitmap = ImageUtil.readBitmapAutoSize(fileCache.getFromFileCache(url), 10, 10);	    	        			
	    	        			if (bitmap != null) {
	    	        				imageView.setImageBitmap(ImageUtil.convertToBlur(bitmap));
	    	        			}
	    	        		} else {
	    	        			imageView.setImageBitmap(bitmap);
	    	        		}
                		} catch(Exception e) {
                			e.printStackTrace();
                		} catch(OutOfMemoryError error) {
                			
                			error.printStackTrace();
                		}
                	}
                }
            }
        }
    }
	
	/**
	 * A transparent placeholder background whose only job is to carry a weak link from a view to
	 * its download task.
	 */
	static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            super(Color.TRANSPARENT);
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
	
	/**
	 * Returns null for a null view, for a background that is not a DownloadedDrawable, or for a
	 * task that has already been collected.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
        	Drawable drawable = imageView.getBackground();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
   }
	
	private static class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }

	    @Override
	    public long skip(long n) throws IOException {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                int b = read();
	                if (b < 0) {
	                    break;
	                } else {
	                    bytesSkipped = 1;
	                }
	            }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}
}
