/*
 * Inflates a start page whose three buttons switch the main screen's bottom navigation to the
 * record, publish or episodes item. Each click goes through selectTab, which casts the host
 * activity to MainActivity, so this fragment works only when hosted by that activity.
 */
package landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.ui.main.MainActivity;

/**
 * The main screen's start page once the CoCast showcase was seen. Its shortcuts select a bottom
 * tab, so the recording guard of MainActivity still applies.
 */
public class LandingFragment extends Fragment {

    public static LandingFragment newInstance() {
        Bundle args = new Bundle();
        LandingFragment fragment = new LandingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_landing, container, false);
        view.findViewById(R.id.fragment_landing_record).setOnClickListener(v -> selectTab(R.id.bottom_nav_record));
        view.findViewById(R.id.fragment_landing_publish).setOnClickListener(v -> selectTab(R.id.bottom_nav_publish));
        view.findViewById(R.id.fragment_landing_episodes).setOnClickListener(v -> selectTab(R.id.bottom_nav_episodes));
        return view;
    }

    /**
     * requireActivity throws IllegalStateException if a click arrives while the fragment is
     * detached, and the cast throws ClassCastException under any other host.
     */
    private void selectTab(int itemId) {
        ((MainActivity) requireActivity()).getBottomNavigation().setSelectedItemId(itemId);
    }
}
