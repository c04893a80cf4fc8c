package com.torsalix.bbinstant.ui.login;

import androidx.transition.ChangeBounds;
import androidx.transition.ChangeImageTransform;
import androidx.transition.ChangeTransform;
import androidx.transition.TransitionSet;

/**
 * Animates bounds, transform and image matrix changes together; setOrdering(ORDERING_TOGETHER) is set before the three
 * transitions are added.
 */
public class ChangeTransitionSet extends TransitionSet {

    public ChangeTransitionSet() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
    }
}
