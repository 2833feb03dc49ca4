/*
 * Reads the photos linked to one dive log, or to all logs, from the photos content provider. Only
 * rows with photoService "0" are kept, and each becomes a FlickrPhoto with its stored thumbnail
 * and full addresses. The companion object is the PhotoSource, so AppSettings itself is passed
 * where a source is needed.
 */
package app.certification.photo.data

import android.content.ContentUris
import android.content.Context
import app.billing.upgrade.FenveTixContract
import app.billing.upgrade.PhotoSource
import com.zenbevo.android.lib.photo.Photo
import com.zenbevo.android.lib.photo.flickr.FlickrPhoto
import java.util.Calendar

/**
 * The app's own photo source: photos linked with photoService 0, shown from their stored
 * addresses.
 */
class AppSettings {
    companion object : PhotoSource {
        /**
         * The query is lazy: it runs each time the sequence is iterated, not when this method is
         * called.
         */
        override fun loadPhotoById(context: Context, fenveTixNumber: Int?): Sequence<Photo> = sequence {
            // A null number queries the base uri and so reads the linked photos of every log.
            val uri = if (fenveTixNumber != null) {
                ContentUris.withAppendedId(FenveTixContract.PhotosContract.uri, fenveTixNumber.toLong())
            } else {
                FenveTixContract.PhotosContract.uri
            }
            // Rows are gathered first, so the cursor is closed before any photo reaches the
            // caller.
            val photos = ArrayList<Photo>()
            // A null cursor skips the use block, and the sequence is then empty.
            context.contentResolver.query(
                uri,
                arrayOf("photoId", "thumbUri", "fullUri"),
                "photoService = ?",
                arrayOf("0"),
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows with a null photoId are skipped, because the id is the photo's key.
                    val id = cursor.getString(0) ?: continue
                    // A null thumbUri or fullUri just leaves that image out of the FlickrPhoto.
                    photos.add(FlickrPhoto(id, cursor.getString(1), cursor.getString(2)))
                }
            }
            yieldAll(photos)
        }

        // Photos of this source are only linked, never searched.
        override fun loadPhotosInRange(context: Context, startTime: Calendar, endTime: Calendar): Sequence<Photo> =
            emptySequence()
    }
}
