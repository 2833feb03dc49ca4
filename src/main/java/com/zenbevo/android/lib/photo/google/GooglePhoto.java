/*
 * Wraps a Google Photos media item as a Photo keyed by the item's id. Images of any size are made
 * from the item's base URL with a size suffix appended.
 */
package com.zenbevo.android.lib.photo.google;

import com.google.photos.types.proto.MediaItem;
import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.Photo;

import java.net.URI;

/**
 * A photo of a Google Photos media item. Its key is the item's id, which is also stored as the
 * linked row's photoId.
 */
public class GooglePhoto extends Photo {
	/** The media item this photo shows */
	public final MediaItem mediaItem;
	/** The media item's id, same as key */
	public final String id;

	public GooglePhoto(MediaItem mediaItem) {
		super(mediaItem.getId());
		this.mediaItem = mediaItem;
		this.id = mediaItem.getId();
	}

	/**
	 * Adds an image of the given size, loaded from the item's base address with the size
	 * appended ("=w{width}-h{height}").
	 */
	public void addImageOfSize(long width, long height) {
		// For example, width 512 and height 384 give baseUrl + "=w512-h384".
		URI uri = URI.create(mediaItem.getBaseUrl() + "=w" + width + "-h" + height);
		// The long sizes are narrowed to int for the Image, while the URL keeps the full values.
		addImage(new Image(uri, (int) width, (int) height));
	}
}
