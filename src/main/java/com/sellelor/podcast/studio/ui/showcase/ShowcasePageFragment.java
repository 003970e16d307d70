/*
 * Renders one static intro page from three resource ids. newInstance stores the ids of the title
 * string, the text string and the image drawable in the argument Bundle, and onCreateView reads
 * them back to fill the inflated layout. Because the page lives in its arguments and not in
 * fields, a fragment that the system recreates shows the same page.
 */
package com.sellelor.podcast.studio.ui.showcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sellelor.podcast.studio.R;

/**
 * One intro page of the showcase: title, text and image.
 */
public class ShowcasePageFragment extends Fragment {

    private static final String ARG_TITLE = "argTitle";
    private static final String ARG_TEXT = "argText";
    private static final String ARG_IMAGE = "argImage";

    /**
     * All three parameters are resource ids and not content: title and text must name string
     * resources and image a drawable.
     */
    public static ShowcasePageFragment newInstance(int title, int text, int image) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_TEXT, text);
        args.putInt(ARG_IMAGE, image);
        ShowcasePageFragment fragment = new ShowcasePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showcase_page, container, false);
        // requireArguments throws when no argument Bundle was set, so creating the fragment
        // without newInstance fails here.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.fragment_showcase_page_title)).setText(args.getInt(ARG_TITLE));
        ((TextView) view.findViewById(R.id.fragment_showcase_page_text)).setText(args.getInt(ARG_TEXT));
        ((ImageView) view.findViewById(R.id.fragment_showcase_page_image)).setImageResource(args.getInt(ARG_IMAGE));
        return view;
    }
}
