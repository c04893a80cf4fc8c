/*
 * Supplies the showcase drawable ids in page order. Each call returns a new mutable list of three
 * entries, and an entry's index becomes its page position.
 */
package com.torsalix.bbinstant.ui.showcase;

import com.app.kwik1.R;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseImageSource {
    List<Integer> loadImageIds() {
        List<Integer> imageIds = new ArrayList<>();
        imageIds.add(R.drawable.showcase_1);
        imageIds.add(R.drawable.showcase_2);
        imageIds.add(R.drawable.showcase_3);
        return imageIds;
    }
}
