/*
 * Declares a list of IImage items with counting, index and Uri lookup, removal by item or
 * position, closing, and a map of bucket ids.
 */
package com.ixvadex.ImageWorks;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
    boolean removeImage(IImage image);
    
    boolean removeImageAt(int location);
    
    
	public int getCount();

	public IImage getImageAt(int location);
	
	public void close();
	
	public boolean isEmpty();
	
	public int getImageIndex(IImage image);
	
	public IImage getImageForUri(Uri uri);
	
	public HashMap<String, String> getBucketIds();
}
