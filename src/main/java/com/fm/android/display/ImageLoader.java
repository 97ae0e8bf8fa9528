/*
 * Gets image bytes for a URL synchronously, first from the given byte cache and otherwise by
 * downloading them. A download is started through ApiClient, and the calling thread is blocked
 * until it finishes. Bytes that arrive are stored in the cache under the URL. A blank or null URL,
 * or a failed download, returns null.
 */
package com.fm.android.display;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.util.Log;

import com.fm.android.cache.ImageBytesCache;
import com.fm.android.net.ApiClient;
import com.fm.android.net.ImageResponseHandler;
import com.loopj.android.http.RequestHandle;

public class ImageLoader {
	final static String TAG=ImageLoader.class.getSimpleName();
	private Context context;
	
	public ImageLoader(Context context){
		this.context=context;
	}
	public byte[] loadImage(ApiClient client,String url,ImageBytesCache cache){
		byte[] imageBytes=null;
		
		if (StringUtils.isBlank(url)){
			Log.d(TAG, "url is blank");
		}
		else {
			Log.d(TAG, "getImage() for url["+url+"]");
			imageBytes=cache.get(url);
			
			if (imageBytes==null){
				Log.d(TAG, "cache miss");
				ImageResponseHandler irh=new ImageResponseHandler();
				RequestHandle rh=client.getAsync(url,irh);
		        // Polls every 10 ms until the request finishes. An interrupt is only printed, and
		        // the polling goes on.
		        while(!rh.isFinished()){
		        	try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        }
		         
		        if (irh.getImageBytes()==null){
		        	Log.d(TAG, "failed to get image.");
				}
		        else {
		        	imageBytes=irh.getImageBytes();
		        	cache.put(url,imageBytes);
		        	Log.d(TAG,"Image downloaded, image length = ["+imageBytes.length+"]");
		        }
			}
			else {
				Log.d(TAG, "cache available, image length = ["+imageBytes.length+"]");
			}
		}
		
		return imageBytes;
	}

}
