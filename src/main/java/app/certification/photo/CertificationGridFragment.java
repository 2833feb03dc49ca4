/*
 * Shows a grid of thumbnails, one for each certification whose front image file exists in
 * certificationsDir. From the grid the user can open a certification, start adding a new one from
 * the empty view, or delete several at once through a multi-choice action mode. reloadPhotos
 * queries the certifications URI and installs a fresh adapter each time it runs: once in onStart,
 * and again on every change the content observer reports while registered between onStart and
 * onStop. Deleting clears both photo columns and files through the inherited deletePhotoFile and
 * then deletes the row. The global layout listener sizes the columns from the grid width, and
 * onDestroyView detaches both listeners.
 */
package app.certification.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import app.billing.upgrade.FenveTixContract.CertificationsContract;

import com.zenbevo.android.apps.divelogbook.CertificationActivity;
import com.zenbevo.android.lib.photo.R;
import com.zenbevo.android.apps.divelogbook.view.CheckableImageView;
import com.zenbevo.android.lib.photo.PhotoAdapter;
import com.zenbevo.android.lib.photo.file.FilePhoto;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class CertificationGridFragment extends CertificationPhotoFragment
        implements AbsListView.MultiChoiceModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    public final static String className = CertificationGridFragment.class.getName();

    /**
     * Hides the superclass field of the same name: this onAttach sets this one and super.onAttach
     * sets the inherited one, both from the same Context.
     */
    public ContentResolver contentResolver;
    public GridView gridView;
    public View emptyView;


    /**
     * A Handler built with no Looper uses the Looper of the thread that creates the fragment, so
     * onChange, and with it every grid update, runs on that thread.
     */
    public final ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean self) {
            reloadPhotos();
        }
    };


    @Override
    public void onDestroyView() {
        // Unhooks this fragment from the grid whose view is being torn down, so no layout or
        // selection callback reaches it afterwards.
        gridView.setMultiChoiceModeListener(null);
        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();

        // Reload before registering, because changes made while the fragment was stopped were not
        // observed.
        reloadPhotos();

        // Reload whenever the certifications change.
        contentResolver.registerContentObserver(
                CertificationsContract.uri, true, contentObserver);
    }


    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so no reload runs while the fragment is stopped.
        contentResolver.unregisterContentObserver(contentObserver);
        super.onStop();
    }


    public final void reloadPhotos() {
        // The observer can fire after the view is destroyed or the fragment is detached, and
        // getResources below needs an attached fragment.
        if (gridView == null || this.getContext() == null || !this.isAdded()) {
            return;
        }

        CertificationGridAdapter adapter = new CertificationGridAdapter(
                getContext().getApplicationContext());
        adapter.showFooter = false;

        // Only the id and front file name are read; a row whose front file is missing on disk gets
        // no tile, even if it has a rear photo.
        Cursor cursor = contentResolver.query(CertificationsContract.uri,
                new String[]{BaseColumns._ID, "frontFileName"},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String fileNameString = cursor.getString(1);
                File file = new File(certificationsDir, fileNameString);
                if (file.exists()) {
                    try {
                        // Thumbnails are 140 dp converted to pixels, for example density 2.0 gives
                        // round(280.0) = 280 px.
                        float density = this.getResources().getDisplayMetrics().density;
                        CertificationPhoto photo =
                                new CertificationPhoto(cursor.getLong(0), file);
                        photo.addImageOfSize(Math.round(density * 140f));
                        // A photo whose construction throws FileNotFoundException is left out, and
                        // the other rows still load.
                        adapter.photos.add(photo);
                    } catch (FileNotFoundException ignored) {
                    }
                }
            }

            cursor.close();
        }

        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.contentResolver = context.getContentResolver();
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
        ArrayList<CertificationPhoto> selectedPhotos = new ArrayList<>();

        // The array can hold entries for positions that are no longer checked, so valueAt filters
        // them, and keyAt gives the grid position.
        SparseBooleanArray checked = gridView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                int position = checked.keyAt(i);
                selectedPhotos.add(
                        (CertificationPhoto) gridView.getItemAtPosition(position));
            }
        }

        switch (item.getItemId()) {
            case R.id.delete:
                for (CertificationPhoto photo : selectedPhotos) {
                    long certificationId = photo.certificationId;
                    if (contentResolver == null) {
                        continue;
                    }

                    // File columns are cleared first because deletePhotoFile reads the stored file
                    // name from the row, which no longer exists once it is deleted.
                    deletePhotoFile(certificationId, "frontFileName");
                    deletePhotoFile(certificationId, "rearFileName");

                    // Per-row URI: the id is appended as a path segment, so id 42 gives the base
                    // URI followed by "/42".
                    Uri detailUri = CertificationsContract.uri.buildUpon()
                            .appendEncodedPath(String.valueOf(certificationId)).build();
                    contentResolver.delete(detailUri, null, null);
                }
                mode.finish(); // Action picked, so close the CAB
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // selectionMode tells onBindView to make tiles checkable, and the empty view is hidden
        // while a selection is active.
        mode.getMenuInflater().inflate(R.menu.selection, menu);

        CertificationGridAdapter adapter =
                (CertificationGridAdapter) gridView.getAdapter();
        if (adapter != null) {
            adapter.selectionMode = true;
        }
        emptyView.setVisibility(View.GONE);

        return true;
    }


    @Override
    public void onDestroyActionMode(ActionMode mode) {
        CertificationGridAdapter adapter =
                (CertificationGridAdapter) gridView.getAdapter();
        if (adapter != null) {
            adapter.selectionMode = false;
            // Invalidating the data set makes the grid rebind its tiles, so onBindView turns
            // checkability off again.
            adapter.notifyDataSetInvalidated();
        }
        emptyView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onItemCheckedStateChanged(ActionMode mode,
            int position, long id, boolean checked) {

    }


    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }


    @Override
    public void onGlobalLayout() {
        // Layout passes can still arrive while the fragment is detached, and getResources would
        // then fail.
        if (!this.isAdded()) {
            return;
        }

        // Set grid column numbers.
        float density = this.getResources().getDisplayMetrics().density;
        int viewWidth = gridView.getWidth();
        int viewHeight = gridView.getHeight();
        // Three columns is the fallback while the grid has not been measured yet.
        int columnNumber = 3;
        if (viewWidth != 0 && viewHeight != 0) {
            // The division truncates, for example width 1080 at density 3.0 gives 1080 / 420 =
            // 2.57, which becomes 2 columns.
            columnNumber = (int) (viewWidth / (density * 140f));
        }
        gridView.setNumColumns(columnNumber);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                R.layout.fragment_certification_grid, container, false);

        gridView = rootView.findViewById(R.id.gridView);
        gridView.setMultiChoiceModeListener(this);
        // In this mode a long press starts the action mode, and this fragment receives its
        // callbacks.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        emptyView = rootView.findViewById(2131296316);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request with no rowId makes the save insert a new certification row with this
                // front photo.
                launchPhotoPicker(new PhotoRequest(PhotoRequest.PhotoSide.FRONT));
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CertificationGridAdapter adapter =
                        (CertificationGridAdapter) gridView.getAdapter();
                // Each item is a CertificationPhoto, so the click can pass the row id on to
                // CertificationActivity as an extra.
                CertificationPhoto photo = (CertificationPhoto) adapter.getItem(position);

                Intent intent = new Intent(getContext(), CertificationActivity.class);
                intent.putExtra("com.zenbevo.android.apps.divelogbook.EXTRA_CERTIFICATION_ID",
                        photo.certificationId);
                startActivity(intent);
            }
        });

        return rootView;
    }


    /**
     * Pairs a file photo with the id of its certifications row, so that clicks and selections lead
     * back to the row.
     */
    public static class CertificationPhoto extends FilePhoto {

        public final long certificationId;


        public CertificationPhoto(long certificationId, File file) throws FileNotFoundException {
            super(file);
            this.certificationId = certificationId;
        }
    }


    public static class CertificationGridAdapter extends PhotoAdapter {

        /**
         * Read each time a tile is bound, so a change only shows once the tiles are rebound.
         */
        public boolean selectionMode = false;


        public CertificationGridAdapter(Context context) {
            super(context, R.layout.view_grid_item, com.zenbevo.android.lib.photo.R.id.imageView);
        }


        @Override
        public void onBindView(int position, View view, ViewGroup parent) {
            // Assumes every bound view is a CheckableImageView and makes it checkable only during
            // selection.
            CheckableImageView imageView = (CheckableImageView) view;
            imageView.setCheckable(selectionMode);
        }
    }
}
