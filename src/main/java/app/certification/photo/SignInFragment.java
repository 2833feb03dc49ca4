/*
 * Offers the Google sign-in while no account is stored.
 */
package app.certification.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenbevo.android.apps.divelogbook.model.GoogleAccountManageActivity;

/**
 * Shown by HostFragment while no account is stored. Its button starts the Google sign-in; once an
 * account name is stored, HostFragment shows the photos on its next resume.
 */
public final class SignInFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        view.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started without a request code, so no result returns here;
                // HostFragment checks for the stored account again when it resumes.
                startActivity(new Intent(getContext(), GoogleAccountManageActivity.class));
            }
        });
        return view;
    }
}
