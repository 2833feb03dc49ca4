/*
 * Lets the user choose photos taken between a start and an end day and links the checked ones to
 * one dive, fenveTixNumber. onCreate reads the range from the intent, wires six buttons to
 * ButtonClickListener indices 0 to 5, and stores the range in a shared PhotosModel. Loading only
 * starts once the grid reports its column width in onGridViewSizeSettled, because reload needs a
 * thumbnail size as well as both times. Each reload runs a LoadTask that clears both lists, then
 * streams in the photos in range and also adds the ones already linked to the dive to
 * disabledPhotos. ListObserver passes disabledPhotos on to the grid adapter.
 */
package com.zenbevo.android.apps.divelogbook

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import app.billing.upgrade.GoogleAccountManager
import app.certification.photo.PhotoListFragment
import com.zenbevo.android.lib.photo.Photo
import com.zenbevo.android.lib.photo.google.GooglePhoto
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Lets the user pick photos taken within a date range and attaches the checked ones to the dive
 * log fenveTixNumber.
 */
class PhotoSelectionActivity : AppCompatActivity(), PhotoListFragment.OnFragmentInteractionListener {

	/**
	 * Stays -1 when the intent has no "fenveTixNumber" extra, since that is the default passed to
	 * getIntExtra.
	 */
	var fenveTixNumber = -1

	// Views
	private lateinit var mStartDate: Button
	lateinit var mStartTime: Button
	private lateinit var mEndDate: Button
	lateinit var mEndTime: Button
	private lateinit var mNoPhotosText: TextView
	lateinit var mGridView: GridView

	// Callback for PhotoListFragment
	override fun onGridViewSizeSettled(gridView: GridView) {
		// Setup GridView.
		mGridView = gridView
		// Multiple choice lets several cells be checked at once, and the OK handler in
		// ButtonClickListener reads them through getCheckedItemPositions.
		mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE)
		val model = getPhotosViewModel() as PhotosModel

