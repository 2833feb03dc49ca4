/*
 * Displays a dialog of nearly full-screen size that shows one stored signature image, with a
 * button that starts SignActivity. The log number and side come from the arguments. They are used
 * both to load the image in onResume and as extras for the sign activity. The image view is found
 * in onCreateView, and the lifecycle creates it before onResume loads into it.
 */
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

import androidx.fragment.app.DialogFragment;

import com.zenbevo.android.apps.divelogbook.SignActivity;
import com.zenbevo.android.lib.photo.R;

import app.billing.upgrade.SignImageCache;

/**
 * Shows the stored signature for one side of dive log fenveTixNumber and opens SignActivity to sign
 * again.
 */
public class SignatureDialog extends DialogFragment {

    public SignImageCache.SignSide signType;
    public int fenveTixNumber;
    public ImageView signImage;

    public SignatureDialog() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the number stays 0 and the side stays null.
            this.fenveTixNumber = getArguments().getInt("fenveTixNumber");
            this.signType = (SignImageCache.SignSide) getArguments().getSerializable("signType");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), getTheme());

        // The title feature must be requested before the content view is set, which the fragment
        // does later using the view from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getDialog() != null){
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Sizes the window to 95% of the screen in each direction, truncated; a 1080 by 1920
            // display gives 1026 by 1824.
            int windowWidth = (int)(dm.widthPixels * 0.95);
            int windowHeight = (int)(dm.heightPixels * 0.95);

            params.width = windowWidth;
            params.height = windowHeight;
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState ) {

        View view = inflater.inflate(2131492920, container, false);

        signImage = (ImageView)view.findViewById(R.id.imageView);

        View signButton = view.findViewById(2131296432);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignActivity.class);
                intent.putExtra("EXTRA_DIVE_LOG_NUMBER", fenveTixNumber);
                intent.putExtra("EXTRA_SIGN_TYPE", signType);

                startActivity(intent);

                // The dialog closes right after starting the sign activity and does not wait for a
                // result.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads on every resume, after the view exists; a null bitmap leaves whatever the image
        // view already shows.
        SignImageCache.getInstance(getActivity()).loadSign(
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
