/*
 * Replaces the grid adapter's photo list with each emitted list and redraws the grid. It is
 * registered only once the grid's size is settled.
 */
package app.certification.photo

import androidx.lifecycle.Observer
import com.zenbevo.android.lib.photo.Photo

class PhotosObserver(val photoFragment: PhotoListFragment): Observer<ArrayList<Photo>> {

    override fun onChanged(photos: ArrayList<Photo>?) {
        val adapter = photoFragment.mGridView.adapter as PhotoListFragment.PhotoGridAdapter
        // The list is copied element by element into the adapter's own list, so the adapter never
        // holds the emitted list itself.
        adapter.photos.clear()
        photos!!.let {
            for (photo in it) {
                adapter.photos.add(photo)
            }
        }
        adapter.notifyDataSetChanged()
    }
}
