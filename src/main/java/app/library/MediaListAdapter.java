/*
 * Backs a paged RecyclerView of recordings that mixes local files and server media. The owner
 * calls clearData to reset and addData for each loaded page; addData appends media but replaces
 * the local files. Binding a media row near the end calls MediaActions.onLoadMore, which lets the
 * owner fetch the next page. Each row's kind is stored as its view tag during binding, and
 * MediaViewHolder reads that tag on clicks and popup choices to send them to FileActions for local
 * files or MediaActions for server media.
 */
package app.library;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.objects.Media;

import app.util2.DateFormatting;
import app.util2.PodcastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows list local files first, then server media, then a loading row while pages remain. Positions
 * below localFiles.size() are local; the rest are offset into mediaList.
 */
public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Grows with each addData call and is emptied only by clearData.
     */
    private List<Media> mediaList;
    /**
     * Replaced wholesale on each addData, so passing the same files with every page does not
     * duplicate rows.
     */
    private List<File> localFiles;
    private MediaActions actions;
    private FileActions fileActions;
    /**
     * currentPage and pageCount only decide whether the progress row is shown.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Used only for the preload threshold in onBindViewHolder.
     */
    private int pageSize;

    MediaListAdapter(MediaActions mediaActions, FileActions fileActions, int pageSize) {
        this.actions = mediaActions;
        this.fileActions = fileActions;
        this.pageSize = pageSize;
        this.mediaList = new ArrayList<>();
        this.localFiles = new ArrayList<>();
    }

    /**
     * The holder is the menu's item listener, so choices are handled by
     * MediaViewHolder.onMenuItemClick.
     */
    private static void showLocalFileMenu(Context context, MediaViewHolder holder, View v) {
        PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_media_local_file, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(holder);
        popupMenu.show();
    }

    private static void showMediaMenu(Context context, MediaViewHolder holder, View v) {
        PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup_media_file, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(holder);
        popupMenu.show();
    }

    /**
     * Zeroing both page fields makes currentPage < pageCount false, so no progress row is shown
     * until addData sets them again.
     */
    void clearData() {
        mediaList.clear();
        localFiles.clear();
        pageCount = 0;
        currentPage = 0;
        notifyDataSetChanged();
    }

    /**
     * Example: 3 local files and a first page of 20 media at page 1 of 3 give 24 items, with the
     * progress row at position 23; a second page of 20 at page 2 of 3 then gives 44.
     */
    void addData(List<Media> mediaList, List<File> localFiles, int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.mediaList.addAll(mediaList);
        this.localFiles.clear();
        this.localFiles.addAll(localFiles);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the progress row, which disappears once currentPage reaches pageCount.
        return mediaList.size() + localFiles.size() + (currentPage < pageCount ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 (progress row) only while currentPage < pageCount and only at the extra last
        // position, after the local files and media. Example: 20 media, page 1 of 2, so position 20
        // is type 1.
        return currentPage >= pageCount ? 0 : (position == localFiles.size() + mediaList.size()) ? 1 : 0;
    }

    /**
     * Forwards to FileActions.onLocalPlay with no list lookup.
     */
    public void playLocalFile(File file) {
        fileActions.onLocalPlay(file);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows (type 1) need no binding, since their layout carries no per-item data.
        if (holder.getItemViewType() == 0) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
            Context context = holder.itemView.getContext();
            // Any exception while binding is printed, and the row keeps whatever was set before
            // it.
            try {
                if (position < localFiles.size()) {
                    // The tag tells MediaViewHolder whether its position indexes localFiles or
                    // mediaList.
                    holder.itemView.setTag("local");
                    File file = localFiles.get(position);
                    mediaViewHolder.nameView.setText(PodcastUtils.stripM4aExtension(file.getName()));
                    mediaViewHolder.dateView.setText(DateFormatting.formatDateTime(context, new Date(file.lastModified())));
                    mediaViewHolder.linkedTextView.setText(R.string.not_uploaded);
                    mediaViewHolder.linkedTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
                    mediaViewHolder.moreButton.setVisibility(View.VISIBLE);
                    // The listener is set again on every bind because holders are recycled between
                    // local and server rows.
                    mediaViewHolder.moreButton.setOnClickListener(v -> {
                        showLocalFileMenu(context, mediaViewHolder, v);
                    });
                } else {
                    holder.itemView.setTag("media");
                    // Example: with 3 local files, position 5 is mediaList index 2.
                    Media media = mediaList.get(position - localFiles.size());
                    mediaViewHolder.nameView.setText(PodcastUtils.stripM4aExtension(media.getFileName()));
                    mediaViewHolder.dateView.setText(DateFormatting.formatDateString(context, media.getUploadedAt()));
                    // Reset here because a recycled holder may still have the red color from a
                    // local row.
                    mediaViewHolder.linkedTextView.setTextColor(ContextCompat.getColor(context, R.color.secondaryText));
                    Resources resources = context.getResources();
                    // Linked media get no menu, so they cannot be published or deleted from this
                    // list.
                    if (media.getLinked()) {
                        mediaViewHolder.linkedTextView.setText(resources.getString(R.string.file_in_use));
                        mediaViewHolder.moreButton.setVisibility(View.GONE);
                    } else {
                        mediaViewHolder.linkedTextView.setText(resources.getString(R.string.file_not_in_use));
                        mediaViewHolder.moreButton.setVisibility(View.VISIBLE);
                        mediaViewHolder.moreButton.setOnClickListener(v -> {
                            showMediaMenu(context, mediaViewHolder, v);
                        });
                    }

                    // Preload threshold, counted in media rows. Example: pageSize 20 and 40
                    // media give 40 - 15 = 25, so media 25 and up call onLoadMore. This fires on
                    // every such bind, so onLoadMore must tolerate repeated calls.
                    if (position - localFiles.size() >= mediaList.size() - pageSize * 0.75) {
                        // When mediaList holds fewer than 0.75 of a page, the threshold is
                        // negative; with pageSize 20 and 10 media it is -5, so every media row
                        // calls onLoadMore.
                        actions.onLoadMore();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 builds a media row, and any other type builds the progress row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file, parent, false);
            MediaViewHolder mediaViewHolder = new MediaViewHolder(view);
            // Row taps go to MediaViewHolder.onClick.
            mediaViewHolder.itemView.setOnClickListener(mediaViewHolder);
            mediaViewHolder.nameView = view.findViewById(R.id.item_media_file_name);
            mediaViewHolder.dateView = view.findViewById(R.id.item_media_file_date);
            mediaViewHolder.linkedTextView = view.findViewById(R.id.item_media_file_linked_text);
            mediaViewHolder.moreButton = view.findViewById(R.id.item_media_file_more);
            return mediaViewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Callbacks for server media rows; onLoadMore is invoked from binding rather than from a user
     * action.
     */
    public interface MediaActions {
        void onLoadMore();

        void onPlay(Media media);

        void onPublish(Media media);

        void onDelete(Media media);
    }

    /**
     * Callbacks for local file rows.
     */
    public interface FileActions {
        void onLocalDelete(File file);

        void onLocalPublish(File file);

        void onLocalUpload(File file);

        void onLocalPlay(File file);
    }

    /**
     * Inner (non-static) class, so it reads the adapter's current lists when a click arrives
     * instead of data captured at bind time.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private TextView nameView;
        private TextView dateView;
        private TextView linkedTextView;
        private View moreButton;

        private MediaViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Local positions index localFiles directly, and server positions subtract the local
         * count. Audio and image media both call onPlay, and any other media type is ignored.
         */
        private void handleClick(int position, boolean local) {
            if (local) {
                File file = localFiles.get(position);
                fileActions.onLocalPlay(file);
            } else {
                Media media = mediaList.get(position - localFiles.size());
                switch (media.getMediaType()) {
                    case "audio":
                        actions.onPlay(media);
                        break;
                    case "image":
                        actions.onPlay(media);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION, for example while the row is being removed, is skipped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The tag was set in onBindViewHolder, and equalsIgnoreCase with "local" is false
                // for "media".
                handleClick(position, ((String) itemView.getTag()).equalsIgnoreCase("local"));
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                // Returning true consumes the menu click without acting on it.
                return true;
            }
            // Negative for local rows, but only read in branches where the row is not local.
            int mediaPosition = position - localFiles.size();
            boolean local = ((String) itemView.getTag()).equalsIgnoreCase("local");
            switch (item.getItemId()) {
                case R.id.popup_media_upload:
                    fileActions.onLocalUpload(localFiles.get(position));
                    break;
                case R.id.popup_media_publish:
                    if (local) {
                        fileActions.onLocalPublish(localFiles.get(position));
                    } else {
                        actions.onPublish(mediaList.get(mediaPosition));
                    }
                    break;
                case R.id.popup_media_play:
                    // Play reuses the same routing as a row tap.
                    handleClick(position, local);
                    break;
                case R.id.popup_media_delete:
                    if (local) {
                        fileActions.onLocalDelete(localFiles.get(position));
                    } else {
                        actions.onDelete(mediaList.get(mediaPosition));
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Holder for the progress row; it keeps no views because nothing is bound to it.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        private LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