		model.disabledPhotos.observe(this, ListObserver<ArrayList<Photo>>(gridView))
		// The column width becomes the thumbnail width. Until it is set to a nonzero value, reload
		// does nothing.
		model.thumbnailPixels = gridView.columnWidth.toLong()
		model.reload()
	}

	/**
	 * ViewModelProviders returns the same model for this activity, and the factory is used only on
	 * first creation. fenveTixNumber must therefore be set before the first call, which onCreate
	 * does before setDate().
	 */
	override fun getPhotosViewModel(): PhotoListFragment.PhotosViewModel {
		val factory = PhotosModelFactory(application, fenveTixNumber)
		return ViewModelProviders.of(this, factory).get(PhotosModel::class.java)
	}

	override fun getAdapter(): PhotoListFragment.PhotoGridAdapter {
		val adapter = PhotoListFragment.PhotoGridAdapter(applicationContext)
		adapter.itemsCheckable = true
		return adapter
	}

	/**
	 * Forces the start to 00:00 and the end to 23:59 of their days, so the range covers whole
	 * days; a start at 14:30 becomes 00:00 on the same day. Seconds and milliseconds are left
	 * unchanged.
	 */
	private fun updateTimeLabels() {
		val dateFormat: DateFormat = android.text.format.DateFormat.getTimeFormat(applicationContext)
		val model = getPhotosViewModel() as PhotosModel
		// Mininum time.
		var time = model.startTime
		if (time != null) {
			time[Calendar.HOUR_OF_DAY] = 0
			time[Calendar.MINUTE] = 0
			mStartTime.text = dateFormat.format(time.time)
			// Update model.
			model.startTime = time
			model.reload()
		}
		// Maximum time.
		time = model.endTime
		if (time != null) {
			time[Calendar.HOUR_OF_DAY] = 23
			time[Calendar.MINUTE] = 59
			mEndTime.text = dateFormat.format(time.time)
			// Update model.
			model.endTime = time
			// When both times are set, this second reload cancels the task that the first one just
			// started.
			model.reload()
		}
	}

	/**
	 * Codes 0 and 2 carry a new start or end day to setDate. Codes 1 and 3 only reapply the fixed
	 * 00:00 and 23:59 bounds.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			// Start date
			0 -> if (resultCode == Activity.RESULT_OK) {
				val time = data!!.getSerializableExtra("resultDateTime") as Calendar
				setDate(time, null)
			}
			// Start time
			1 -> if (resultCode == Activity.RESULT_OK) {
				val resultTime = data!!.getIntExtra("resultTime", 0)
				updateTimeLabels()
			}
			// End date
			2 -> if (resultCode == Activity.RESULT_OK) {
				val time = data?.getSerializableExtra("resultDateTime") as Calendar
				setDate(null, time)
			}
			// End time
			3 -> if (resultCode == Activity.RESULT_OK) {
				val resultTime = data!!.getIntExtra("resultTime", 0)
				updateTimeLabels()
			}
			else -> super.onActivityResult(requestCode, resultCode, data)
		}
	}

	// Called when the activity is first created.
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Set layout.
		setContentView(R.layout.activity_photo_selection)

		val startTime: Calendar?
		var endTime: Calendar?

		// Get intent.
		val intent = intent
		if (intent != null) {
			// Both extras must be present, although the end extra's value may be null. A missing
			// extra or a missing intent throws IllegalArgumentException.
			if (intent.hasExtra(EXTRA_START_TIME) && intent.hasExtra(EXTRA_END_TIME)) {
				startTime = intent.getSerializableExtra(EXTRA_START_TIME) as Calendar
				endTime = intent.getSerializableExtra(EXTRA_END_TIME) as Calendar?
				fenveTixNumber = intent.getIntExtra("fenveTixNumber", -1)
			} else {
				throw IllegalArgumentException("valid extras are not set")
			}
		} else {
			throw IllegalArgumentException("valid extras are not set")
		}

		// Find views.
		// Message text
		mNoPhotosText = findViewById<TextView>(R.id.textView2)!!

		// Date range
		mStartDate = findViewById<Button>(R.id.button_start_date)!!
		// The indices 0 to 5 choose the branch ButtonClickListener runs. The two time buttons are
		// grey because tapping them only shows a message.
		mStartDate.setOnClickListener(ButtonClickListener(0, this))
		mStartTime = findViewById<Button>(R.id.button_start_time)!!
		mStartTime.setTextColor(Color.GRAY)
		mStartTime.setOnClickListener(ButtonClickListener(1, this))
		mEndDate = findViewById<Button>(R.id.button_end_date)!!
		mEndDate.setOnClickListener(ButtonClickListener(2, this))
		mEndTime = findViewById<Button>(R.id.button_end_time)!!
		mEndTime.setTextColor(Color.GRAY)
		mEndTime.setOnClickListener(ButtonClickListener(3, this))

		// Button
		var button: Button = findViewById<Button>(R.id.button_ok)!!
		button.setOnClickListener(ButtonClickListener(4, this))
		button = findViewById<Button>(R.id.button_cancel)!!
		button.setOnClickListener(ButtonClickListener(5, this))

		// Set date range.
		var end: Calendar
		// With no end time, the end is a copy of the start instant. After updateTimeLabels, a
		// start at 14:30 gives a range from 00:00 to 23:59 of that single day.
		if (endTime != null) {
			end = endTime
		} else {
			end = GregorianCalendar()
			end.setTime(startTime.getTime())
		}

		// The model times are still null here, so setDate keeps the hours and minutes of these
		// Calendars as they are.
		setDate(startTime, end)

		// Any reload started here and in setDate does nothing yet, because thumbnailPixels stays 0
		// until onGridViewSizeSettled.
		updateTimeLabels()
		val manager = supportFragmentManager
		val transaction = manager.beginTransaction()
		val fragment = PhotoListFragment()
		transaction
				.add(R.id.photoSelectionFragment, fragment, null)
				.commit()
	}

	// Sets date range to model, keeping the hours and minutes already set there.
	private fun setDate(start: Calendar?, end: Calendar?) {
		val dateFormat = android.text.format.DateFormat.getDateFormat(applicationContext)

		val model = getPhotosViewModel() as PhotosModel
		if (start != null) {
			// The first call has no earlier time, so the new Calendar keeps its own hour and
			// minute. Later calls copy the hour and minute from the model. For example, after the
			// model's start becomes 00:00, a newly picked day at 09:15 is stored at 00:00.
			val oldStart = if (model.startTime != null) model.startTime else start
			start[Calendar.HOUR_OF_DAY] = oldStart!![Calendar.HOUR_OF_DAY]
			start[Calendar.MINUTE] = oldStart[Calendar.MINUTE]
			mStartDate.text = dateFormat.format(start.getTime())
			model.startTime = start
			model.reload()
		}

		if (end != null) {
			val oldEnd = if (model.endTime != null) model.endTime else end
			end[Calendar.HOUR_OF_DAY] = oldEnd!![Calendar.HOUR_OF_DAY]
			end[Calendar.MINUTE] = oldEnd[Calendar.MINUTE]
			mEndDate.text = dateFormat.format(end.getTime())
			model.endTime = end
			model.reload()
		}
	}

	class PhotosModelFactory(
			private val application: Application,
			private val fenveTixNumber: Int
	) : ViewModelProvider.NewInstanceFactory() {
		/**
		 * Ignores modelClass and always builds a PhotosModel, which is the only class
		 * getPhotosViewModel asks for.
		 */
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			return PhotosModel(application, fenveTixNumber) as T
		}
	}

	/**
	 * Holds the range, the thumbnail size and the loaded lists, so they survive configuration
	 * changes of the activity.
	 */
	class PhotosModel(application: Application, private val fenveTixNumber: Int)
		: PhotoListFragment.PhotosViewModel(application) {
		private val isLoadingPhotos = MutableLiveData<Boolean>()
		private val photos = MutableLiveData<ArrayList<Photo>>()
		/**
		 * A subset of photos holding the photos that are already linked to fenveTixNumber, so the
		 * grid can show them as disabled.
		 */
		val disabledPhotos = MutableLiveData<ArrayList<Photo>>()

		private val contentObserver: ContentObserver = object : ContentObserver(Handler()) {
			override fun onChange(selfChange: Boolean) {
				reload()
			}
		}

		// Parameters for updating list.
		private var loadingTask: AsyncTask<Unit, Any, Unit>? = null
		var thumbnailPixels: Long = 0L
		var startTime: Calendar? = null
		var endTime: Calendar? = null

		override fun onCleared() {
			val resolver = getApplication<Application>().contentResolver
			resolver.unregisterContentObserver(contentObserver)
			loadingTask?.cancel(true)
			executor.shutdown()
		}

		override fun getIsLoadingPhotos(): LiveData<Boolean> {
			return isLoadingPhotos
		}

		override fun getPhotos(): LiveData<ArrayList<Photo>> {
			return photos
		}

		/**
		 * All three parameters must be set; otherwise the call is a no-op. A running task is
		 * cancelled first. AsyncTask skips onProgressUpdate after cancel, so a stale task cannot
		 * add photos to the new lists. executeOnExecutor runs onPreExecute right away, which
		 * empties both lists before any loading starts.
		 */
		fun reload() {
			if (thumbnailPixels != 0L && startTime != null && endTime != null) {
				if (loadingTask != null) {
					loadingTask!!.cancel(true)
				}
				val task: LoadTask = LoadTask(startTime!!, endTime!!, thumbnailPixels)
				task.executeOnExecutor(executor)
				loadingTask = task
			}
		}

		@Suppress("PrivatePropertyName")
		private val executor: ExecutorService = Executors.newSingleThreadExecutor()

		inner class LoadTask(
				private val startTime: Calendar,
				private val endTime: Calendar,
				private val thumbnailPixels: Long
		) : AsyncTask<Unit, Any, Unit>() {

			// Executed in background
			override fun doInBackground(vararg params: Unit): Unit {
				val accountManagers = arrayOf(GoogleAccountManager)
				val selectedPhotoKeys: ArrayList<String> = ArrayList<String>()
				for (manager in accountManagers) {
					// The keys of photos already linked to the dive are gathered first, so each
					// photo in range can be flagged as it is published.
					for (photo in manager.loadPhotoById(getApplication(), fenveTixNumber)) {
						selectedPhotoKeys.add(photo.key)
					}

					// Setup photos.
					for (photo in manager.loadPhotosInRange(getApplication(), startTime, endTime)) {
						if (photo is GooglePhoto) {
							val MIME_TYPE_IMAGE_PREFIX = "image/"
							val mimeType = photo.mediaItem.mimeType
							// A photo is kept only if its MIME type starts with "image/" and is
							// also known to MimeTypeMap.
							if (mimeType.startsWith(MIME_TYPE_IMAGE_PREFIX)) {
								if (MimeTypeMap.getSingleton().hasMimeType(mimeType)) {
									// A zero width or height becomes 1, so the division below
									// cannot divide by zero. The Long division truncates: a
									// 4000x3000 photo with 300-pixel columns gets a 300x225
									// thumbnail.
									val width: Long = photo.mediaItem.mediaMetadata.width.takeIf { it != 0L }
											?: 1
									val height: Long = photo.mediaItem.mediaMetadata.height.takeIf { it != 0L }
											?: 1
									photo.addImageOfSize(thumbnailPixels, thumbnailPixels * height / width)
									// Publishes the photo together with a flag showing whether the
									// dive already links it, and onProgressUpdate reads them in
									// that order.
									publishProgress(photo, selectedPhotoKeys.contains(photo.key))
								}
							}
						}
					}
				}
			}

			@SuppressWarnings("deprecation")
			override fun onPostExecute(result: Unit) {
				// Runs only for tasks that were not cancelled, so the loading flag is cleared only
				// by the last task.
				isLoadingPhotos.value = false
				loadingTask = null
			}

			override fun onPreExecute() {
				isLoadingPhotos.value = true
				// The lists restart empty, and photos are then appended one at a time as they are
				// published.
				disabledPhotos.value = ArrayList<Photo>()
				photos.value = ArrayList<Photo>()
			}

			@Suppress("UNCHECKED_CAST")
			override fun onProgressUpdate(vararg values: Any) {
				val photo = values[0] as Photo
				val isExisting = values[1] as Boolean
				if (isExisting) {
					// The list is changed in place and then set again, so the change reaches the
					// observers, including ListObserver.
					disabledPhotos.value = (disabledPhotos.value ?: ArrayList<Photo>()).apply {
						add(photo)
					}
				}
				photos.value = (photos.value ?: ArrayList<Photo>()).apply { add(photo) }
			}
		}
	}

	companion object {
		@JvmField
		val EXTRA_START_TIME = "startTime"
		@JvmField
		val EXTRA_END_TIME = "endTime"
	}
}
