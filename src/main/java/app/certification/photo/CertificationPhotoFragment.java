/*
 * Lets subclasses pick a certification photo from the camera, a document picker or the gallery,
 * copy it into a private certifications directory, and record its file name in the front or rear
 * column of a certifications row. launchPhotoPicker checks the storage permission, creates an
 * empty MediaStore entry as the camera target, reserves a free request code and files the request
 * under it. onActivityResult looks the code up, drops the camera entry when it went unused, and
 * passes the request to SaveImageTask, which copies and checks the image on a background thread
 * and then inserts or updates the row. Pending requests are written to the saved state and read
 * back in onCreate. onAttach has to run before any of this, because it sets the resolver and
 * creates the directory.
 */
package app.certification.photo;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.billing.upgrade.FenveTixContract.CertificationsContract;

import com.zenbevo.android.lib.photo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class CertificationPhotoFragment extends Fragment {

    public static final String logTag = CertificationPhotoFragment.class.getSimpleName();

    /**
     * Maps a request code to its waiting request. launchPhotoPicker adds entries; the result
     * callback removes them whatever the outcome. They are kept in the saved state, so a result
     * that arrives after the fragment is recreated still finds its request.
     */
    public final Map<Integer, PhotoRequest> pendingRequests = new HashMap<>();
    public ContentResolver contentResolver;

    /**
     * Rows store only a bare file name, which is always resolved against this directory.
     */
    public File certificationsDir;


    /**
     * Describes one photo wanted for a certification: which side, which row, and the image
     * location.
     */
    public static class PhotoRequest {
        public enum PhotoSide {
            FRONT,
            REAR
        }

        public final PhotoSide side;
        /**
         * Null means the save inserts a new row; otherwise it updates this row and removes the
         * file it replaces.
         */
        public Long rowId = null;
        /**
         * Set to the camera target when the picker launches, and replaced by the returned data URI
         * when a picker supplies one.
         */
        public Uri imageUri;

        public PhotoRequest(PhotoSide side) {
            this.side = side;
        }
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        this.contentResolver = context.getContentResolver();

        certificationsDir = new File(context.getFilesDir(), "certifications");
        // If the directory is missing and can't be made, attaching fails, since every save and
        // delete needs it.
        if (!certificationsDir.exists() && !certificationsDir.mkdirs()) {
            throw new RuntimeException("dir couldn't be created. " + certificationsDir);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each saved entry is a Bundle under its request code written as a string, so key "3" is
        // restored as request code 3.
        Bundle saved = (savedInstanceState == null) ? null
                : savedInstanceState.getBundle("pendingRequests");
        if (saved != null) {
            for (String requestCode : saved.keySet()) {
                Bundle entry = saved.getBundle(requestCode);
                PhotoRequest request = new PhotoRequest(
                        PhotoRequest.PhotoSide.valueOf(entry.getString("side")));
                // rowId is written only when set, so its absence restores the null that means
                // insert.
                if (entry.containsKey("rowId")) {
                    request.rowId = entry.getLong("rowId");
                }
                request.imageUri = entry.getParcelable("imageUri");
                pendingRequests.put(Integer.valueOf(requestCode), request);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle saved = new Bundle();
        for (Map.Entry<Integer, PhotoRequest> pending : pendingRequests.entrySet()) {
            Bundle entry = new Bundle();
            // The enum is stored by name so that valueOf in onCreate can rebuild it.
            entry.putString("side", pending.getValue().side.name());
            if (pending.getValue().rowId != null) {
                entry.putLong("rowId", pending.getValue().rowId);
            }
            entry.putParcelable("imageUri", pending.getValue().imageUri);
            saved.putBundle(String.valueOf(pending.getKey()), entry);
        }
        outState.putBundle("pendingRequests", saved);
    }


    // Restarts the app once the storage permission has been granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only request code 0, the code launchPhotoPicker uses, and only a granted first
        // permission lead on.
        if (requestCode != 0 || grantResults.length <= 0 ||
                grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Schedules the same activity class to start about 100 ms later through AlarmManager, then
        // ends the process.
        Intent intent = new Intent(this.getContext(), getActivity().getClass());
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this.getContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager) this.getContext().getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }


    public final void launchPhotoPicker(PhotoRequest request) {
        int writePermission = ContextCompat.checkSelfPermission(this.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the permission only the request is made, and no picker opens in this call.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }

        // The camera target is an empty MediaStore image entry titled with the current
        // milliseconds plus ".jpg", passed to the camera as EXTRA_OUTPUT.
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri imageUri = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE")
                .putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        Intent getContentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*");

        // The camera intent is the main choice, and the document and gallery pickers are offered
        // as extra initial intents.
        Intent chooserIntent = Intent.createChooser(takePictureIntent,
                getString(R.string.camera_intent_title))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{getContentIntent, pickIntent});

        int requestCode;
        // Takes the lowest free code from 0 to 0xfff, so with codes 0 and 1 pending the request
        // gets 2.
        for (requestCode = 0; requestCode <= 0xfff; requestCode++) {
            if (!pendingRequests.containsKey(requestCode)) {
                request.imageUri = imageUri;
                pendingRequests.put(requestCode, request);
                break;
            }
        }

        // Once all 4096 codes are pending the loop ends at 0x1000 with nothing stored, and
        // launching fails.
        if (requestCode > 0xfff) {
            throw new RuntimeException("Certification queue is full");
        }

        startActivityForResult(chooserIntent, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Pickers return the chosen image as the intent data. With no intent, or an intent
        // without data, imageUri keeps the camera target. When the camera did not write to that
        // target, the empty entry made for it is deleted.
        PhotoRequest pending = pendingRequests.get(requestCode);
        // For example, when the gallery returns a different image than the camera target, or the
        // user cancels, the unused target entry is removed.
        if (pending != null && pending.imageUri != null && (resultCode != Activity.RESULT_OK
                || (intent != null && intent.getData() != null
                        && !pending.imageUri.equals(intent.getData())))) {
            getActivity().getContentResolver().delete(pending.imageUri, null, null);
        }
        if (resultCode == Activity.RESULT_OK) {
            // This is the same object as pending, so the URI swap below changes the stored
            // request.
            PhotoRequest request = pendingRequests.get(requestCode);
            if (request != null) {
                if (intent != null && intent.getData() != null) {
                    request.imageUri = intent.getData();
                }
                new SaveImageTask(request).execute();
            }
        }

        // The entry goes in every case, so the code is free again and is not written to the saved
        // state.
        pendingRequests.remove(requestCode);
    }


    /**
     * Runs the copy on a background thread and returns null on success, or the error as a
     * Throwable that onPostExecute turns into a toast.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Throwable> {
        public final PhotoRequest request;

        public SaveImageTask(PhotoRequest request) {
            this.request = request;
        }


        @Override
        public Throwable doInBackground(Void... params) {
            // Errors are returned rather than thrown, so that onPostExecute can report them.
            if (request.imageUri == null) {
                return new NullPointerException();
            }

            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            File file = null;

            try {
                inputStream = getActivity().getContentResolver().
                        openInputStream(request.imageUri);
                if (inputStream == null) {
                    return new FileNotFoundException();
                }

                // The copy is named by the current milliseconds with no extension, and this bare
                // name is what the row stores.
                String fileName = String.valueOf(System.currentTimeMillis());

                file = new File(certificationsDir, fileName);
                outputStream = new FileOutputStream(file);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();

                // Check that the copied file can be decoded as an image.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header; outWidth and outHeight stay non-positive when the
                // file can't be decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    ContentValues values = new ContentValues();
                    String columnName;
                    switch (request.side) {
                        case FRONT:
                            columnName = "frontFileName";
                            break;
                        case REAR:
                            columnName = "rearFileName";
                            break;
                        default:
                            return new RuntimeException("No such task");
                    }

                    // Only the column for the requested side is written; the other side's column
                    // is left as it is.
                    values.put(columnName, fileName);

                    if (request.rowId == null) {
                        // Insert new certification with photo.
                        contentResolver.insert(CertificationsContract.uri, values);
                    } else {
                        // Set the photo into the existing certification.
                        Uri detailUri = CertificationsContract.uri.buildUpon()
                                .appendEncodedPath(String.valueOf(request.rowId)).build();

                        // The old name is read before the update, so its file can be removed once
                        // the row points at the new copy.
                        String oldFileName = null;
                        Cursor cursor = contentResolver.query(detailUri,
                                new String[]{columnName}, null, null, null);
                        if (cursor != null) {
                            if (cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                oldFileName = cursor.getString(0);
                            }
                            cursor.close();
                        }

                        // Update first, then delete. When no row takes the new name, the copy is
                        // removed and the save fails.
                        if (contentResolver.update(detailUri, values, null, null) == 0) {
                            // No row was updated, for example because it was deleted in the
                            // meantime, so the new copy has no owner and is removed.
                            file.delete();
                            return new FileNotFoundException();
                        } else if (oldFileName != null) {
                            // The old file is deleted only after the update succeeds, so a failed
                            // update leaves the previous photo in place.
                            File oldFile = new File(certificationsDir, oldFileName);
                            oldFile.delete();
                        }
                    }
                } else {
                    // The copy is not a readable image, so it is removed and no row is changed.
                    file.delete();
                    return new FileNotFoundException();
                }

                return null;

            } catch (IOException e) {
                // The IOException becomes the task result, and a partly written copy is removed.
                // Both streams are closed in finally either way.
                if (file != null) {
                    file.delete();
                }
                return e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }


        @Override
        public void onPostExecute(Throwable throwable) {
            // Any non-null result, whether returned or caught, shows the same failure message.
            if (throwable != null) {
                Toast.makeText(CertificationPhotoFragment.this.getContext(),
                        R.string.get_image_failed, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Clears one photo column of a row and deletes its file only if the update changed a row and a
     * name was stored. The grid calls it for both columns before it deletes the row.
     */
    public final void deletePhotoFile(long rowId, String columnName) {
        Uri detailUri = CertificationsContract.uri.buildUpon()
                .appendEncodedPath(String.valueOf(rowId)).build();

        String oldFileName = null;
        Cursor cursor = contentResolver.query(detailUri,
                new String[]{columnName}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                oldFileName = cursor.getString(0);
            }
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.putNull(columnName);

        // Update first, then physically delete the file.
        if (contentResolver.update(detailUri, values, null, null) != 0 &&
                oldFileName != null) {
            File oldFile = new File(certificationsDir, oldFileName);
            oldFile.delete();
        }
    }
}
