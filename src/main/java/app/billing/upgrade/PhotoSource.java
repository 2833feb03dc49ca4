/*
 * Contract for loading Photo values as lazy Kotlin sequences, either by a single id or over a
 * calendar range.
 */
package app.billing.upgrade;

import android.content.Context;

import com.zenbevo.android.lib.photo.Photo;

import java.util.Calendar;

import kotlin.sequences.Sequence;

public interface PhotoSource {
	Sequence<Photo> loadPhotoById(Context context, Integer id);
	Sequence<Photo> loadPhotosInRange(Context context, Calendar start, Calendar end);
}
