package app.billing.upgrade;

import android.content.Context;

import com.zenbevo.android.lib.photo.Photo;

import java.util.Calendar;

public interface PhotoSource {
	b.b0.h_2<Photo> loadPhotoById(Context context, Integer id);
	b.b0.h_2<Photo> loadPhotosInRange(Context context, Calendar start, Calendar end);
}
