/*
 * Shows or hides the grid adapter's footer each time the loading flag changes, then redraws the
 * grid so the change appears.
 */
package app.certification.photo

import androidx.lifecycle.Observer

class LoadingObserver(val photoFragment: PhotoListFragment): Observer<Boolean> {

    override fun onChanged(isLoading: Boolean) {
        val adapter = photoFragment.mGridView.adapter as PhotoListFragment.PhotoGridAdapter
        adapter.showFooter = isLoading
        adapter.notifyDataSetChanged()
    }
}
