/*
 * Shows one certification row's front and rear photos and its issue, expiration and last-modified
 * dates, and lets the user replace photos, pick or clear dates and delete the rear photo. The row
 * id comes from the "id" argument in onCreate, and onAttach supplies the ContentResolver and the
 * locale date format. updatePhotos queries the row and sets every view, starting asynchronous
 * bitmap loads that FrontPhotoCallback and RearPhotoCallback finish. Date edits write straight to
 * the provider. The observer, registered between onStart and onStop, reruns updatePhotos on each
 * change, so the screen refreshes from the stored row. The first load waits for layout so that
 * image widths are known.
 */
package app.certification.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.billing.upgrade.FenveTixContract;
import app.fenvetix.dialogs.DialogHostFragment;
import app.fenvetix.dialogs.PhotoPagerDialog;

import com.zenbevo.android.lib.photo.file.FilePhoto;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implementing DialogProvider lets DialogHostFragment ask this fragment, through createDialog, for
 * the rear-delete confirmation built under id 0.
 */
public class PhotoDetailFragment extends CertificationPhotoFragment implements DialogHostFragment.DialogProvider {

    public static final String TAG = PhotoDetailFragment.class.getSimpleName();

    /**
     * View fields are public because FrontPhotoCallback and RearPhotoCallback set their images,
     * spinners and button visibility directly; all are assigned in onCreateView.
     */
    public ImageView frontImageView;
    public ProgressBar frontProgressBar;
    public ImageButton frontCameraButton;

    public ImageView rearImageView;
    public ProgressBar rearProgressBar;
    public ImageButton rearAddButton;
    public ImageButton rearDeleteButton;
    public ImageButton rearCameraButton;

    public TextView issueDateText;
    public ImageButton issueDateClearButton;
    public TextView expirationDateText;
    public ImageButton expirationClearButton;

    public TextView lastModifyText;


    /**
     * Set in onAttach, so it is ready before onStart registers the observer and before any query.
     */
    public ContentResolver contentResolver;

    /**
     * Android's locale short date format. It is used both to show dates and to parse the shown
     * text back in dateClickListener, while stored values use FenveTixContract.dateFormat.
     */
    public DateFormat dateFormat;

    /**
     * Holds the last front photo that finished loading. It is null while a load runs, after a
     * failed load and when no row is found. updatePhotos compares against it to skip reloading the
     * same file, and photoClickListener ignores taps while it is null.
     */
    public FilePhoto frontPhoto;

