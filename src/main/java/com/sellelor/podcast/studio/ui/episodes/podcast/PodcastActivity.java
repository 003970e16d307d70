/*
 * Runs the form's loads strictly one after another: the podcast reply fills the text fields and
 * artwork and starts the language request, whose reply fills that picker and starts the category
 * request, because both later steps read the podcast field. Every call reports through Reply,
 * which ignores replies once the activity is finishing and routes anything invalid to showError.
 * The pickers get a leading empty item when the podcast's value is not in the list, and chosen
 * turns that item back into null for PodcastUpdate. A successful save posts a sticky event and
 * closes the screen.
 */
package com.sellelor.podcast.studio.ui.episodes.podcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sellelor.podcast.studio.R;
import com.sellelor.podcast.studio.network.RestBridge;
import com.sellelor.podcast.studio.network.objects.Category;
import com.sellelor.podcast.studio.network.objects.CategoryRequest;
import com.sellelor.podcast.studio.network.objects.LanguageRequest;
import com.sellelor.podcast.studio.network.objects.Podcast;
import com.sellelor.podcast.studio.network.objects.PodcastRequest;
import com.sellelor.podcast.studio.network.objects.PodcastUpdate;
import com.sellelor.podcast.studio.network.objects.RequestStatus;
import com.sellelor.podcast.studio.network.objects.RestRequest;
import com.sellelor.podcast.studio.ui.events.PostEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util2.PodcastUtils;

/**
 * Edits the podcast: GET user/podcast, then the language and category lists for the pickers, and
 * PUT user/podcast on save. Save stays disabled until both lists are in.
 */
public class PodcastActivity extends AppCompatActivity {

    private RestBridge restBridge;
    /**
     * Null until the first reply; loadLanguages and loadCategories read it, which is why each runs
     * only from the previous step's onValid.
     */
    private Podcast podcast;

    private EditText titleView;
    private EditText descriptionView;
    private Spinner categorySpinner;
    private Spinner languageSpinner;
    private ImageView artworkImage;
    private ProgressBar progressBar;
    private View saveButton;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PodcastActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast);
        restBridge = RestBridge.getInstance(this);

        titleView = findViewById(R.id.activity_podcast_title);
        descriptionView = findViewById(R.id.activity_podcast_description);
        categorySpinner = findViewById(R.id.activity_podcast_category);
        languageSpinner = findViewById(R.id.activity_podcast_language);
        artworkImage = findViewById(R.id.activity_podcast_image);
        progressBar = findViewById(R.id.activity_podcast_progress);
        saveButton = findViewById(R.id.activity_podcast_save);
        // Enabled again at the end of loadCategories, or by showError once the category picker has
        // an adapter.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this::onSaveClicked);
        findViewById(R.id.activity_podcast_back_button).setOnClickListener(v -> finish());

        loadPodcast();
    }

    private void loadPodcast() {
        restBridge.getPodcasts().enqueue(new Reply<PodcastRequest>() {
            @Override
            void onValid(PodcastRequest body) {
                podcast = body.getPodcast();
                titleView.setText(podcast.getTitle());
                descriptionView.setText(podcast.getDescription());
                // The grey placeholder shows until the image loads, and CenterCrop fills the view
                // without distortion.
                Glide.with(PodcastActivity.this).load(PodcastUtils.podcastImageUrl(podcast))
                        .apply(new RequestOptions().transforms(new CenterCrop())
                                .placeholder(R.drawable.light_grey_rect))
                        .into(artworkImage);
                loadLanguages();
            }
        });
    }

    private void loadLanguages() {
        restBridge.getLanguages().enqueue(new Reply<LanguageRequest>() {
            @Override
            void onValid(LanguageRequest body) {
                fillSpinner(languageSpinner, body.getLanguages(), podcast.getLanguage());
                loadCategories();
            }
        });
    }

    private void loadCategories() {
        // The categories are asked for in the podcast's language, all on one page.
        restBridge.getCategories(podcast.getLanguage(), 1, 100).enqueue(new Reply<CategoryRequest>() {
            @Override
            void onValid(CategoryRequest body) {
                // The picker shows names and the save sends a name, so only category_name is kept
                // from each Category.
                List<String> names = new ArrayList<>();
                for (Category category : body.getCategories()) {
                    names.add(category.getCategoryName());
                }
                Category current = podcast.getCategory();
                // A podcast without a category passes null here, so unless a name is null the
                // picker gets its empty first item.
                fillSpinner(categorySpinner, names, current == null ? null : current.getCategoryName());
                // Only this last load hides the progress bar and allows saving.
                progressBar.setVisibility(View.GONE);
                saveButton.setEnabled(true);
            }
        });
    }

    private void fillSpinner(Spinner spinner, List<String> items, String selected) {
        // A copy, so inserting the empty item does not change the list from the response.
        List<String> choices = new ArrayList<>(items);
        // Example: items [en, fr] with selected "de" give choices ["", en, fr] with the empty item
        // at 0; selected "fr" gives [en, fr] and selection 1.
        if (!items.contains(selected)) {
            // The podcast has no value yet: an empty first item stays selected until the user picks.
            choices.add(0, "");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (items.contains(selected)) {
            spinner.setSelection(choices.indexOf(selected));
        }
    }

    /** The spinner's item, or null (no value is sent) for the empty item. */
    private static String chosen(Spinner spinner) {
        // Null when the picker has no adapter or no items.
        String item = (String) spinner.getSelectedItem();
        return item == null || item.isEmpty() ? null : item;
    }

    private void onSaveClicked(View view) {
        // Whitespace-only titles are refused, but the text is sent untrimmed below.
        if (titleView.getText().toString().trim().isEmpty()) {
            titleView.setError(getString(R.string.error_title_required));
            return;
        }
        PodcastUpdate update = new PodcastUpdate();
        update.setTitle(titleView.getText().toString());
        update.setDescription(descriptionView.getText().toString());
        update.setCategory(chosen(categorySpinner));
        update.setLanguage(chosen(languageSpinner));

        // Blocks a second save while this one runs; showError enables it again.
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        restBridge.updatePodcast(update).enqueue(new Reply<RequestStatus>() {
            @Override
            void onValid(RequestStatus body) {
                // Sticky: the episode list is stopped under this screen and reloads its header on
                // its next start.
                EventBus.getDefault().postSticky(new PostEvent.RefreshPublishedEpisodes());
                finish();
            }
        });
    }

    /**
     * Hands a valid body to onValid; any other outcome shows its message and leaves the screen as
     * it is, with save enabled again once the lists are in.
     */
    private abstract class Reply<T extends RestRequest> implements Callback<T> {
        abstract void onValid(T body);

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
            // Replies that arrive after finish or Back are dropped, so no toast or view update
            // hits a closing screen.
            if (isFinishing()) {
                return;
            }
            T body = response.body();
            // onValid runs only for a non-null body that restBridge.checkResponse accepts.
            if (body != null && restBridge.checkResponse(body)) {
                onValid(body);
            } else {
                // Example: an HTTP error whose body does not parse leaves body null, so the
                // generic unknown_error text is shown.
                showError(body != null && body.getError() != null ? body.getError().getMessage() : null);
            }
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
            if (!isFinishing()) {
                // The throwable's message may be null, which showError also maps to unknown_error.
                showError(t.getMessage());
            }
        }
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        // The category adapter is set only when loadCategories succeeded, so a failed save enables
        // saving again while a failed load keeps it off.
        saveButton.setEnabled(categorySpinner.getAdapter() != null);
        Toast.makeText(this, message == null ? getString(R.string.unknown_error) : message,
                Toast.LENGTH_SHORT).show();
    }
}
