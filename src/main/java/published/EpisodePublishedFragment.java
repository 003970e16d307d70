/*
 * Builds the screen shown after a publish from an Episode passed as a serialized fragment
 * argument: newInstance stores it, onCreateView reads it back under the same key and fills the
 * title, permalink and artwork, and the share button passes the podcast title and permalink to a
 * system chooser. The close button finishes the hosting activity whether or not an episode was
 * found.
 */
package published;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;

import app.util2.PodcastUtils;

/**
 * Shown after a publish: the episode's artwork, title and permalink, with a share action.
 */
public class EpisodePublishedFragment extends Fragment {
    private static final String ARG_EPISODE = "episode";

    public static EpisodePublishedFragment newInstance(Episode episode) {
        Bundle args = new Bundle();
        // Stored as Serializable in the arguments so the episode is still there when the system
        // recreates the fragment from its arguments.
        args.putSerializable(ARG_EPISODE, episode);
        EpisodePublishedFragment fragment = new EpisodePublishedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episode_published, container, false);
        Episode episode = (Episode) requireArguments().getSerializable(ARG_EPISODE);
        // Wired before the null check, so a screen with no episode can still be closed.
        view.findViewById(R.id.fragment_episode_published_close).setOnClickListener(v -> requireActivity().finish());
        // With no episode the layout keeps its default texts and the share button gets no
        // listener.
        if (episode == null) return view;
        ((TextView) view.findViewById(R.id.fragment_episode_published_title)).setText(episode.getTitle());
        ((TextView) view.findViewById(R.id.fragment_episode_published_permalink)).setText(episode.getPermalinkUrl());
        ImageView artwork = view.findViewById(R.id.fragment_episode_published_image);
        // Glide is bound to this fragment, so the image request follows the fragment's lifecycle
        // and is dropped when the fragment is destroyed.
        Glide.with(this).load(PodcastUtils.episodeImageUrl(episode)).into(artwork);
        view.findViewById(R.id.fragment_episode_published_share).setOnClickListener(v -> share(episode));
        return view;
    }

    private void share(Episode episode) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
        // The body resource is formatted with the podcast title and then the permalink; the
        // episode title shown on screen is not part of the shared text.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.episode_share_text,
                episode.getPodcastTitle(), episode.getPermalinkUrl()));
        // Wrapped in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_with)));
    }
}
