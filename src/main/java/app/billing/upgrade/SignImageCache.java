/*
 * Loads and saves the guide and buddy signature bitmaps of a log row. A process-wide instance
 * keeps up to four bitmaps, keyed by side name plus log id. A load checks that map first. On a
 * miss it reads a file name from the row's guideSign or buddySign column and decodes that file
 * from a "signs" folder under the app's files directory. A save puts the bitmap in the map at
 * once, then on its own thread deletes the old file, writes a PNG and stores the new name, or
 * null, in the row. Any change notified under the database URI empties the map.
 */
package app.billing.upgrade;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class SignImageCache {
    public static SignImageCache instance;

    /**
     * Synchronized so two threads can't build two instances; the application context is kept so
     * that no Activity is held.
     */
    public static synchronized SignImageCache getInstance(Context context) {
        if (instance == null)
            instance = new SignImageCache(context.getApplicationContext());
        return instance;
    }

    public final File signDir;
    public final ContentResolver resolver;
    public final Random random = new Random(System.currentTimeMillis());
    // Keeps at most four bitmaps, dropping the oldest entry
    public final LinkedHashMap<String, Bitmap> bitmapCache = new LinkedHashMap<String, Bitmap>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // A put that brings the size to five removes the first-inserted key. The map is
            // insertion-ordered, so neither reading an entry nor putting an existing key again
            // moves it.
            return this.size() > 4;
        }
    };

    public SignImageCache(Context context) {
        resolver = context.getContentResolver();
        File fileDir = context.getFilesDir();
        signDir = new File(fileDir, "signs");
        // The folder is created at construction; if that fails, the constructor throws and
        // getInstance leaves instance null.
        if (!signDir.exists() && !signDir.mkdirs())
            throw new RuntimeException("dir couldn't be created. " + signDir);

        // With notifyForDescendants true, changes to URIs below the database path also clear the
        // map; the Handler runs onChange on the main thread.
        resolver.registerContentObserver(FenveTixContract.DatabaseContract.uri, true, new ContentObserver(new Handler(context.getMainLooper())) {

            @Override
            public void onChange(boolean selfChange) {
                clearCache();
            }
        });
    }

    /**
     * Every read and write of bitmapCache locks the map itself, since loads run on AsyncTask
     * threads and the observer runs on the main thread.
     */
    public void clearCache() {
        synchronized(bitmapCache) {
            bitmapCache.clear();
        }
    }

    public static interface BitmapCallback {
        public void onLoaded(Bitmap bitmap);
    }

    public static enum SignSide {
        GUIDE,
        BUDDY
    }

    public class SignLoadTask extends AsyncTask<Void, Void, Bitmap> {
        public final int logId;
        public final SignSide side;
        public final BitmapCallback callback;

        public SignLoadTask(int logId, SignSide side, BitmapCallback callback) {
            this.logId = logId;
            this.side = side;
            this.callback = callback;
        }

        public Bitmap loadBitmap() {
            // For example, GUIDE with log 12 gives "GUIDE12".
            String key = side.name() + logId;
            synchronized (bitmapCache) {
                if (bitmapCache.containsKey(key)) {
                    Bitmap bitmap = bitmapCache.get(key);
                    // A cached null (stored when there was no file) or a recycled bitmap is not
                    // returned, so the load falls through and queries and decodes again.
                    if (bitmap != null && !bitmap.isRecycled())
                        return bitmap;
                }
            }
            // The lock is released during the query and decode, so two loads of the same key can
            // both decode; the later put replaces the earlier one.
            File signFile = querySignFile(SignImageCache.this, logId, side);
            Bitmap bitmap = null;
            if (signFile != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                // decodeFile returns null when the file is missing or can't be decoded, and that
                // null is cached below.
                bitmap = BitmapFactory.decodeFile(signFile.getPath(), options);
            }
            synchronized (bitmapCache) {
                bitmapCache.put(side.name() + logId, bitmap);
            }

            return bitmap;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            return loadBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, and the callback may receive null.
            callback.onLoaded(bitmap);
        }
    }

    public class SignSaveThread extends Thread {
        public final int logId;
        public final SignSide side;
        public final Bitmap bitmap;

        public SignSaveThread(int logId, SignSide side, Bitmap bitmap) {
            this.logId = logId;
            this.side = side;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // The previous file is deleted first even when the bitmap is null, so a null save
            // clears the sign.
            File oldFile = querySignFile(SignImageCache.this, logId, side);
            if (oldFile != null)
                oldFile.delete();

            String column = columnFor(side);
            ContentValues values = new ContentValues();
            if (bitmap != null) {
                // The name is the current time to the second as yyyyMMddHHmmss, an underscore and
                // a random int from 0 to Integer.MAX_VALUE - 1, then ".png".
                String name = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS_%2$s.png", new Date(), random.nextInt(Integer.MAX_VALUE));
                File file = new File(signDir, name);
                if (!file.getParentFile().exists() && !file.getParentFile().mkdirs())
                    throw new RuntimeException("cannot make dir " + file.getParentFile());

                OutputStream os = null;
                try {
                    os = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } catch (FileNotFoundException e) {
                    // Ends this thread before the row update; the old file is already deleted by
                    // then.
                    throw new RuntimeException(e);
                } finally {
                    if (os != null)
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                values.put(column, name);
            } else
                values.putNull(column);

            // Writes the new file name, or null, to the one log row addressed by its id.
            resolver.update(ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, logId), values, null, null);
        }
    }

    public void loadSign(int logId, SignSide side, BitmapCallback callback) {
        new SignLoadTask(logId, side, callback).execute();
    }

    public void storeSign(int logId, SignSide side, Bitmap bitmap) {
        // The map is updated before the file is written, so a load started now returns this bitmap
        // without reading disk.
        synchronized (bitmapCache) {
            bitmapCache.put(side.name() + logId, bitmap);
        }

        new SignSaveThread(logId, side, bitmap).start();
    }

    /**
     * Returns null when the row is missing or its column is null. A non-null File is only built
     * from the stored name, and may not exist on disk.
     */
    public static File querySignFile(SignImageCache cache, int logId, SignSide side) {
        File ret = null;
        String column = columnFor(side);
        Cursor cursor = cache.resolver.query(ContentUris.withAppendedId(FenveTixContract.LogsContract.uri, logId), new String[]{column}, null, null, null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String name = cursor.getString(0);
            if (name != null) {
                ret = new File(cache.signDir, name);
            }
        }
        cursor.close();
        return ret;
    }

    /**
     * Maps each side to the log column holding its file name; the default branch is not reached by
     * the two current constants.
     */
    public static String columnFor(SignSide side) {
        String column;
        switch (side) {
            case GUIDE:
                column = "guideSign";
                break;
            case BUDDY:
                column = "buddySign";
                break;
            default:
                throw new IllegalArgumentException();
        }
        return column;
    }
}
