/*
 * Represents one image by its URI plus either a size category or pixel dimensions, and loads its
 * Bitmap asynchronously. requestBitmap runs at most one ImageLoadTask per Image at a time, and
 * callbacks from later requests join the running task. The task reads and decodes the URI's stream
 * off the main thread; on success it caches the bitmap and calls onLoaded on each callback. Loaded
 * bitmaps are held strongly in a static list shared by all images, and their summed byte size is
 * capped by maxCacheBytes with the oldest evicted first. Each Image keeps only a soft reference to
 * its own bitmap. Images are ordered by size category or by pixel area.
 */
package com.zenbevo.android.lib.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 1枚の画像を表現する。
 */
public class Image implements Comparable<Image>, Serializable {
    /** 大きさの順番の参考となる詳細補正 */
    public static interface Size {
    }

    /** ImageLoadTaskのコールバック */
    public static interface LoadBitmapCallback {
        /**
         * Called on the main thread from onPostExecute after a successful load.
         */
        void onLoaded(Bitmap bitmap);

        /**
         * Called from onProgressUpdate with the exception thrown while loading, or directly by
         * requestBitmap when the executor rejects the task.
         */
        void onError(Throwable cause);
    }

    /**
     * Bitmapを読み込むAsyncTask
     */
    public class ImageLoadTask extends AsyncTask<Void, Throwable, Bitmap> {
        /** コールバック */
        public final List<LoadBitmapCallback> callbacks = new ArrayList<Image.LoadBitmapCallback>();

        @Override
        public Bitmap doInBackground(Void... params) {
            return loadImage();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // Clearing loadTask lets a later requestBitmap start a fresh load, after a failed one
            // too.
            loadTask = null;
            // Cancelled or failed loads stop here without calling onLoaded; failures that threw
            // were already reported through onProgressUpdate.
            if (isCancelled() || result == null) {
                // 処理を実施しない
                return;
            }
            // キャッシュに登録
            applyBitmap(Image.this, result);

            // 現在のコールバックを連携
            for (LoadBitmapCallback callback : callbacks) {
                callback.onLoaded(result);
            }
        }

        @Override
        public void onProgressUpdate(Throwable... values) {
            if (isCancelled()) {
                // 処理を実施しない
                return;
            }
            // 現在のコールバックを連携
            for (LoadBitmapCallback callback : callbacks) {
                // Only the first value is used; loadImage publishes a single exception per
                // failure.
                callback.onError(values[0]);
            }
        }

        /** 画像を読み込む。 */
        public Bitmap loadImage() {
            // まず、キャッシュの存在を確認
            synchronized (Image.class) {
                // A bitmap still reachable through the soft reference is returned without reading
                // the URI again. This uses the same Image.class lock that guards cacheBitmap and
                // clearCache.
                Bitmap bitmap = bitmapRef.get();
                if (bitmap != null) {
                    // キャッシュがあれば終了
                    return bitmap;
                }
            }
            // Cancellation is checked both before and after the blocking read, so a cancelled task
            // neither starts reading nor returns a result.
            if (this.isCancelled()) {
                // 処理を実施しない
                return null;
            }
            // ロード処理
            Bitmap bitmap;
            try {
                // Any exception here is published to the main thread, not only IOException.
                bitmap = loadBitmap();
            } catch (Exception e) {
                // エラーを連携
                publishProgress(e);
                // 処理を終了
                return null;
            }
            if (this.isCancelled()) {
                // 処理を実施しない
                return null;
            }
            // 既にキャッシュされているかもしれないが
            // 上書いて問題ないので確認しない
            return bitmap;
        }
    }
    /**
     * 画像のURI
     */
    public final URI uri;
    /** 大きさの順番の参考となる詳細補正 */
    public Size size;
    /** 画像の大きさ */
    public Integer width, height;
    /** ロードしたBitmap */
    public transient SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(
            null);
    /** Bitmapをロード中のTask */
    public transient ImageLoadTask loadTask;
    /** Bitmapキャッシュ (強参照で保持) */
    public static List<Bitmap> cachedBitmaps = new ArrayList<Bitmap>();
    /** keepしたサイズ */
    public static long cachedBytes = 0;
    /** Bitmapのキャッシュの限界Byte */
    public static long maxCacheBytes;

    /**
     * コンストラクタ。 <br>
     * 大きさ補正による大きさの比較用
     */
    public Image(URI uri, Size size) {
        // This constructor does no argument checks; width and height stay null, so ordering relies
        // on size alone.
        this.uri = uri;
        this.size = size;
    }

