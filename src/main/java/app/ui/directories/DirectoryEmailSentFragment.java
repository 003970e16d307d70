/*
 * Shows the final directory step: a text naming the mail address the fragment was created with,
 * and one button that closes the whole hosting activity.
 */
package app.ui.directories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sellelor.podcast.studio.R;

/**
 * Tells the user the confirmation mail went to the given address.
 */
public class DirectoryEmailSentFragment extends Fragment {
	private static final String ARG_EMAIL = "email";

	/**
	 * The address goes into the arguments bundle, which the framework restores after recreation,
	 * so onCreateView can read it again then.
	 */
	public static DirectoryEmailSentFragment newInstance(String email) {
		Bundle args = new Bundle();
		args.putString(ARG_EMAIL, email);
		DirectoryEmailSentFragment fragment = new DirectoryEmailSentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_directory_email_sent, container, false);
		TextView text = view.findViewById(R.id.fragment_directory_email_sent_text);
		text.setText(getString(R.string.directory_email_sent_text, requireArguments().getString(ARG_EMAIL)));
		// Finishes the activity instead of popping the back stack, so earlier directory screens
		// are not shown again.
		view.findViewById(R.id.fragment_directory_email_sent_button).setOnClickListener(v -> requireActivity().finish());
		return view;
	}

}
