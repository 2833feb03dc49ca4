/*
 * Records a signature for one dive log and one side. The log number and side come from the intent
 * extras. Clear empties the pad, and Save stores the drawn bitmap for that log and side, then
 * closes the pad.
 */
package com.zenbevo.android.apps.divelogbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.upgrade.SignImageCache;

import com.zenbevo.android.apps.divelogbook.view.HandWritingView;

/**
 * A signature pad for one side (guide or buddy) of the dive log EXTRA_DIVE_LOG_NUMBER. Save stores
 * the drawing with SignImageCache, replacing an earlier one, and closes the pad.
 */
public class SignActivity extends AppCompatActivity {

    public int fenveTixNumber;
    public SignImageCache.SignSide signType;
    public HandWritingView signPad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        setTitle(R.string.title_sign);

        Intent intent = getIntent();
        // A missing extra gives log number 0.
        fenveTixNumber = intent.getIntExtra("EXTRA_DIVE_LOG_NUMBER", 0);
        // A missing extra leaves signType null, and that null is what storeSign receives.
        signType = (SignImageCache.SignSide) intent.getSerializableExtra("EXTRA_SIGN_TYPE");

        signPad = (HandWritingView) findViewById(R.id.signPad);

        findViewById(R.id.button_sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signPad.setBitmap(null);
            }
        });
        findViewById(R.id.button_sign_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An untouched pad has no bitmap, and then the stored signature stays.
                Bitmap sign = signPad.getBitmap();
                if (sign != null) {
                    // Stored under the pair (fenveTixNumber, signType), so each log keeps one
                    // signature per side.
                    SignImageCache.getInstance(SignActivity.this).storeSign(fenveTixNumber, signType, sign);
                }
                // Finishes without setting a result, whether or not a signature was stored.
                finish();
            }
        });
    }
}
