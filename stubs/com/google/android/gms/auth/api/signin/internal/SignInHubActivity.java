// Stand-in for Google Play services' sign-in screen
// (com.google.android.gms.auth.api.signin.internal.SignInHubActivity): the user types an account
// name; OK returns it with the requested scopes granted, Back cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Scope;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT_NAME = "signin.accountName";
    public static final String EXTRA_SCOPES = "signin.scopes";

    public EditText nameText;
    public Button okButton;

    public static Intent intent(Context context, String accountName, Scope[] scopes) {
        String[] names = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) {
            names[i] = scopes[i].getScopeUri();
        }
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_ACCOUNT_NAME, accountName)
                .putExtra(EXTRA_SCOPES, names);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameText = new EditText(this);
        nameText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameText.setHint("Account name");
        nameText.setText(getIntent().getStringExtra(EXTRA_ACCOUNT_NAME));
        okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(v -> {
            String name = nameText.getText().toString().trim();
            if (name.isEmpty()) {
                return;
            }
            // In this stub, every requested scope comes back as granted without a consent step;
            // the real sign-in screen asks the user to choose an account and consent.
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_ACCOUNT_NAME, name)
                    .putExtra(EXTRA_SCOPES, getIntent().getStringArrayExtra(EXTRA_SCOPES)));
            finish();
        });
        layout.addView(nameText);
        layout.addView(okButton);
        setContentView(layout);
    }
}
