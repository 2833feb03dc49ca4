/*
 * Shows the photos linked to one record, identified by the integer in the "fenveTixNumber"
 * argument, and lets the user view them or unlink them. It implements the listener interface that
 * PhotoListFragment declares, supplying the grid adapter and the photo view model, and it learns
 * when the grid has a size. When the grid is ready, PhotosModel gets its pixel sizes and starts a
 * background load that adds photos to LiveData one at a time. TimeModel reads the entry and exit
 * times of the log record, and those times decide whether the add button is shown. Long-press
 * selection opens an action mode that unlinks photos, asking for confirmation only when a Flickr
 * photo is selected.
 */
package app.certification.photo

import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.ContentUris
import android.content.DialogInterface
import android.database.ContentObserver
import android.graphics.Point
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.GridView

import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import app.certification.photo.data.AppSettings
import app.billing.upgrade.FenveTixContract
import app.billing.upgrade.GoogleAccountManager
import app.fenvetix.dialogs.DialogHostFragment
import app.fenvetix.dialogs.PhotoPagerDialog

import com.zenbevo.android.lib.photo.Photo
import com.zenbevo.android.lib.photo.flickr.FlickrPhoto
import com.zenbevo.android.lib.photo.google.GooglePhoto

import java.text.ParseException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.Executors

