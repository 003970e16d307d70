/*
 * Shows a screen that offers to send a confirmation email. The send button shows progress and
 * enqueues a request. When the callback returns, it does nothing unless the fragment is still
 * attached. If the response succeeds and its body passes restBridge.checkResponse, the hosting
 * DirectoriesActivity opens the email-sent screen with the returned address. If the check fails or
 * the network call fails, the error message is shown in a snackbar. The close button defers to the
 * activity's back-press handling.
 */
package app.ui.directories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.UserRequest;
import com.sellelor.podcast.studio.ui.directories.DirectoriesActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.fragments.BaseFragment;

public class DirectoryCongratsFragment extends BaseFragment {

	/*
	Events
	 */

	private void onSendClicked(View view) {
		requestConfirmationEmail();
	}

	private void onCloseClicked(View view) {
		getActivity().onBackPressed();
	}

	/*
	Creation
	 */

	public static DirectoryCongratsFragment newInstance() {
		Bundle args = new Bundle();
		DirectoryCongratsFragment fragment = new DirectoryCongratsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/*
	Actions
	 */

	private void requestConfirmationEmail() {
		showProgress();

		restBridge.requestConfirmationEmail().enqueue(new Callback<UserRequest>() {
			@Override
			public void onResponse(Call<UserRequest> call, Response<UserRequest> response) {
				// The callback can run after the fragment is detached, so this attached check
				// guards every UI call below, including dismissProgress.
				if (getActivity() != null && isAdded()) {
					UserRequest userRequest = response.body();
					// A null body or a non-2xx status skips straight to dismissProgress, and no
					// message is shown.
					if (userRequest != null && response.isSuccessful()) {
						if (restBridge.checkResponse(userRequest)) {
							// The address read here is handed to the host, which is cast to
							// DirectoriesActivity, so this fragment must be hosted by that
							// activity or the cast throws.
							String email = userRequest.getUser().getEmail();
							((DirectoriesActivity) getActivity()).openScreen("screenEmailSent", email);
						} else {
							// Leaves the progress untouched once the fragment is gone
							if (getActivity() == null || !isAdded()) {
								return;
							}
							showSnackbar(userRequest.getError().getMessage());
						}
					}

					dismissProgress();
				}
			}

			@Override
			public void onFailure(Call<UserRequest> call, Throwable t) {
				if (getActivity() != null && isAdded()) {
					if (getActivity() != null && isAdded()) {
						showSnackbar(t.getMessage());
					}

					dismissProgress();
				}
			}
		});

	}

	/*
	System
	 */

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_directory_congrats, container, false);
		view.findViewById(R.id.fragment_directory_congrats_button).setOnClickListener(this::onSendClicked);
		view.findViewById(R.id.fragment_directory_congrats_close).setOnClickListener(this::onCloseClicked);
		return view;
	}

}
