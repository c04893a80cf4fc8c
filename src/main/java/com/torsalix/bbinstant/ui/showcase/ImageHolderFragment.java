/*
 * One page of the showcase pager. newInstance stores a drawable id and a page index in the
 * arguments, onCreate reads them back, and onViewCreated binds the views and fills them. The index
 * picks the caption and decides whether the "got it" button shows; pressing it logs a tracking
 * event and finishes the host activity.
 */
package com.torsalix.bbinstant.ui.showcase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.kwik1.R;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.google.android.material.button.MaterialButton;

public class ImageHolderFragment extends Fragment {
    private int imageRes;
    private int position;
    private ImageView imageView;
    private MaterialButton gotItButton;
    private TextView titleText;

    /**
     * Values go into arguments rather than fields so they survive when FragmentStatePagerAdapter
     * destroys and recreates the page.
     */
    public static ImageHolderFragment newInstance(int position, int imageRes) {
        ImageHolderFragment fragment = new ImageHolderFragment();
        Bundle args = new Bundle();
        args.putInt("IMAGE_DATA", imageRes);
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both imageRes and position stay 0.
        if (getArguments() != null) {
            imageRes = getArguments().getInt("IMAGE_DATA");
            position = getArguments().getInt("POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_holder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(@NonNull View view) {
        this.imageView = view.findViewById(R.id.img_view_pager);
        this.titleText = view.findViewById(R.id.txtViewPagerTitle);
        this.gotItButton = view.findViewById(R.id.btnGotIt);
        // Finishing the activity is what ends the showcase; this fragment saves no state.
        gotItButton.setOnClickListener((btn) -> {
            ScreenTracking.ScreenEvents.trackDemoGotIt();
            requireActivity().finish();
        });
        updateContent();
    }

    /**
     * Only positions 0 to 2 are handled, matching the three images from ShowcaseImageSource. Only
     * position 2, the last page, shows the button; any other index keeps the layout's default
     * title and button visibility.
     */
    private void updateContent() {
        // The drawable is set as the background rather than the image source, so it stretches to
        // the view's bounds.
        imageView.setBackground(requireActivity().getResources().getDrawable(imageRes));
        switch (position) {
            case 0:
                gotItButton.setVisibility(View.GONE);
                titleText.setText("Search For Nearby Locations \n" +
                        "or Recent One Used");
                break;
            case 1:
                gotItButton.setVisibility(View.GONE);
                titleText.setText("Scan And Connect To A\n" +
                        "vendo Machine");
                break;
            case 2:
                gotItButton.setVisibility(View.VISIBLE);
                titleText.setText("Select A Product From Multiple \n" +
                        "Trays Shown");
                break;
        }
    }
}