class PhotosFragment : Fragment(), PhotoListFragment.OnFragmentInteractionListener,
        AbsListView.MultiChoiceModeListener,
        DialogHostFragment.DialogProvider
{
    private lateinit var mAddButton: View
    // Read from the arguments in onCreate, and used in the delete URIs and in every ModelFactory
    // built here.
    @JvmField var fenveTixNumber: Int = 0
    // Assigned only in onGridViewSizeSettled; the action mode callbacks and the item click handler
    // read it, so they depend on that callback having run first.
    private lateinit var mGridView: GridView


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.photo_view, container, false)
        // The button stays hidden until the times observer finds an account name and both times.
        mAddButton = view.findViewById<View>(R.id.fab_add)!!
        mAddButton.visibility = View.GONE

        // Add the photo list fragment
        val fragment = PhotoListFragment()
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // The photo list goes into R.id.photos as a child fragment, so it lives and dies with this
        // fragment.
        transaction.add(R.id.photos, fragment, null)
        transaction.commit()

        val application = activity!!.application
        // ViewModelProviders.of(this) scopes models to this fragment, so this call and
        // getPhotosViewModel return the same instance for the same class and keep it across
        // configuration changes.
        val factory = ModelFactory(application, fenveTixNumber)
        val timeModel = ViewModelProviders.of(this, factory).get(TimeModel::class.java)
        // Reading times for the first time runs its lazy initializer, which registers the content
        // observer and starts the first LoadTask.
        timeModel.times.observe(this, Observer { times ->
            val entryTime = times.first
            val exitTime = times.second
            // exitTime is null when column 1 of the log row is null, so such a record keeps the
            // button hidden even though it has an entry time.
            if (GoogleAccountManager.getAccountName(context!!) != null
                    && entryTime != null
                    && exitTime != null) {
                mAddButton.visibility = View.VISIBLE
                // The listener captures the times from this emission, and each later emission
                // replaces it with a new one.
                mAddButton.setOnClickListener(PhotoSelectClickListener(this, entryTime, exitTime))
            } else {
                mAddButton.visibility = View.GONE
                mAddButton.setOnClickListener(null)
            }
        })

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so fenveTixNumber is set before the model factories
        // are built. The arguments must hold this key.
        fenveTixNumber = arguments!!.getInt("fenveTixNumber")
    }

    override fun getAdapter(): PhotoListFragment.PhotoGridAdapter {
        // A new adapter is created on each call.
        return PhotoListFragment.PhotoGridAdapter(context!!)
    }

    override fun getPhotosViewModel(): PhotoListFragment.PhotosViewModel {
        val application = activity!!.application
        val factory = ModelFactory(application, fenveTixNumber)
        return ViewModelProviders.of(this, factory).get(PhotosModel::class.java)
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> {
                val checkedPhotos = ArrayList<Photo>()
                // The sparse array can also hold positions that were unchecked, with the value
                // false, so only entries whose value is true are collected.
                val checked = mGridView.checkedItemPositions
                for (i in 0 until checked.size()) {
                    if (checked.valueAt(i)) {
                        val checkedItem = mGridView.getItemAtPosition(checked.keyAt(i))
                        checkedPhotos.add(checkedItem as Photo)
                    }
                }

                // Check flickr photos exist or not. If no flickr photos, do not display
                // delete confirmation dialog.
                val hasFlickrPhoto = checkedPhotos.fold(false) {
                    // The fold is true if any selected item is a FlickrPhoto; a selection made
                    // only of GooglePhoto items is unlinked at once without a dialog.
                    prev, e -> prev || e is FlickrPhoto
                }
                if (hasFlickrPhoto) {
                    val args = Bundle()
                    // The list is stored in the dialog arguments so createDialog can read it back
                    // under the same "PhotoList" key, even when the dialog is recreated.
                    args.putSerializable("PhotoList", checkedPhotos)

                    // DialogHostFragment receives this fragment as its provider, and createDialog
                    // builds the dialog for DIALOG_DELETE_CONFIRM.
                    val dialog = DialogHostFragment.newInstance(
                            this, DIALOG_DELETE_CONFIRM,
                            args)
                    val fragmentManager = fragmentManager
                    if (fragmentManager != null) {
                        // With no fragment manager, no dialog is shown and nothing is unlinked.
                        dialog.show(fragmentManager, DIALOG)
                    }
                } else {
                    unlinkPhotos(checkedPhotos)
                }

                // Both branches end the mode, and onDestroyActionMode then turns off checkable
                // items.
                mode.finish()
            }
        }
        return true
    }

    override fun onItemCheckedStateChanged(
            mode: ActionMode?, position: Int, id: Long, checked: Boolean) {}

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.photo_action, menu)
        (mGridView.adapter as PhotoListFragment.PhotoGridAdapter).itemsCheckable = true
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // A nullable cast, because the mode can end when the grid has no adapter.
        val adapter = mGridView.adapter as PhotoListFragment.PhotoGridAdapter?
        if (adapter != null) {
            adapter.itemsCheckable = false
            // Invalidating the adapter redraws every item without its check state.
            adapter.notifyDataSetInvalidated()
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returns false because the menu is never changed after onCreateActionMode inflates it.
        return false
    }

    override fun onGridViewSizeSettled(gridView: GridView) {
        mGridView = gridView
        gridView.setMultiChoiceModeListener(this)
        // In modal multiple choice, a long press starts the action mode with this fragment as the
        // listener.
        gridView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE_MODAL
        gridView.onItemClickListener = AdapterView.OnItemClickListener {
            parent, v, position, id ->
            val photos = (mGridView.adapter as PhotoListFragment.PhotoGridAdapter).photos as ArrayList<Photo>

            if (photos.size > 0) {
                // Clamps a stale position to the last index: with 5 photos, position 7 opens photo
                // 4.
                val initial = if (position < photos.size ) position else photos.size - 1
                val viewer = PhotoPagerDialog()
                val args = Bundle()
                // The whole list is passed so the pager can move between photos, starting at the
                // initial position.
                args.putSerializable("param1", photos)
                args.putInt("initialPosition", initial)
                viewer.arguments = args
                val fragmentManager = fragmentManager
                if (fragmentManager != null) {
                    viewer.show(fragmentManager, VIEWER)
                }
            }
        }

        // The grid view is ready. Set the thumbnail pixels. This determine how large to
        // download photos for the thumbnail images.
        val model = getPhotosViewModel() as PhotosModel
        // The thumbnail size is the grid's column width in pixels.
        model.thumbnailPixels = mGridView.columnWidth.toLong()
        // On the first pass largePhotoPixels is still 0, so this reload does nothing; reload needs
        // both sizes.
        model.reload()

        val windowManager = context?.getSystemService(android.content.Context.WINDOW_SERVICE)
                as WindowManager
        val display = Point()
        windowManager.defaultDisplay.getSize(display)
        model.largePhotoPixels = display.let {
            // Twice the longer screen side: a 1080x1920 screen gives 3840.
            Math.max(it.x, it.y) * 2
        }.toLong()
        // With both sizes set, this reload cancels any running task and starts a fresh load.
        model.reload()
    }

    override fun createDialog(requestCode: Int, args: Bundle?): Dialog {
        when (requestCode)
        {
            DIALOG_DELETE_CONFIRM -> {
                val dialog = AlertDialog.Builder(context)
                        .setMessage(getString(R.string.dialog_delete_confirm))
                        .setPositiveButton(android.R.string.yes,
                                DialogInterface.OnClickListener { _, _ ->
                                    if (args != null) {
                                        // Reads the list that onActionItemClicked stored; only the
                                        // positive button unlinks anything.
                                        @Suppress("UNCHECKED_CAST")
                                        val photos = args.get("PhotoList") as List<Photo>

                                        // Unlink from photo database.
                                        unlinkPhotos(photos)
                                    }
                                })
                        .setNegativeButton(android.R.string.no, null)
                        .create()
                return dialog
            }
            else -> throw IllegalArgumentException("Dialog Request code $requestCode is not determined")
        }
    }

    private fun unlinkPhotos(checkedPhotos: List<Photo>) {
        // When the fragment is detached the context is null and nothing is deleted.
        if (context != null) {
            val resolver = context!!.contentResolver
            for (photo in checkedPhotos) {
                if (photo is GooglePhoto) {
                    // A GooglePhoto is deleted through the path number/1/id and a FlickrPhoto
                    // through number/0/id; any other Photo type is skipped.
                    val uri = FenveTixContract.PhotosContract.uri.buildUpon().appendEncodedPath("$fenveTixNumber/1/${photo.id}").build()
                    resolver.delete(uri, null, null)
                } else if (photo is FlickrPhoto) {
                    // Unlink the Flickr photo from the dive log.
                    val uri = FenveTixContract.PhotosContract.uri.buildUpon().appendEncodedPath("$fenveTixNumber/0/${photo.id}").build()
                    resolver.delete(uri, null, null)
                }
            }
        }
    }

    class ModelFactory(val application: Application, val fenveTixNumber: Int) :
            ViewModelProvider.NewInstanceFactory() {
        /**
         * Both models receive the same record number; any other class throws NotImplementedError.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val model = when(modelClass) {
                PhotosModel::class.java -> PhotosModel(application, fenveTixNumber)
                TimeModel::class.java -> TimeModel(application, fenveTixNumber)
                else -> throw NotImplementedError()
            }
            @Suppress("UNCHECKED_CAST")
            return model as T
        }
    }

    class PhotosModel(application: Application, val fenveTixNumber: Int) :
            PhotoListFragment.PhotosViewModel(application)
    {
        /**
         * A value of 0 means not set yet, and reload waits until both sizes are nonzero.
         */
        var thumbnailPixels: Long = 0
        var largePhotoPixels: Long = 0
        /**
         * Holds the running task so the next reload or onCleared can cancel it; onPostExecute
         * clears it.
         */
        var loadingTask: AsyncTask<Unit, Photo, Unit>? = null
        /**
         * A single thread runs load tasks one at a time, in the order they were started.
         */
        private val executor = Executors.newSingleThreadExecutor()

        private val isLoadingPhotos = MutableLiveData<Boolean>()

        /**
         * Handler() binds to the looper of the thread that creates the model, and onChange runs on
         * that thread.
         */
        private val contentObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                // Any change at PhotosContract.uri or below it starts a full reload, if both sizes
                // are known.
                reload()
            }
        }

        override fun onCleared() {
            getApplication<Application>().apply {
                contentResolver.unregisterContentObserver(contentObserver)
            }
            // Cancelling also stops later publishProgress calls from reaching onProgressUpdate.
            loadingTask?.cancel(true)
            executor.shutdown()
        }

        /**
         * The observer is registered on the first access to photos, from getPhotos or from
         * onPreExecute.
         */
        private val photos by lazy {
            getApplication<Application>().apply {
                contentResolver.registerContentObserver(FenveTixContract.PhotosContract.uri,
                        true, contentObserver)
            }

            MutableLiveData<ArrayList<Photo>>()
        }

        override fun getPhotos(): LiveData<ArrayList<Photo>> {
            return photos
        }

        override fun getIsLoadingPhotos(): LiveData<Boolean> {
            return isLoadingPhotos
        }

        fun reload() {
            if (thumbnailPixels != 0L && largePhotoPixels != 0L) {
                loadingTask?.cancel(true)
                // Setting the new task replaces the cancelled one, so onCleared and later reloads
                // act on the newest task.
                loadingTask = LoadTask(thumbnailPixels, largePhotoPixels)
                        .apply { executeOnExecutor(executor) }
            }
        }

        inner class LoadTask(
                private val thumbnailPixels: Long,
                private val largePhotoPixels: Long) : AsyncTask<Unit, Photo, Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                // Sources are read in order, GoogleAccountManager then AppSettings, and their
                // photos are appended in that order.
                val capabilities = arrayOf(GoogleAccountManager, AppSettings)
                capabilities.forEach {capability ->
                    val context = getApplication<Application>()
                    val photos = capability.loadPhotoById(context, fenveTixNumber)
                    photos.forEach {
                        // This return leaves doInBackground entirely, not just this lambda, so no
                        // photos after this point are published.
                        if (isCancelled) return

                        // Set the sizes to load, then publishProgress to add to photos member.
                        if (it is GooglePhoto) {
                            val mediaItem = it.mediaItem
                            val metadata = mediaItem.mediaMetadata
                            val width = if (metadata.width == 0L) 1L else metadata.width
                            val height = if (metadata.height == 0L) 1L else metadata.height

                            // Keeps the photo's aspect ratio at the requested width. With
                            // thumbnailPixels 200 and 4000x3000 metadata this asks for 200x150. A zero
                            // width or height is read as 1 so the division never fails.
                            it.addImageOfSize(thumbnailPixels, thumbnailPixels * height / width)
                            // Uses the same ratio at the large size: 3840 with 4000x3000 metadata
                            // gives 2880, because integer division truncates.
                            it.addImageOfSize(largePhotoPixels, largePhotoPixels * height / width)
                            publishProgress(it)
                        }

                        // Flickr photos are published without size requests, and photos of any
                        // other type are not published.
                        if (it is FlickrPhoto) {
                            publishProgress(it)
                        }
                    }
                }
            }

            override fun onPreExecute() {
                // Runs on the main thread before the background work and empties the list, so only
                // this task's photos show.
                isLoadingPhotos.value = true
                photos.value = ArrayList()
            }

            override fun onProgressUpdate(vararg values: Photo) {
                // The existing list is changed and set again so that observers are notified.
                val photoList = photos.value?: ArrayList()
                // Each publishProgress call passes a single photo.
                photoList.add(values[0])
                photos.value = photoList
            }

            override fun onPostExecute(result: Unit) {
                isLoadingPhotos.value = false
                // A cancelled task does not reach onPostExecute, so it never clears the reference
                // to a newer task.
                loadingTask = null
            }
        }
    }

    class TimeModel(application: Application, fenveTixNumber: Int) :
            AndroidViewModel(application)
    {
        /**
         * The record's row in the logs provider, built by appending the number as its id.
         */
        private val uri: Uri =
                ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, fenveTixNumber.toLong())
        private val contentObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                // Each change starts a new task on AsyncTask's default executor, and each finished
                // task overwrites times.
                LoadTask().execute()
            }
        }

        val times by lazy {
            getApplication<Application>().apply {
                contentResolver.registerContentObserver(uri, true, contentObserver)
            }
            // The initializer runs on the main thread, so onPostExecute cannot assign times before
            // this LiveData is returned.
            LoadTask().execute()
            MutableLiveData<Pair<Calendar?, Calendar?>>()
        }

        override fun onCleared() {
            getApplication<Application>().contentResolver.unregisterContentObserver(contentObserver)
        }

        inner class LoadTask : AsyncTask<Unit, Unit, Pair<Calendar?, Calendar?>>() {
            override fun doInBackground(vararg params: Unit?): Pair<Calendar?, Calendar?> {
                var entryTime: Calendar? = null
                var exitTime: Calendar? = null
                getApplication<Application>().contentResolver.query(
                        uri,
                        arrayOf(
                                "entryTime",
                                "diveTime"),
                        null,
                        null,
                        null)
                        ?.apply {
                            // An empty cursor leaves both times null, which hides the add button.
                            if (count != 0) {
                                moveToFirst()
                                try {
                                    entryTime = GregorianCalendar().apply {
                                        // Column 0 is parsed with the contract's date format; a
                                        // parse failure is rethrown as a RuntimeException in the
                                        // background task.
                                        time = FenveTixContract.dateFormat.parse(getString(0))!!
                                    }
                                    if (!isNull(1)) {
                                        val calendar = GregorianCalendar()
                                        calendar.time = FenveTixContract.dateFormat.parse(getString(0))!!
                                        // The exit time is the entry time plus column 1 in
                                        // minutes: 10:00 plus 45 gives 10:45.
                                        calendar.add(Calendar.MINUTE, getInt(1))
                                        exitTime = calendar
                                    }
                                } catch (exception: ParseException) {
                                    throw RuntimeException(exception)
                                }
                            }
                            close()
                        }

                // A null cursor or an empty result gives a pair of nulls.
                return Pair(entryTime, exitTime)
            }

            override fun onPostExecute(result: Pair<Calendar?, Calendar?>) {
                // Runs on the main thread, so the fragment's observer sees the new pair.
                times.value = result
            }
        }
    }

    companion object {
        /**
         * Tags for the confirmation dialog and the photo viewer in the fragment manager.
         */
        const val DIALOG = "dialog"
        const val VIEWER = "viewer"
        /**
         * The request code that createDialog accepts; any other code throws.
         */
        const val DIALOG_DELETE_CONFIRM = 0
    }
}
