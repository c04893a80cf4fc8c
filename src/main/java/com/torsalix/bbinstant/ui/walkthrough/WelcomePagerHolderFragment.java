/*
 * One onboarding page that shows a single drawable. The id travels in the fragment arguments so
 * the page can be recreated, and once the view exists Glide loads the drawable into the image
 * view.
 */
package com.torsalix.bbinstant.ui.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.app.kwik1.R;

public class WelcomePagerHolderFragment extends Fragment {
    private int imageRes;
    private ImageView imageView;

    public static WelcomePagerHolderFragment newInstance(int position, int imageRes) {
        WelcomePagerHolderFragment fragment = new WelcomePagerHolderFragment();
        Bundle args = new Bundle();
        args.putInt("IMAGE_DATA", imageRes);
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageRes stays 0.
        if (getArguments() != null) {
            imageRes = getArguments().getInt("IMAGE_DATA");
            getArguments().getInt("POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_pager_holder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(@NonNull View view) {
        imageView = view.findViewById(R.id.imgOnBoarding);
        loadImage();
    }

    private void loadImage() {
        // Passing an Integer makes Glide treat the value as a resource id, and
        // with(requireActivity()) ties the request to the activity's lifecycle.
        // DiskCacheStrategy.SOURCE keeps the original source data in the disk cache.
        com.bumptech.glide.DrawableTypeRequest<Integer> request = Glide.with(requireActivity()).load(Integer.valueOf(imageRes));
        request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        request.into(imageView);
    }
}
