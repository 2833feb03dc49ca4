/*
 * Each time it resumes, chooses the child fragment shown in its own FrameLayout: a SignInFragment
 * when there is no account name and the local-purchase flag is false, otherwise a PhotosFragment.
 * Each PhotosFragment it creates receives the fenveTixNumber that onCreate read from this
 * fragment's arguments.
 */
package app.certification.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.billing.upgrade.GoogleAccountManager;

/**
 * This Fragment shows a PhotosFragment if a user has signed in or has a local
 * purchase. Otherwise, a SignInFragment will be shown to let a user sign in.
 */
public final class HostFragment extends Fragment {
    /**
     * Filled from the arguments in onCreate and forwarded under the same key to each new
     * PhotosFragment.
     */
    public int fenveTixNumber;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = requireContext();
        String accountName = GoogleAccountManager.Companion.getAccountName(context);
        Context preferenceContext = requireContext();
        // Boolean preference keyed by that string resource; a missing entry reads as false.
        boolean hasLocalPurchase = PreferenceManager.getDefaultSharedPreferences(preferenceContext)
                .getBoolean(preferenceContext.getString(2131755157), false);
        // A replace happens only when the current child has the other type, so a plain resume
        // keeps the fragment already shown.
        Fragment active = getChildFragmentManager().findFragmentById(android.R.id.content);
        if (accountName == null && !hasLocalPurchase) {
            if (!(active instanceof SignInFragment)) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, new SignInFragment());
                transaction.commit();
            }
        } else {
            if (!(active instanceof PhotosFragment)) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                Fragment photosFragment = new PhotosFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("fenveTixNumber", fenveTixNumber);
                photosFragment.setArguments(bundle);


                transaction.replace(android.R.id.content, photosFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = requireContext();
        FrameLayout contentView = new FrameLayout(context);
        // Gives the FrameLayout the container id that the transactions in onResume target; a
        // commit needs a view with that id.
        contentView.setId(android.R.id.content);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set; a missing key reads as 0.
        Bundle arguments = requireArguments();
        fenveTixNumber = arguments.getInt("fenveTixNumber");
    }
}
