package com.sellelor.podcast.studio.ui.events;

import com.sellelor.podcast.studio.network.objects.Media;

import java.io.File;

/**
 * EventBus events between the main screen, the library, the record and the publish screens.
 */
public class PostEvent {

    public static class PublishFile {
        public final Media media;

        public PublishFile(Media media) {
            this.media = media;
        }
    }

    public static class PublishLocalFile {
        public final File file;

        public PublishLocalFile(File file) {
            this.file = file;
        }
    }

    /**
     * Carries either server media or a local recording; the other field is null.
     */
    public static class SwitchToMediaLibraryTab {
        public final Media media;
        public final File file;

        public SwitchToMediaLibraryTab(Media media) {
            this.media = media;
            this.file = null;
        }

        public SwitchToMediaLibraryTab(File file) {
            this.media = null;
            this.file = file;
        }
    }

    public static class RefreshMediaLibrary {
    }

    public static class RefreshPublishedEpisodes {
    }

    public static class SwitchToEpisodesTab {
    }
}
