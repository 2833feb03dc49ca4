package app.fenvetix.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenbevo.android.apps.divelogbook.SignActivity;
import com.zenbevo.android.lib.photo.R;

import app.billing.upgrade.SignImageCache;

/**
 * Shows the stored signature for one side of dive log fenveTixNumber and opens SignActivity to sign
 * again.
 */
public class SignatureDialog extends d.k.a.b_2 {

    public SignImageCache.SignSide signType;
    public int fenveTixNumber;
    public ImageView signImage;

    public SignatureDialog() {

    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        if (n_2 != null) {
            this.fenveTixNumber = n_2.getInt("fenveTixNumber");
            this.signType = (SignImageCache.SignSide) n_2.getSerializable("signType");
        }
    }

    @Override
    public Dialog f(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(K(), i0);

        // Window features must be requested before any content is added, so the title is removed
        // while the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        if(m0 != null){
            Window window = m0.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            DisplayMetrics dm = t().getDisplayMetrics();
            // Sized to 95% of the screen each way, e.g. 1080 x 1920 px gives 1026 x 1824.
            int windowWidth = (int)(dm.widthPixels * 0.95);
            int windowHeight = (int)(dm.heightPixels * 0.95);

            params.width = windowWidth;
            params.height = windowHeight;
            window.setAttributes(params);
        }
    }

    @Override
    public View a(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState ) {

        View view = inflater.inflate(2131492920, container, false);

        signImage = (ImageView)view.findViewById(R.id.imageView);

        View signButton = view.findViewById(2131296432);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(j(), SignActivity.class);
                // SignActivity receives the log number and the side under these extra keys.
                intent.putExtra("EXTRA_DIVE_LOG_NUMBER", fenveTixNumber);
                intent.putExtra("EXTRA_SIGN_TYPE", signType);

                a(intent);

                a(false, false);
            }
        });

        return view;
    }

    @Override
    public void G() {
        M = true;

        // The signature is reloaded from SignImageCache on each call. A null bitmap leaves the
        // current image unchanged.
        SignImageCache.getInstance(j()).loadSign(
                fenveTixNumber,
                signType,
               new SignImageCache.BitmapCallback() {
                    @Override
                    public void onLoaded(Bitmap loadedBitmap) {
                        if (null != loadedBitmap) {
                            signImage.setImageBitmap(loadedBitmap);
                        }
                    }
                });
    }
}
