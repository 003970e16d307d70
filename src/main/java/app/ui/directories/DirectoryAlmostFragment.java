/*
 * Shows a static screen inflated from its layout, with two buttons. The main button finishes the
 * hosting activity outright, while the close button goes through the activity's back-press
 * handling instead.
 */
package app.ui.directories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sellelor.podcast.studio.R;

public class DirectoryAlmostFragment extends Fragment {

	/*
	Events
	 */

	private void onDoneClicked(View view) {
		getActivity().finish();
	}

	private void onCloseClicked(View view) {
		getActivity().onBackPressed();
	}

	/*
	Creation
	 */

	public static DirectoryAlmostFragment newInstance() {
		// The Bundle is empty; it is attached only so that getArguments returns a non-null value.
		Bundle args = new Bundle();
		DirectoryAlmostFragment fragment = new DirectoryAlmostFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/*
	System
	 */

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_directory_almost, container, false);
		view.findViewById(R.id.fragment_directory_almost_button).setOnClickListener(this::onDoneClicked);
		view.findViewById(R.id.fragment_directory_almost_close).setOnClickListener(this::onCloseClicked);
		return view;
	}

}
