package com.zenbevo.android.apps.divelogbook

import android.widget.GridView
import androidx.lifecycle.Observer
import app.certification.photo.PhotoListFragment
import com.zenbevo.android.lib.photo.Photo

/**
 * Hands the disabled photos to the grid's adapter, which must be a PhotoGridAdapter.
 */
internal class ListObserver<T>(private val gridView: GridView) : Observer<T> {
	override fun onChanged(photos: T) {
		(gridView.adapter as PhotoListFragment.PhotoGridAdapter).disabledPhotos = photos as ArrayList<Photo>
	}
}
