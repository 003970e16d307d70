/*
 * Shows a list of media rows, with one extra loading row at the end while more pages remain.
 * addPage appends items and records the current page and page count, and getItemCount and
 * getItemViewType compare those two numbers to decide whether the loading row (view type 1) sits
 * at position items.size(). onBindViewHolder fills media rows according to their media type and
 * calls listener.onLoadMore when a row near the end of the loaded items is bound. Taps on media
 * rows go to listener.onMediaSelected, and clearData empties the list and resets both counters.
 */
package app.picker;

import android.text.format.DateUtils;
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
import com.sellelor.podcast.studio.network.objects.Media;

import java.util.ArrayList;
import java.util.List;

import app.util2.DateFormatting;
import app.util2.PodcastUtils;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Media> items;
    /**
     * Used only for the load-more threshold in onBindViewHolder, not to size or split pages.
     */
    private int pageSize;
    /**
     * currentPage and pageCount are only compared with each other; the loading row exists exactly
     * while currentPage < pageCount.
     */
    private int pageCount;
    private int currentPage;
    private Listener listener;

    public LibraryAdapter(Listener listener, int pageSize) {
        this.listener = listener;
        this.pageSize = pageSize;
        this.items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces. The page numbers only decide whether a loading row follows the
     * media rows.
     */
    void addPage(List<Media> items, int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Setting both counters to 0 makes currentPage < pageCount false, so the loading row
     * disappears along with the items.
     */
    void clearData() {
        this.items.clear();
        this.pageCount = 0;
        this.currentPage = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 100 items with currentPage 2 and pageCount 3 gives 101 rows, the last being the
        // loading row; with currentPage 3 it gives 100.
        return items.size() + (currentPage < pageCount ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (currentPage >= pageCount) return 0;  // no progress for last page
        // While pages remain, an extra last position after the media rows is the loading row, and
        // onBindViewHolder leaves it untouched.
        return (position == items.size()) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only media rows are bound; the loading row's layout needs no data.
        if (holder.getItemViewType() == 0) {
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            try {
                Media item = items.get(position);
                // String.valueOf turns a null media type into "null", which lands in the default
                // branch and shows the broken-image icon. Because holders are recycled, every
                // branch sets the visibility of both the icon and the cover.
                switch (String.valueOf(item.getMediaType()).toLowerCase()) {
                    case "image":
                        // show cover
                        viewHolder.typeIcon.setVisibility(View.GONE);
                        viewHolder.coverImage.setVisibility(View.VISIBLE);
                        Glide.with(viewHolder.itemView)
                                .load(item.getUrl())
                                .apply(new RequestOptions().transforms(new CenterCrop()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(viewHolder.coverImage);
                        break;
                    case "audio":
                        // show generic audio image
                        viewHolder.typeIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);
                        viewHolder.typeIcon.setVisibility(View.VISIBLE);
                        viewHolder.coverImage.setVisibility(View.GONE);
                        break;
                    default:
                        viewHolder.typeIcon.setImageResource(R.drawable.ic_broken_image_black_24dp);
                        viewHolder.typeIcon.setVisibility(View.VISIBLE);
                        viewHolder.coverImage.setVisibility(View.GONE);
                        break;
                }
                // set name, date and duration
                viewHolder.nameText.setText(PodcastUtils.stripM4aExtension(item.getFileName()));
                viewHolder.dateText.setText(DateFormatting.formatDateString(holder.itemView.getContext(), item.getUploadedAt()));
                // formatElapsedTime takes seconds, so the duration is truncated to whole seconds
                // by intValue; a null duration shows "-".
                viewHolder.durationText.setText(item.getDuration() == null ? "-" : DateUtils.formatElapsedTime(item.getDuration().intValue()));
                viewHolder.sizeText.setText(item.getFileSize() == null ? "-" : PodcastUtils.formatFileSize(item.getFileSize().intValue()));
                //check to load more pages
                if (position >= items.size() - pageSize * .75) listener.onLoadMore();
            } catch (Exception e) {
                // Any exception here is only logged and leaves the row partly bound.
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets a media row; any other type gets the progress layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_picker, parent, false);
            MediaViewHolder viewHolder = new MediaViewHolder(view);
            // The holder is its own click listener, and its child views are looked up once here
            // rather than on every bind.
            viewHolder.itemView.setOnClickListener(viewHolder);
            viewHolder.typeIcon = view.findViewById(R.id.item_library_picker_type);
            viewHolder.coverImage = view.findViewById(R.id.item_library_picker_cover);
            viewHolder.nameText = view.findViewById(R.id.item_library_picker_name);
            viewHolder.dateText = view.findViewById(R.id.item_library_picker_date);
            viewHolder.durationText = view.findViewById(R.id.item_library_picker_duration);
            viewHolder.sizeText = view.findViewById(R.id.item_library_picker_size);
            return viewHolder;
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new LoadingViewHolder(root);
        }
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView typeIcon;
        private ImageView coverImage;
        private TextView nameText;
        private TextView dateText;
        private TextView durationText;
        private TextView sizeText;

        private MediaViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the holder is not tied to a current adapter position,
            // for example during a pending data change; the click is then dropped.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onMediaSelected(items.get(pos));
            }
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host that loads pages and receives the chosen item.
     */
    public interface Listener {
        void onMediaSelected(Media item);

        void onLoadMore();
    }
}