    /**
     * Same role as frontPhoto for the rear side; it is also null when the row has no rear file
     * name.
     */
    public FilePhoto rearPhoto;

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so
     * onChange and the view updates in updatePhotos run on that thread.
     */
    public final ContentObserver contentObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            updatePhotos(PhotoDetailFragment.this);
        }
    };


    /**
     * -1 means no row id was supplied; updatePhotos throws rather than run with it.
     */
    public long fenveTixNumber = -1;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the loaded bitmaps from the image views once the view hierarchy is torn down.
        frontImageView.setImageBitmap(null);
        rearImageView.setImageBitmap(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyForDescendants is true, so changes to child URIs such as this row's own URI also
        // reach the observer.
        contentResolver.registerContentObserver(FenveTixContract.CertificationsContract.uri, true, contentObserver);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops refreshes while the fragment is not started.
        contentResolver.unregisterContentObserver(contentObserver);
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.contentResolver = context.getContentResolver();
        dateFormat= android.text.format.DateFormat.getDateFormat(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if(bundle != null) {
            // Bundle.getLong returns 0, not -1, when "id" is absent.
            fenveTixNumber = bundle.getLong("id");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_photo_detail, container, false);

        frontImageView = (ImageView) root.findViewById(R.id.front_image);
        frontProgressBar = (ProgressBar) root.findViewById(R.id.front_progress);
        frontCameraButton = (ImageButton) root.findViewById(R.id.front_camera_button);


        rearImageView = (ImageView) root.findViewById(R.id.rear_image);
        rearProgressBar = (ProgressBar) root.findViewById(R.id.rear_progress);
        rearAddButton = (ImageButton) root.findViewById(R.id.rear_add_button);
        rearDeleteButton = (ImageButton) root.findViewById(R.id.rear_delete_button);
        rearCameraButton = (ImageButton) root.findViewById(R.id.rear_camera_button);

        issueDateText = (TextView) root.findViewById(R.id.issue_date_text);
        issueDateClearButton = (ImageButton) root.findViewById(R.id.issue_date_clear);

        expirationDateText = (TextView) root.findViewById(R.id.expiration_date_text);
        expirationClearButton = (ImageButton)root.findViewById(R.id.expiration_clear);

        lastModifyText = (TextView) root.findViewById(R.id.last_modify);





        // Widths are zero until the first layout pass, and both the card heights and the requested
        // bitmap sizes depend on them, so the first updatePhotos waits for this callback.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The fragment can be detached before layout completes, and updatePhotos needs an
                // attached fragment and its resources.
                if(!isAdded()) {
                    return;
                }

                // Removed before the layout params change, because setLayoutParams starts another
                // layout pass that would otherwise call this listener again.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);



                final View aFrontRoot  = root.findViewById(R.id.front_photo_root);
                ViewGroup.LayoutParams params = aFrontRoot.getLayoutParams();
                // Height is 0.63 of the measured width, truncated to an int; a 1000 px wide card
                // becomes 630 px tall.
                params.height = (int)(aFrontRoot.getMeasuredWidth() *0.63);
                aFrontRoot.setLayoutParams(params);



                final View aRearRoot  = root.findViewById(R.id.rear_photo_root);
                params = aRearRoot.getLayoutParams();
                params.height = (int)(aRearRoot.getMeasuredWidth() *0.63);
                aRearRoot.setLayoutParams(params);



                // First load of the row, now that the image view widths are known.
                updatePhotos(PhotoDetailFragment.this);

            }//onGlobalLayout()
        });//addOnGlobalLayoutListener.


        frontImageView.setOnClickListener(photoClickListener);
        frontCameraButton.setOnClickListener(cameraClickListener);
        rearImageView.setOnClickListener(photoClickListener);
        rearAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a rear photo sends the same kind of picker request as retaking it, tagged
                // with this row id.
                final PhotoRequest request = new PhotoRequest(PhotoRequest.PhotoSide.REAR);
                request.rowId = fenveTixNumber;
                launchPhotoPicker(request);

            }
        });

        rearDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 makes DialogHostFragment call back createDialog(0, null), which builds the
                // delete confirmation.
                final DialogHostFragment dialog = DialogHostFragment.newInstance(
                        PhotoDetailFragment.this, 0, null);
                dialog.show(getFragmentManager(), "deleteDialog");
            }
        });

        rearCameraButton.setOnClickListener(cameraClickListener);


        issueDateText.setOnClickListener(dateClickListener);
        expirationDateText.setOnClickListener(dateClickListener);

        issueDateClearButton.setOnClickListener(clearDateClickListener);
        expirationClearButton.setOnClickListener(clearDateClickListener);


        return root;
    }




    /**
     * Static so that both the layout listener and the content observer can pass the fragment in.
     * Each call queries the row again and resets the views from it; photo loads are asynchronous
     * and finish in the callbacks. It returns without effect when the fragment is not added and
     * throws IllegalStateException when no row id was set.
     */
    public static void updatePhotos(final PhotoDetailFragment fragment) {

        if(!fragment.isAdded()) {
            return;
        }
        if(fragment.fenveTixNumber == -1) {
            throw new IllegalStateException("");
        }

        final Resources res = fragment.getResources();
        // The requested bitmap size is the view width times density; a 300 px wide view at density
        // 2.0 asks for 600.
        final float density = res.getDisplayMetrics().density;

        final ContentResolver contentResolver = fragment.contentResolver;

        ///////////////////////////////////////////////////////
        //Load the certification row
        {
            // The row URI is the certifications URI with the id appended; for example, id 42 gives
            // .../42.
            final Uri targetUri = FenveTixContract.CertificationsContract.uri
                    .buildUpon().appendEncodedPath(String.valueOf(fragment.fenveTixNumber))
                    .build();

            // Column indices 0 to 4 used below follow this projection order.
            final Cursor certCursor = contentResolver.query(targetUri,
                    new String[]{
                            "frontFileName",
                            "rearFileName",
                            "issueDate",
                            "expirationDate",
                            "lastModifyDate"},

                    null, null, null);
            // A row deleted or missing by now leaves the cursor empty, and that shows as no row.
            if (certCursor != null && certCursor.moveToFirst()) {

                ///////////////////////////////////////////////
                //Front photo
                try {

                    // If the FilePhoto constructor throws FileNotFoundException, the front views
                    // keep whatever state they had.
                    final FilePhoto frontPhoto = new FilePhoto(
                            new File(fragment.certificationsDir,
                                    certCursor.getString(0)));
                    // Reloads only when the file differs from the last one that loaded. Failed
                    // loads leave frontPhoto unset, so the same file is tried again on the next
                    // change.
                    if(!frontPhoto.equals(fragment.frontPhoto)) {

                        // Cleared first so a tap during loading does not open the old photo. The
                        // spinner shows and the camera button hides until FrontPhotoCallback runs.
                        fragment.frontPhoto = null;
                        fragment.frontImageView.setImageBitmap(null);

                        fragment.frontProgressBar.setVisibility(View.VISIBLE);
                        fragment.frontCameraButton.setVisibility(View.GONE);
                        frontPhoto
                                .getImageOfSize(Math.round(fragment.frontImageView.getWidth() * density))
                                .requestBitmap(new FrontPhotoCallback(fragment, frontPhoto));

                    }

                } catch (FileNotFoundException e) {
                    //Do nothing
                }

                //////////////////////////////////////////
                //Rear photo.
                if(certCursor.getString(1) != null) {
                    // This branch runs only when rearFileName is non-null.
                    try {
                        final FilePhoto rearPhoto = new FilePhoto(
                                new File(fragment.certificationsDir,
                                        certCursor.getString(1)));

                        if(!rearPhoto.equals(fragment.rearPhoto)) {

                            // Same reset as the front side; all three rear buttons stay hidden
                            // until RearPhotoCallback decides which ones to show.
                            fragment.rearPhoto = null;

                            fragment.rearImageView.setImageBitmap(null);
                            fragment.rearProgressBar.setVisibility(View.VISIBLE);
                            fragment.rearAddButton.setVisibility(View.GONE);
                            fragment.rearDeleteButton.setVisibility(View.GONE);
                            fragment.rearCameraButton.setVisibility(View.GONE);

                            rearPhoto.getImageOfSize(
                                    Math.round(fragment.rearImageView.getWidth() * density)).requestBitmap
                                    (new RearPhotoCallback(fragment, rearPhoto));
                        }

                    } catch (FileNotFoundException e) {
                        //Do nothing.
                    }

                } else {
                    // With no rear file, only the add button is offered.
                    fragment.rearPhoto = null;
                    fragment.rearImageView.setImageBitmap(null);
                    fragment.rearProgressBar.setVisibility(View.GONE);
                    fragment.rearAddButton.setVisibility(View.VISIBLE);
                    fragment.rearDeleteButton.setVisibility(View.GONE);
                    fragment.rearCameraButton.setVisibility(View.GONE);
                }

                ////////////////////////////////////////////////////
                //Issue date
                fragment.issueDateText.setText("");
                // The text and clear button are reset before parsing, so a null or unparseable
                // stored date leaves an empty field with no clear button.
                fragment.issueDateClearButton.setVisibility(View.GONE);
                try {
                    if(!certCursor.isNull(2)) {
                        // Stored dates are parsed with FenveTixContract.dateFormat and reformatted
                        // in the locale format for display.
                        final Date dateIssued = FenveTixContract.dateFormat.parse(certCursor.getString(2));
                        fragment.issueDateText.setText(fragment.dateFormat.format(dateIssued));
                        fragment.issueDateClearButton.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //////////////////////////////
                //Expiration date.
                fragment.expirationDateText.setText("");
                fragment.expirationClearButton.setVisibility(View.GONE);
                // Same handling as the issue date, for column 3 and the expiration views.
                try {
                    if(!certCursor.isNull(3)) {
                        final Date mExpirationDate = FenveTixContract.dateFormat.parse(certCursor.getString(3));
                        fragment.expirationDateText
                                .setText(fragment.dateFormat.format(mExpirationDate));
                        fragment.expirationClearButton.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //////////////////////////////////////////////////////
                //LastModifyDate.
                fragment.lastModifyText.setText("");
                // Only ParseException is caught; when it occurs the text stays empty.
                try {
                    final Date lastModifyDate =
                            FenveTixContract.dateFormat.parse(certCursor.getString(4));

                    fragment.lastModifyText.setText(
                            fragment.getString(
                                    R.string.last_modify,
                                    fragment.dateFormat.format(lastModifyDate)));

                } catch (ParseException e) {
                    e.printStackTrace();
                }



                // Closed here on the found-row path; the else branch closes it on the empty path.
                certCursor.close();
            } else {
                //No cursor, or no row.
                if (certCursor != null) {
                    certCursor.close();
                }
                // With no row, the spinners stop and both photos are forgotten, so taps on the
                // images do nothing.
                fragment.frontProgressBar.setVisibility(View.GONE);
                fragment.rearProgressBar.setVisibility(View.GONE);

                fragment.frontPhoto = null;
                fragment.rearPhoto = null;

                fragment.issueDateText.setText("");
                fragment.expirationDateText.setText("");
            }

        }
    }

    /**
     * Opens PhotoPagerDialog on a one-item list holding the tapped side's loaded photo, so
     * initialPosition 0 is that photo. Any view other than frontImageView counts as the rear
     * image.
     */
    public final View.OnClickListener photoClickListener =
            new View.OnClickListener() {

        @Override
        public void onClick(View v) {



            if(!isAdded()) {
                return;
            }

            final ArrayList<FilePhoto> imageList =
                    new ArrayList<>();

            if(v == frontImageView) {
                // Nothing opens until this side's bitmap has loaded, since only the load callbacks
                // set frontPhoto and rearPhoto.
                if(frontPhoto == null) {
                    return;
                }
                imageList.add(frontPhoto);
            } else {

                if(rearPhoto == null) {
                    return;
                }
                imageList.add(rearPhoto);

            }


            final PhotoPagerDialog viewerDialog = new PhotoPagerDialog();
            Bundle arguments = new Bundle();
            arguments.putSerializable("param1",
                    imageList);
            arguments.putInt("initialPosition", 0);

            viewerDialog.setArguments(arguments);
            // The child fragment manager ties the viewer's lifetime to this fragment.
            viewerDialog.show(
                    getChildFragmentManager(), "viewer");
        }
    };



    /**
     * Picks the side from the camera button that was tapped. It is attached only to
     * frontCameraButton and rearCameraButton; any other view throws IllegalArgumentException.
     */
    public final View.OnClickListener cameraClickListener =
            new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == frontCameraButton) {
                final PhotoRequest request = new PhotoRequest(PhotoRequest.PhotoSide.FRONT);
                request.rowId = fenveTixNumber;
                launchPhotoPicker(request);

            } else if(v == rearCameraButton) {

                final PhotoRequest request = new PhotoRequest(PhotoRequest.PhotoSide.REAR);
                request.rowId = fenveTixNumber;
                launchPhotoPicker(request);

            } else {
                throw new IllegalArgumentException();
            }

        }
    };

    /**
     * Attached to both date fields; the tapped field decides which column is written.
     */
    public final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            final TextView textView = (TextView) v;

            // The picker starts at the current date and moves to the shown date when the field
            // holds parseable text.
            java.util.GregorianCalendar calendar = new java.util.GregorianCalendar();
            try {
                if (!TextUtils.isEmpty(textView.getText())) {
                    final Date initialDate = dateFormat.parse(textView.getText().toString());
                    calendar.setTime(initialDate);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            final DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getContext(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            // Only year, month and day are set, so the new date keeps the current
                            // time of day.
                            java.util.GregorianCalendar newCalendar = new java.util.GregorianCalendar();
                            newCalendar.set(java.util.Calendar.YEAR, year);
                            // DatePicker and Calendar both count months from 0, so picking March
                            // gives monthOfYear 2, which passes through unchanged.
                            newCalendar.set(java.util.Calendar.MONTH, monthOfYear);
                            newCalendar.set(java.util.Calendar.DATE, dayOfMonth);
                            final Date newDate = newCalendar.getTime();
                            // The text updates at once; the provider update below then triggers
                            // the observer, which rereads the row.
                            textView.setText(dateFormat.format(newDate));
                            final ContentValues values = new ContentValues();

                            // Any field other than issueDateText is taken as the expiration date.
                            if(textView == issueDateText) {
                                values.put("issueDate",
                                        FenveTixContract.dateFormat.format(newDate));
                            } else {
                                values.put("expirationDate",
                                        FenveTixContract.dateFormat.format(newDate));
                            }
                            contentResolver.update(
                                    FenveTixContract.CertificationsContract.uri.buildUpon()
                                            .appendEncodedPath(
                                                    String.valueOf(fenveTixNumber))
                                            .build(), values, null, null);

                        }
                    }, calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH));

            // getContext must return an Activity here, or the cast throws ClassCastException.
            datePickerDialog.setOwnerActivity((Activity) getContext());

            datePickerDialog.show();
        }
    };

    /**
     * Writes SQL NULL to the chosen column. The observer's refresh then finds the column null,
     * leaving the text empty and the clear button hidden. Any view other than issueDateClearButton
     * clears the expiration date.
     */
    public final View.OnClickListener clearDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ContentValues values = new ContentValues();
            if(v == issueDateClearButton) {
                values.putNull("issueDate");
            } else {
                values.putNull("expirationDate");
            }

            contentResolver.update(
                    FenveTixContract.CertificationsContract.uri.buildUpon()
                            .appendEncodedPath(
                                    String.valueOf(fenveTixNumber))
                            .build(), values, null, null);

        }
    };

    /**
     * Only id 0 is supported. It builds a yes/no confirmation whose positive button deletes the
     * rear photo for this row through deletePhotoFile with the "rearFileName" column; other ids
     * throw IllegalArgumentException.
     */
    @Override
    public Dialog createDialog(int id, Bundle args) {
        switch (id) {
            case 0:
                return new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.confirm_delete_rear)
                        .setPositiveButton(
                                getString(android.R.string.yes),
                                new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        deletePhotoFile(fenveTixNumber, "rearFileName");

                                    }
                                })
                        .setNegativeButton(getString(android.R.string.no), null)
                        .create();
            default:
                throw new IllegalArgumentException();
        }
    }
}
