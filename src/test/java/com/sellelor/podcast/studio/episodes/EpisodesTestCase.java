package com.sellelor.podcast.studio.episodes;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellelor.podcast.studio.StudioTestCase;
import com.sellelor.podcast.studio.network.objects.Media;
import com.sellelor.podcast.studio.network.objects.MediaFileRequest;
import com.sellelor.podcast.studio.network.objects.PublishEpisodeRequest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Episodes published through the app's own calls, as the publish tab sends them. */
abstract class EpisodesTestCase extends StudioTestCase {

    /** Uploads a file as the app does; a WAV of 125 s when audio. */
    Media upload(String name, String type) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + 12500).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 12500).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(100).putInt(100).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(12500);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        MediaFileRequest reply = bridge().uploadMediaFile(file, type).execute().body();
        assertNull(reply.getError());
        return reply.getMedia();
    }

    /** Publishes "Episode 1".."Episode n" on one audio file; returns their guids, oldest first. */
    List<String> publish(int n) throws Exception {
        String audio = upload("show.wav", "audio/wav").getMediaGuid();
        List<String> guids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            PublishEpisodeRequest reply = bridge().publishEpisode(audio, "standard", null, "Episode " + i,
                    "About " + i, "full", i, null, "", true, "clean").execute().body();
            guids.add(reply.getEpisode().getEpisodeGuid());
        }
        return guids;
    }

    /** Scrolls the list to the position, lays it out at once and returns the row there. */
    static View rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a TextView in the row, or null when the row has no such view. */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Clicks the item with this id in the popup menu shown last. */
    static void clickPopupItem(int id) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == id) menu.performItemClick(null, i, i);
        }
    }
}
