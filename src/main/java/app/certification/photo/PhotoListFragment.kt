/*
 * Hosts a photo grid whose adapter, view model and size callback all come from a listener, found
 * when the fragment attaches. The parent fragment is preferred over the host context. After the
 * view is created, sizing is retried through post until the grid has a nonzero width and height.
 * Then it sets the column count and the image cache cap, registers the loading and photo
 * observers, and tells the listener that the size is settled. The adapter greys out photos in its
 * disabled list and can make items checkable.
 */
package app.certification.photo

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zenbevo.android.apps.divelogbook.view.CheckableImageView
import com.zenbevo.android.lib.photo.Image
import com.zenbevo.android.lib.photo.Photo
import com.zenbevo.android.lib.photo.PhotoAdapter

class PhotoListFragment : Fragment() {

    /**
     * Assigned in onCreateView. The observers and calculateGridViewSize read it, so none of them
     * may run before the view exists.
     */
    lateinit var mGridView: GridView
    private var listener:OnFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mGridView = inflater.inflate(R.layout.photo_gridview, container, false) as GridView
        // Both observers cast this adapter to PhotoGridAdapter, so a listener has to be attached
        // by this point.
        mGridView.adapter = listener?.getAdapter()
        // Posting defers sizing until after the first layout pass, which is when the width and
        // height can become nonzero.
        mGridView.post { calculateGridViewSize(this) }
        return mGridView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 判断Parent Fragment 是否实现了 OnFragmentInteractionListener
        // 优先用 Parent Fragment
        // 没有再用onAttach(context)
        val parentFragment = parentFragment
        listener = when {
            parentFragment is OnFragmentInteractionListener -> parentFragment
            context is OnFragmentInteractionListener -> context
            else -> throw RuntimeException("$parentFragment or $context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        // Dropped so the fragment keeps no reference to its host after it detaches.
        listener = null
        super.onDetach()
    }

    companion object {
        /**
         * Keeps reposting itself until layout gives real dimensions, and stops once the fragment
         * is detached. Every run that gets past sizing adds a new pair of observers.
         */
        fun calculateGridViewSize(fragment: PhotoListFragment) {
            if (!fragment.isDetached) {
                val width = fragment.mGridView.width
                val height = fragment.mGridView.height
                if (width == 0 || height == 0) {
                    // 暂时无法计算View大小,延时重新计算
                    fragment.mGridView.post { calculateGridViewSize(fragment) }
                    return
                } else {
                    // Columns are at least 110dp wide. 1080px at density 3 gives 1080 / 330 = 3
                    // columns of 360px. A grid narrower than one column still gets one.
                    val columnCount =
                        (width / (110 * fragment.resources.displayMetrics.density)).toInt().coerceAtLeast(1)
                    val columnWidth = width / columnCount
                    // Counts the square cells that fit in the height, dropping any partial row.
                    // For example, 1800px of height with 360px columns gives 5 rows, which is the
                    // figure used in the cache example.
                    val rowCount = height / columnWidth

                    // The cache product below is computed in Long so large grids cannot overflow
                    // Int. For 360px × 3 columns × 5 rows it is 23,328,000 bytes before the cap.
                    fragment.mGridView.numColumns = columnCount

                    // 按可见格子数估算图片缓存上限, 不超过最大内存的三分之一
                    Image.maxCacheBytes = Math.min(
                        columnWidth.toLong() * columnWidth * columnCount * rowCount * 4 * 3,
                        Runtime.getRuntime().maxMemory() / 3L)

                    // Observers attach only after sizing. The fragment's view is their lifecycle
                    // owner, so they stop once the view is destroyed.
                    val vm = fragment.listener!!.getPhotosViewModel()
                    vm.getIsLoadingPhotos().observe(fragment.viewLifecycleOwner, LoadingObserver(fragment))
                    vm.getPhotos().observe(fragment.viewLifecycleOwner, PhotosObserver(fragment))

                    // Called only after the columns and observers are in place, so the host sees
                    // the final layout.
                    fragment.listener!!.onGridViewSizeSettled(fragment.mGridView)
                }
            }
        }

    }

    /**
     * Supplies what the fragment does not create itself. It is implemented by either the parent
     * fragment or the host context.
     */
    interface OnFragmentInteractionListener {
        fun getAdapter(): PhotoListFragment.PhotoGridAdapter
        fun getPhotosViewModel(): PhotoListFragment.PhotosViewModel
        fun onGridViewSizeSettled(view: GridView)
    }

    /**
     * Binds each grid item's enabled and checkable state. The images themselves are bound by
     * PhotoAdapter, using the item layout and image view id passed here.
     */
    class PhotoGridAdapter(context: Context) : PhotoAdapter(context, R.layout.photo_gridview_item_theme_default,
        com.zenbevo.android.lib.photo.R.id.imageView
    ) {
        var itemsCheckable = false
        /**
         * Photos listed here are shown and treated as disabled. Matching uses List.contains, so
         * Photo equality decides what matches. An empty list means every item is enabled.
         */
        var disabledPhotos: List<Photo> = ArrayList()

        override fun onBindView(position: Int, customLayoutView: View, parent: ViewGroup) {
            val item = customLayoutView as CheckableImageView
            // The enabled look must match isEnabled below, so that items shown as disabled also
            // ignore clicks.
            item.setEnabled(!disabledPhotos.contains(getItem(position)))
            item.setCheckable(itemsCheckable)
        }

        /**
         * Lets the grid skip per-position checks when nothing is disabled.
         */
        override fun areAllItemsEnabled(): Boolean {
            return disabledPhotos.isEmpty()
        }

        override fun isEnabled(position: Int): Boolean {
            return !disabledPhotos.contains(getItem(position))
        }
    }

    /**
     * Provides the two LiveData streams that the fragment observes once sizing is done.
     */
    abstract class PhotosViewModel(application: Application) : AndroidViewModel(application) {

        /**
         * 照片列表的LiveData
         */
        abstract fun getPhotos(): LiveData<ArrayList<Photo>>

        /**
         * 是否正在加载的LiveData
         */
        abstract fun getIsLoadingPhotos(): LiveData<Boolean>
    }
}
