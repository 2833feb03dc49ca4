/*
 * Builds a photo from a linked row: its photoId is the key, and its stored addresses become a
 * thumbnail and a full image.
 */
package com.zenbevo.android.lib.photo.flickr;

import com.zenbevo.android.lib.photo.Image;
import com.zenbevo.android.lib.photo.Photo;

import java.net.URI;

/**
 * A photo linked with photoService 0, shown from the addresses stored with it (thumbUri,
 * fullUri).
 */
public class FlickrPhoto extends Photo {
	/** Image sizes, smallest first */
	public enum Size implements Image.Size {
		/**
		 * Declaration order is the size order, thumbnail before full.
		 */
		THUMBNAIL, FULL
	}

	/** The linked row's photoId, same as key */
	public final String id;

	public FlickrPhoto(String id, String thumbUri, String fullUri) {
		super(id);
		this.id = id;
		if (thumbUri != null) {
			// URI.create throws IllegalArgumentException on a malformed address; a null address is
			// simply skipped.
			addImage(new Image(URI.create(thumbUri), Size.THUMBNAIL));
		}
		if (fullUri != null) {
			addImage(new Image(URI.create(fullUri), Size.FULL));
		}
	}
}
