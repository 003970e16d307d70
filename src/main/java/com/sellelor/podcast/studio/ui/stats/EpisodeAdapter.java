/*
 * Shows a growing, paged list of episodes in a RecyclerView. View type 0 is an episode row, and
 * type 1 is a single progress row that follows the episodes while currentPage is below pageCount.
 * The owner appends pages through addEpisodes and resets with clearData. Binding a row near the
 * end calls Listener.onLoadMore so the owner can fetch the next page. Tapping a row reports its
 * Episode through onEpisodeSelected.
 */
package com.sellelor.podcast.studio.ui.stats;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Episode;

import app.util2.DateFormatting;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Accumulates episodes across every page added since the last clearData. Positions in the
     * RecyclerView index straight into it.
     */
    private List<Episode> episodes;
    private Listener listener;
    private int pageCount;
    private int currentPage;
    /**
     * Used only for the load-more threshold in onBindViewHolder.
     */
    private int pageSize;

    public interface Listener {
        void onEpisodeSelected(Episode episode);
        void onLoadMore();
    }

    public EpisodeAdapter(Listener listener, int pageSize) {
        this.listener = listener;
        this.pageSize = pageSize;
        episodes = new ArrayList<>();
    }

    /**
     * Appends in call order with no duplicate check. The page numbers only decide whether the
     * progress row is shown.
     */
    void addEpisodes(List<Episode> episodes, int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.episodes.addAll(episodes);
        notifyDataSetChanged();
    }

    void clearData() {
        episodes.clear();
        pageCount = 0;
        currentPage = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 20 episodes on page 1 of 3 give 21 items, the last being the progress row. On
        // page 3 of 3 the count is 20.
        return episodes.size() + (currentPage < pageCount ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // While more pages remain, a progress row follows the last episode
        if (currentPage >= pageCount) {
            return 0;
        } else {
            // Example: with 20 episodes and pages remaining, position 20 is the progress row.
            return position == episodes.size() ? 1 : 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The progress row, type 1, has nothing to bind and matches no case.
        switch (holder.getItemViewType()) {
        case 0:
            EpisodeViewHolder viewHolder = (EpisodeViewHolder) holder;
            try {
                Episode episode = episodes.get(position);
                Glide
                    .with(viewHolder.coverView)
                    .load(episode.getImageUrl())
                    .apply(new RequestOptions()
                        .transforms(new CenterCrop()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.coverView);
                viewHolder.nameView.setText(episode.getTitle());
                viewHolder.infoView.setText(DateFormatting.formatDateString(holder.itemView.getContext(), episode.getPublishedDatetime()));
                // Example: with pageSize 20 the margin is 15, so with 40 episodes any bind at
                // position 25 or later asks for more. It fires on every such bind, so the listener
                // must ignore repeats.
                if (position >= episodes.size() - (pageSize * 0.75)) {
                    listener.onLoadMore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        switch (type) {
        case 0:
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat_episode, parent, false);
            EpisodeViewHolder viewHolder = new EpisodeViewHolder(root);
            // The holder is its own click listener and reads the adapter position at click time,
            // not at bind time.
            viewHolder.itemView.setOnClickListener(viewHolder);
            viewHolder.coverView = root.findViewById(R.id.item_stat_episode_cover);
            viewHolder.nameView = root.findViewById(R.id.item_stat_episode_name);
            viewHolder.infoView = root.findViewById(R.id.item_stat_episode_info);
            return viewHolder;
        case 1:
        // Any unknown type also gets the progress row.
        default:
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false));
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        private LoadingViewHolder(View root) {
            super(root);
        }
    }

    private class EpisodeViewHolder extends RecyclerView.ViewHolder
        implements
            View.OnClickListener
    {
        private ImageView coverView;
        private TextView nameView;
        private TextView infoView;

        private EpisodeViewHolder(View root) {
            super(root);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the row is being removed or the adapter has changed
            // since the last layout, for example right after clearData.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onEpisodeSelected(episodes.get(position));
        }
    }
}