    /**
     * コンストラクタ。 <br>
     */
    public Image(URI uri, int width, int height) {
        // A null URI or a non-positive dimension is rejected with IllegalArgumentException.
        if ((uri == null) || (width <= 0) || (height <= 0)) {
            throw new IllegalArgumentException();
        }
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    /** Restores the empty cache reference, which is not serialized. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // bitmapRef is transient and would be null after deserialization; a fresh empty reference
        // keeps bitmapRef.get() callers working.
        in.defaultReadObject();
        bitmapRef = new SoftReference<Bitmap>(null);
    }

    /**
     * 読み込んだBitmapをキャッシュに登録する。
     */
    public static void applyBitmap(Image image, Bitmap bitmap) {
        // Routes onPostExecute's result into the given image's cacheBitmap.
        image.cacheBitmap(bitmap);
    }

    /**
     * 1枚の画像を読み込む。 <br>
     * 
     * @throws IOException
     *             読み込み時に発生したエラー
     */
    public Bitmap loadBitmap() throws IOException {
        InputStream stream = null;
        try {
            // Converting to a URL needs an absolute URI with a scheme that java.net.URL handles;
            // otherwise this throws before anything is read.
            stream = uri.toURL().openStream();

            // The stream is closed in the finally block whether decoding succeeds or throws, and
            // errors from close are ignored.
            return BitmapFactory.decodeStream(stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when compareTo gives zero and the URIs match; compareTo throws
        // IllegalArgumentException for images it cannot order.
        if (o == null) {
            return false;
        }
        Image other = (Image) o;
        return ((compareTo(other) == 0) && uri.equals(other.uri));
    }

    /**
     * 画像のBitmapをロードし、キャッシュし、処理を開始する。
     * ロード完了後、コールバックにBitmapが連携される。
     */
    public void requestBitmap(LoadBitmapCallback callback) {
        // 既にリクエストされているかを調べる
        RejectedExecutionException error = null;
        // While a load is running, a second request only adds its callback. loadTask is cleared in
        // onPostExecute, so a later request starts a new task, which returns at once if the
        // soft-referenced bitmap is still present.
        if (loadTask != null) {
            // 実行中のリクエストにコールバックを連携要求
            loadTask.callbacks.add(callback);
        } else {
            // 新しいリクエストを開始
            loadTask = new ImageLoadTask();
            // コールバックを連携
            loadTask.callbacks.add(callback);

            // タスクを実行。エラーの場合は連携する。
            try {
                // 並列処理可能なスレッドプールで実行
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {
                // 実行を拒否された場合はタスクを破棄
                loadTask.cancel(true);
                // The rejected task is dropped so the next request can try again.
                loadTask = null;
                // エラーを記憶
                error = e;
            }
        }
        // エラーがあったら連携
        if (error != null) {
            // The rejection is reported straight to this request's callback, on the calling
            // thread, after loadTask has been reset.
            callback.onError(error);
        }
    }

    /**
     * 1つ前のBitmapをCacheから消して新しいBitmapをCache <br>
     */
    public final void cacheBitmap(Bitmap bitmap) {
        // All reads and writes of the shared static cache fields happen under the Image.class
        // lock.
        synchronized (Image.class) {
            // 存在している場合はキャッシュから削除
            clearCache();
            // 所有することにより、GCで削除されるのを防ぐ。
            bitmapRef = new SoftReference<Bitmap>(bitmap);
            // The strong reference in cachedBitmaps keeps the bitmap alive; once it is evicted,
            // only the soft reference remains and the bitmap may be collected.
            cachedBitmaps.add(bitmap);
            // Integer.BYTES is 4, so each pixel adds 4 bytes. A 100x100 bitmap adds 40000, and
            // maxCacheBytes is compared in the same unit.
            cachedBytes += bitmap.getWidth() * bitmap.getHeight()
                    * Integer.BYTES;
            // キャッシュからはみ出した分を開放する。
            while ((cachedBytes > Image.maxCacheBytes)
                    && (Image.cachedBitmaps.size() > 0)) {
                // Eviction starts at the front, so the earliest cached bitmap goes first. The
                // newly added bitmap is evicted too if it alone exceeds maxCacheBytes; with
                // maxCacheBytes at 0, every bitmap is dropped right away.
                Bitmap removed = Image.cachedBitmaps.remove(0);
                Image.cachedBytes -= removed.getWidth()
                        * removed.getHeight()
                        * Integer.BYTES;
                if (cachedBytes < 0) {
                    // 負になったら0に戻す
                    cachedBytes = 0;
                }
            }
        }
    }

    /** 画像キャッシュをクリア */
    public void clearCache() {
        synchronized (Image.class) {
            // Only this image's own bitmap is removed. If it was already evicted, remove returns
            // false and the byte count is left alone, so its bytes are not subtracted twice.
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null) {
                // いったんリファレンスを削除
                bitmapRef.clear();
                if (cachedBitmaps.remove(bitmap)) {
                    // キャッシュから削除できたので、サイズをデクリメントする。
                    cachedBytes -= bitmap.getWidth()
                            * bitmap.getHeight()
                            * Integer.BYTES;
                    if (cachedBytes < 0) {
                        // 負になったら0に戻す
                        cachedBytes = 0;
                    }
                }
            }
        }
    }

    @Override
    public int compareTo(Image another) {
        // size takes priority when both images have one, and it must be an enum constant or the
        // cast throws ClassCastException. Otherwise areas are compared; for example, 100x200
        // against 150x150 gives 20000 - 22500 = -2500, so the first image is smaller.
        if ((size != null) && (another.size != null)) {
            // サイズの大小を連携
            return ((Enum<?>) size).ordinal() - ((Enum<?>) another.size).ordinal();
        } else if ((width != null) && (height != null)
                && (another.width != null) && (another.height != null)) {
            // 大きさの大小を連携
            return width * height
                    - another.width * another.height;
        }
        // Images that cannot be compared by either rule, such as one with only a size and one with
        // only dimensions, throw instead of being ordered.
        throw new IllegalArgumentException();
    }
}
