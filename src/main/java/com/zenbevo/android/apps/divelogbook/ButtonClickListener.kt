/*
 * Turns each button tap in PhotoSelectionActivity into an action chosen by the index given at
 * construction, with target always cast to that activity. Indices 0 and 2 open a date picker
 * seeded with the model's start or end time. Indices 1 and 3 only show a message while that time
 * is set. Index 4 links the checked grid photos to the dive and closes the screen, and index 5
 * just closes it.
 */
package com.zenbevo.android.apps.divelogbook

import android.content.ContentUris
import android.content.ContentValues
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import app.billing.upgrade.FenveTixContract
import app.billing.upgrade.GoogleAccountManager
import app.fenvetix.dialogs.DatePickerFragment
import com.zenbevo.android.lib.photo.google.GooglePhoto
import java.util.Calendar

class ButtonClickListener(
	private val index: Int,
	private val target: Any
) : View.OnClickListener {
	/**
	 * Every branch casts target to PhotoSelectionActivity, so any other target type throws
	 * ClassCastException here. Any index outside 0 to 5 throws NullPointerException.
	 */
	override fun onClick(view: View) {
		when (index) {
			0 -> {
				val startTime: Calendar? = ((target as PhotoSelectionActivity).getPhotosViewModel() as PhotoSelectionActivity.PhotosModel).startTime
				if (startTime != null) {
					val fragment: DialogFragment = DatePickerFragment()
					// The request code 0 matches the start-date branch of
					// PhotoSelectionActivity.onActivityResult, which reads a "resultDateTime"
					// Calendar.
					fragment.setTargetFragment(null, 0)
					val arguments = Bundle()
					arguments.putSerializable("initialDateTime", startTime)
					fragment.setArguments(arguments)
					fragment.show(target.supportFragmentManager, "dialog")
				}
			}
			1 -> {
				val photoSelectionActivity = target as PhotoSelectionActivity
				if ((photoSelectionActivity.getPhotosViewModel() as PhotoSelectionActivity.PhotosModel).startTime != null) {
					Snackbar.make(
						photoSelectionActivity.mStartTime,
						R.string.msg_cannot_modify_with_photos,
						Snackbar.LENGTH_LONG
					).show()
				}
			}
			2 -> {
				val endTime: Calendar? = ((target as PhotoSelectionActivity).getPhotosViewModel() as PhotoSelectionActivity.PhotosModel).endTime
				if (endTime != null) {
					val fragment: DialogFragment = DatePickerFragment()
					// The request code 2 matches the end-date branch of onActivityResult, so the
					// picked date becomes the new end date.
					fragment.setTargetFragment(null, 2)
					val arguments = Bundle()
					arguments.putSerializable("initialDateTime", endTime)
					fragment.setArguments(arguments)
					fragment.show(target.supportFragmentManager, "dialog")
				}
			}
			3 -> {
				val photoSelectionActivity = target as PhotoSelectionActivity
				if ((photoSelectionActivity.getPhotosViewModel() as PhotoSelectionActivity.PhotosModel).endTime != null) {
					Snackbar.make(
						photoSelectionActivity.mEndTime,
						R.string.msg_cannot_modify_with_photos,
						Snackbar.LENGTH_LONG
					).show()
				}
			}
			4 -> {

				// Get selected photos.
				val selectedItems = (target as PhotoSelectionActivity).mGridView.getCheckedItemPositions()
				// getCheckedItemPositions keeps entries for positions that were checked and later
				// unchecked, so each entry's value is tested and only true ones are saved.
				val count = selectedItems.size()
				for (i in 0 until count) {
					if (selectedItems.valueAt(i)) {
						val position = selectedItems.keyAt(i)

						// Save the photo.
						val photo = target.mGridView.getItemAtPosition(position) as GooglePhoto
						val accountName = GoogleAccountManager.getAccountName(target)
						// With no account name the photo is skipped without any message, and the
						// activity still finishes below.
						if (accountName != null) {
							val values = ContentValues().apply {
								put("account", accountName)
								put("photoId", photo.key)
								put("photoService", "1")
							}
							// Each insert goes to the photos URI with the dive's fenveTixNumber
							// appended as its id, one row per checked photo.
							val contentUri = ContentUris.withAppendedId(
									FenveTixContract.PhotosContract.uri,
									target.fenveTixNumber.toLong())
							target.contentResolver.insert(contentUri, values)
						}
					}
				}
				// Done.
				target.finish()
			}
			5 -> (target as PhotoSelectionActivity).finish()
			else -> throw NullPointerException()
		}
	}
}
