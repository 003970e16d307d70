/*
 * Feeds a RecyclerView with a podcast header, episode rows and, while pages remain, a loading
 * footer. Row taps and popup-menu choices either go to an EpisodeListListener or start intents
 * directly. The episodes list also maps positions: index 0 holds an empty Episode that fills the
 * header slot, so adapter positions index episodes directly. appendEpisodes adds pages and sets
 * the paging counters that getItemCount and getItemViewType read. The header binds only after
 * setProfile, and binding a row near the end of the list asks the listener for the next page.
 */
package app.episodes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.getkeepsafe.taptargetview.TapTarget;
import com.google.gson.Gson;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Category;
import com.sellelor.podcast.studio.network.objects.Episode;
import com.sellelor.podcast.studio.network.objects.Profile;

import java.util.ArrayList;
import java.util.List;

import onboarding.ShowcaseHelper;
import app.util2.AnalyticsLogger;
import app.util2.DateFormatting;

/**
 * Shows a podcast header at position 0 followed by the podcast's episodes, with a loading footer
 * while more pages can be fetched. Paging state comes from the page and pageCount values passed to
 * appendEpisodes.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Application context, used for strings, colors and toasts; the Activity below is kept
     * separately for popups and startActivity, which need an activity.
     */
    private Context context;

    private Activity activity;

    private EpisodeListListener listener;

    /**
     * Index 0 is always the empty header Episode added by the constructor or by appendEpisodes, so
     * real episodes start at index 1.
     */
    private List<Episode> episodes;

    private Profile profile;

    /**
     * Shown in the header and used to pick its "no episodes" or "recent episodes" title; set only
     * through setEpisodeCount.
     */
    private int episodeCount;

    private int page;

    private int pageCount;

    /**
     * Scaled by 0.75 in onBindViewHolder to decide how close to the end a bound row must be to
     * request the next page.
     */
    private int loadMoreThreshold;

    public interface EpisodeListListener {
        void openEpisode(Episode episode);
        void deleteEpisode(Episode episode);
        void sharePodcast(String podcastTitle, String podcastUrl);
        void openPodcast();
        void openDirectoriesScreen(boolean hasEpisodes);
        void onLoadMore();
    }

    /**
     * Starts the list with the empty header Episode so position 0 already maps to an entry before
     * any page arrives.
     */
    public EpisodeListAdapter(@NonNull Activity activity, EpisodeListListener listener, int loadMoreThreshold) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.loadMoreThreshold = loadMoreThreshold;
        episodes = new ArrayList<>();
        episodes.add(new Episode());
    }

    // View types: 0 = episode row, 1 = loading footer, 2 = podcast header
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Episode rows register the holder itself as the click listener, so a tap resolves its
        // episode by adapter position at click time, not at bind time.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
            final EpisodeHolder episodeHolder = new EpisodeHolder(view);
            episodeHolder.cover = view.findViewById(R.id.item_episode_cover);
            episodeHolder.name = view.findViewById(R.id.item_episode_name);
            episodeHolder.info = view.findViewById(R.id.item_episode_info);
            episodeHolder.subInfo = view.findViewById(R.id.item_episode_sub_info);
            episodeHolder.more = view.findViewById(R.id.item_episode_more);
            view.setOnClickListener(episodeHolder);
            return episodeHolder;
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new ProgressHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcast_header, parent, false);
            PodcastHeaderHolder podcastHeaderHolder = new PodcastHeaderHolder(view);
            podcastHeaderHolder.image = view.findViewById(R.id.item_podcast_header_image);
            podcastHeaderHolder.title = view.findViewById(R.id.item_podcast_header_title);
            podcastHeaderHolder.artist = view.findViewById(R.id.item_podcast_header_artist);
            podcastHeaderHolder.followers = view.findViewById(R.id.item_podcast_header_followers);
            podcastHeaderHolder.category = view.findViewById(R.id.item_podcast_header_category);
            podcastHeaderHolder.episodes = view.findViewById(R.id.item_podcast_header_episodes);
            podcastHeaderHolder.description = view.findViewById(R.id.item_podcast_header_description);
            podcastHeaderHolder.share = view.findViewById(R.id.item_podcast_header_share);
            podcastHeaderHolder.more = view.findViewById(R.id.item_podcast_header_more);
            podcastHeaderHolder.episodesTitle = view.findViewById(R.id.item_podcast_header_episodes_title);

            // Share and more both route to PodcastHeaderHolder.onClick, which tells them apart by
            // view id.
            podcastHeaderHolder.share.setOnClickListener(podcastHeaderHolder);
            podcastHeaderHolder.more.setOnClickListener(podcastHeaderHolder);

            return podcastHeaderHolder;
        } else {
            // Any other view type falls back to a ProgressHolder wrapping the parent itself rather
            // than an inflated layout.
            return new ProgressHolder(parent);
        }
    }

    /**
     * Ignored while no profile is set, because the header bind returns early without a profile and
     * a refresh would show nothing new.
     */
    public void setEpisodeCount(int episodeCount) {
        if (profile != null) {
            this.episodeCount = episodeCount;
            // Only the header shows the count, so only position 0 is refreshed.
            notifyItemChanged(0);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            int itemViewType = holder.getItemViewType();
            if (itemViewType == 0) {
                final EpisodeHolder episodeHolder = (EpisodeHolder) holder;
                // Errors in one row are printed and the row is left as far as it got, so a bad
                // episode does not stop the rest of the list binding.
                try {
                    String name;
                    final Episode episode = episodes.get(position);
                    name = episode.getTitle() == null ? "" : episode.getTitle();
                    episodeHolder.name.setText(name);

                    bindEpisodeState(holder, episodeHolder, episode);
                    // The menu listener is reset on every bind so a recycled row's more button
                    // acts on the episode now bound to it.
                    episodeHolder.more.setOnClickListener(view -> showEpisodeMenu(episodeHolder, episode, view));

                    String imageUrl = episodes.get(position).getImageUrl();
                    // Falls back to the large image when the normal image URL is null or empty.
                    String urlToLoad = TextUtils.isEmpty(imageUrl) ? episodes.get(position).getLargeImageUrl() : imageUrl;

                    Glide.with(holder.itemView)
                            .load(urlToLoad)
                            .apply(new RequestOptions().transforms(new CenterCrop())
                                    .placeholder(R.drawable.light_grey_rect))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(episodeHolder.cover);

                    // With loadMoreThreshold 20, the cutoff is size minus 15; with 21 entries, any
                    // row at position 6 or later triggers it. It fires on each such bind, not once
                    // per page.
                    if (position >= (episodes.size() - loadMoreThreshold * 0.75)) {
                        listener.onLoadMore();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (itemViewType == 2) {
                // The header stays blank until setProfile has been called and the list is rebound.
                if (profile == null) {
                    return;
                }
                PodcastHeaderHolder podcastHeaderHolder = (PodcastHeaderHolder) holder;
                String imageUrl = profile.getPodcast().getLargeImageUrl();
                // The header prefers the large image and falls back to the normal one, the reverse
                // of the episode rows.
                String urlToLoad = TextUtils.isEmpty(imageUrl) ?
                        profile.getPodcast().getImageUrl() : imageUrl;
                Glide.with(holder.itemView)
                        .load(urlToLoad)
                        .apply(new RequestOptions().transforms(new CenterCrop())
                                .placeholder(R.drawable.light_grey_rect))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(podcastHeaderHolder.image);
                podcastHeaderHolder.title.setText(profile.getPodcast().getTitle());
                podcastHeaderHolder.artist.setText(context.getString(R.string.by_artist, profile.getProfileName()));
                podcastHeaderHolder.followers.setText(
                        context.getString(R.string.number_followers, profile.getFollowerCount() == null ?
                                0 : profile.getFollowerCount()));
                Category category = profile.getPodcast().getCategory();
                if (category != null) {
                    podcastHeaderHolder.category.setText(category.getCategoryName());
                }
                String description = profile.getPodcast().getDescription();
                if (!description.isEmpty()) {
                    podcastHeaderHolder.description.setVisibility(View.VISIBLE);
                    // The description is treated as HTML, so tags in it are rendered rather than
                    // shown as text.
                    podcastHeaderHolder.description.setText(Html.fromHtml(description));
                } else {
                    podcastHeaderHolder.description.setVisibility(View.GONE);
                }
                podcastHeaderHolder.episodes.setText(context.getString(R.string.number_episodes,
                        episodeCount));
                podcastHeaderHolder.episodesTitle.setText(context.getString(episodeCount == 0 ? R.string.no_episodes : R.string.recent_episodes));

                // The onboarding hint anchors on the header's more button and is gated by
                // ShowcaseHelper.shouldShow under the same key passed to show.
                if (ShowcaseHelper.shouldShow(context, "SHOW_EPISODE_LIST_EDIT")) {
                    ShowcaseHelper.show(activity, "SHOW_EPISODE_LIST_EDIT",
                            TapTarget.forView(podcastHeaderHolder.more, context.getString(R.string.onboarding_episode_edit),
                                    context.getString(R.string.onboarding_episode_edit_desc)),
                            podcastHeaderHolder.more);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills info and subInfo from the episode state, matched case-insensitively. Every state
     * except published shows "not published" in info. Editing and any unknown state get a bold red
     * subInfo.
     */
    private void bindEpisodeState(@NonNull RecyclerView.ViewHolder holder, EpisodeHolder episodeHolder, Episode episode) {
        Spannable span;
        // A null state throws here, and the catch in onBindViewHolder takes the exception.
        switch (episode.getState().toLowerCase()) {
            case "converting":
                episodeHolder.info.setText(R.string.not_published);
                episodeHolder.subInfo.setText(context.getString(R.string.converting));
                break;
            case "scheduled":
                episodeHolder.info.setText(R.string.not_published);
                episodeHolder.subInfo.setText(context.getString(R.string.scheduled));
                break;
            case "uploading":
                episodeHolder.info.setText(R.string.not_published);
                episodeHolder.subInfo.setText(context.getString(R.string.uploading));
                break;
            case "publishing":
                episodeHolder.info.setText(R.string.not_published);
                episodeHolder.subInfo.setText(context.getString(R.string.publishing));

                break;
            case "editing":
                span = new SpannableString(context.getString(R.string.draft));
                span.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.red)),
                        0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD),
                        0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                episodeHolder.info.setText(R.string.not_published);
                episodeHolder.subInfo.setText(span);
                break;
            case "published":
                // The date is formatted with the view's own context, while the surrounding strings
                // use the application context.
                String date = DateFormatting.formatDateString(holder.itemView.getContext(),
                        episode.getPublishedDatetime());
                String info = context.getString(R.string.published_on, date);
                // Integer division by 60 drops the remainder, so a duration of 125 shows as 2; a
                // null duration shows as 0.
                String sub_info = context.getString(R.string.playtime, episode.getDuration() != null ?
                        String.valueOf(episode.getDuration() / 60) : "0");
                episodeHolder.info.setText(info);
                episodeHolder.subInfo.setText(sub_info);
                break;
            case "notpublishable":
            // Any state not listed above falls through to the same display as notpublishable.
            default:
                span = new SpannableString(context.getString(R.string.not_publishable));
                span.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.red)),
                        0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD),
                        0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                episodeHolder.info.setText(R.string.not_published);
                episodeHolder.subInfo.setText(span);
                break;
        }
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer while page is below pageCount. For example, 21 entries
        // (header plus 20 episodes) on page 1 of 3 give 22 items, with the footer at position 21.
        return episodes.size() + (page < pageCount ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, even after clearEpisodes empties the list.
        if (position == 0) {
            return 2;
        } else if (page >= pageCount) {
            return 0;
        } else {
            // While more pages remain, one extra position after the last episode is drawn as the
            // loading footer (type 1).
            return position == episodes.size() ?
                    1 :
                    0;
        }
    }

    /**
     * The counters are stored before notifying, so getItemCount and getItemViewType see the new
     * footer state on the full refresh. The header entry is restored if clearEpisodes emptied the
     * list.
     */
    public void appendEpisodes(List<Episode> items, int page, int pageCount) {
        this.page = page;
        this.pageCount = pageCount;

        if (episodes.isEmpty()) {
            episodes.add(new Episode());
        }
        // Pages are appended in arrival order; duplicate episodes across pages are not filtered.
        episodes.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * This also removes the header entry, which appendEpisodes puts back on the next page.
     */
    public void clearEpisodes() {
        episodes.clear();
        notifyDataSetChanged();
    }

    public boolean hasEpisodes() {
        // Greater than 1 because index 0 is the header entry, not an episode.
        return episodes.size() > 1;
    }

    /**
     * This does not refresh the list; the header picks up the profile on its next bind.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    private class PodcastHeaderHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private ImageView image;
        private TextView title;
        private TextView artist;
        private TextView followers;
        private TextView category;
        private TextView episodes;
        private TextView description;
        private View share;
        private View more;
        private TextView episodesTitle;

        private PodcastHeaderHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * This reads profile without a null check, so the header buttons are expected to act only
         * after a profile has bound the header.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_podcast_header_share:
                    listener.sharePodcast(profile.getPodcast().getTitle(), profile.getPodcast().getPodcastUrl());
                    break;

                case R.id.item_podcast_header_more:
                    PopupMenu popup = new PopupMenu(activity, more);
                    popup.getMenuInflater().inflate(R.menu.menu_popup_podcast,
                            popup.getMenu());
                    popup.setOnMenuItemClickListener(this);
                    popup.show();
                    break;
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Returning false leaves the menu free to apply its default handling after the
            // listener is called.
            switch (item.getItemId()) {
                case R.id.popup_nav_edit:
                    listener.openPodcast();
                    break;

                case R.id.popup_nav_directories:
                    listener.openDirectoriesScreen(hasEpisodes());
                    break;
            }

            return false;
        }
    }

    private class EpisodeHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        private ImageView cover;
        private TextView name;
        private TextView info;
        private TextView subInfo;
        private View more;

        private EpisodeHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Only episodes with a permalink open the player; the rest show a "not published" toast.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or rebound, so the click is
            // dropped then.
            if (position != RecyclerView.NO_POSITION) {
                Episode episode = episodes.get(position);
                if (episode.getPermalinkUrl() != null) {
                    launchPlayer(episode);
                } else {
                    Toast.makeText(context, R.string.not_published, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int position = getAdapterPosition();
            // A negative position, such as NO_POSITION, means the row is no longer in the adapter;
            // returning true consumes the click without acting.
            if (position < 0) {
                return true;
            }

            Episode episode = episodes.get(position);
            switch (item.getItemId()) {
                case R.id.popup_nav_play:
                    launchPlayer(episode);
                    break;

                case R.id.popup_nav_edit:
                    listener.openEpisode(episode);
                    break;

                case R.id.popup_nav_share:
                    // The share text combines the podcast title from the profile with the episode
                    // permalink; the chooser lets the user pick a target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_title));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(
                            R.string.episode_share_text,
                            profile.getPodcast().getTitle(),
                            episode.getPermalinkUrl()));
                    activity.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_with)));
                    AnalyticsLogger.logEvent(context, "episode_shared");
                    break;

                case R.id.popup_nav_delete:
                    listener.deleteEpisode(episode);
                    break;
            }
            return false;
        }
    }

    /**
     * Unpublished episodes, those with no permalink, get a separate menu resource. The popup's
     * listener forwards to the holder but always returns true, whatever the holder returns.
     */
    private void showEpisodeMenu(EpisodeHolder holder, Episode episode, View v) {
        PopupMenu popup = new PopupMenu(activity, holder.more);
        int menuRes = episode.getPermalinkUrl() == null ? R.menu.menu_popup_episode_not_published : R.menu.menu_popup_episode;
        popup.getMenuInflater().inflate(menuRes,
                popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            holder.onMenuItemClick(item);
            return true;
        });
        popup.show();
    }

    /**
     * Sends the episode as Gson JSON in an intent with a custom action, asking playback to start
     * at once.
     */
    private void launchPlayer(Episode episode) {
        Gson gson = new Gson();
        Intent intent = new Intent("com.sellelor.SelleLor.Dev.LAUNCH_PLAYER");
        intent.putExtra("extEpisodeData",
                gson.toJson(episode));
        intent.putExtra("extraStartPlaying", true);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // Player app not installed: open its store page instead
            try {
                // If the player intent fails, it tries the store's market scheme first, then the
                // web store page if no app handles that.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.sellelor.SelleLor.Dev")));
            } catch (Exception ec) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.sellelor.SelleLor.Dev")));
            }
        }
    }
}
