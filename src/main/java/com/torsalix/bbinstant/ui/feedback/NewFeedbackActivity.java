/*
 * Feedback screen where the user taps one of five star icons, writes a comment and then submits or
 * skips. Touching an icon sets the stars, the caption and the rating, and the first pick also
 * reveals the caption, comment box and footer. Submit and skip go to FeedbackPresenter, whose
 * callbacks either close the screen or open the store rating sheet. Both bottom sheets report back
 * through onActionSelected. Back from the activity, the toolbar up arrow or the comment box all go
 * through handleBackPress.
 */
package com.torsalix.bbinstant.ui.feedback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.kwik1.R;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.util.KeyboardUtils;
import com.google.android.material.snackbar.Snackbar;

public class NewFeedbackActivity extends AppCompatActivity
    implements FeedbackView, DialogActionListener, View.OnTouchListener {

  private RelativeLayout rootLayout;
  private ScrollView scrollView;
  private LinearLayout captionContainer;
  private RelativeLayout footer;
  private ImageView superAngryIcon;
  private ImageView angryIcon;
  private ImageView sadIcon;
  private ImageView happyIcon;
  private ImageView superHappyIcon;
  private BackBtnPressInterceptingEditText commentInput;
  private TextView skipButton;
  private TextView submitButton;
  private TextView captionLine1;
  private TextView captionLine2;
  private ProgressBar progressBar;

  private Toolbar toolbar;
  /**
   * The icon currently scaled up, or null when none is, so clearSelection knows which one to
   * shrink.
   */
  private ImageView selectedIcon = null;

  /**
   * Set in bindViews from the FeedbackType extra; exitScreen reads it.
   */
  private boolean mandatory = false;
  /**
   * The last picked rating, 1 to 5; it stays 0 until an icon is picked, and Submit sends whatever
   * it holds.
   */
  private int rating;
  private FeedbackPresenter presenter;
  /**
   * Set by the Rate now choice and cleared again in onResume.
   */
  private boolean rateRequested = false;

  /**
   * Shrinks the old icon before enlarging the new one, so at most one icon is enlarged at a time.
   */
  private void selectRating(View view, int rating) {
    clearSelection(selectedIcon);
    animateSelected(view);
    this.rating = rating;
  }

  private void setCaption(String line1, String line2) {
    captionLine1.setText(line1);
    captionLine2.setText(line2);
  }

  private void animateSelected(View view) {
    // Grows to 1.5x over 300 ms after a 50 ms delay; clearSelection returns to 1x with the same
    // timing.
    view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(300).setStartDelay(50);
    selectedIcon = (ImageView) view;
  }

  /**
   * The first pick reveals the footer and always applies. After that, a repeat on the selected
   * icon returns early, which matters because onTouch runs for every event of a gesture. E.g. a
   * first tap on Happy shows the footer and sets 4, a second tap on Happy changes nothing, and a
   * tap on Sad shrinks Happy, enlarges Sad and sets 3.
   */
  private void onRatingSelected(View view, int rating) {
    if (isFooterHidden()) {
      showFooter();
    } else if (selectedIcon == view) {
      return;
    }
    selectRating(view, rating);
  }

  private void clearSelection(View view) {
    if (view != null) {
      view.animate().scaleX(1f).scaleY(1f).setDuration(300).setStartDelay(50);
      selectedIcon = null;
    }
  }

  private void init() {
    presenter = new FeedbackPresenter(this);
  }

  /**
   * A comment that is non-blank after trimming opens the exit sheet and returns false. A blank one
   * leaves at once and returns true; e.g. "  " trims to length 0 and exits. A null text does
   * nothing and returns true.
   */
  private boolean handleBackPress() {
    if (commentInput.getText() != null) {
      int charCount = commentInput.getText().toString().trim().length();
      if (charCount > 0) {
        showExitDialog();
        return false;
      } else {
        exitScreen();
      }
    }
    return true;
  }

  private void exitScreen() {
    // Mandatory feedback returns to the main screen
    if (mandatory) {
      Intent intent = new Intent(this, BBInstantActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
    }

    NewFeedbackActivity.this.finish();
  }

  /**
   * One touch listener serves all five icons, and onTouch tells them apart by view id.
   */
  @SuppressLint("ClickableViewAccessibility") private void setupListeners() {
    superAngryIcon.setOnTouchListener(this);
    angryIcon.setOnTouchListener(this);
    sadIcon.setOnTouchListener(this);
    happyIcon.setOnTouchListener(this);
    superHappyIcon.setOnTouchListener(this);
    // Back caught by the comment box while the keyboard is open follows the same rules as the
    // activity's Back.
    commentInput.setBackPressInterceptListener(new BackPressListener() {
      @Override public void onBackPressed() {
        handleBackPress();
      }
    });
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Sends the current rating, still 0 if no icon was picked, with the untrimmed comment.
        presenter.submitFeedback(getApplicationContext(), commentInput.getText().toString(), rating, false);
      }
    });
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Skip sends an empty comment with rating 0 and isSkipped true, so the presenter never
        // offers the store sheet for it.
        presenter.submitFeedback(getApplicationContext(), "", 0, true);
      }
    });
  }

  private void bindViews() {
    toolbar = findViewById(R.id.toolBar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    rootLayout = findViewById(R.id.rlRoot);
    scrollView = findViewById(R.id.scrollView);
    captionContainer = findViewById(R.id.llCaptionAndComment);
    footer = findViewById(R.id.rlFooter);
    superAngryIcon = findViewById(R.id.ivSuperAngry);
    angryIcon = findViewById(R.id.ivAngry);
    sadIcon = findViewById(R.id.ivSad);
    happyIcon = findViewById(R.id.ivHappy);
    superHappyIcon = findViewById(R.id.ivSuperHappy);
    commentInput = findViewById(R.id.etComment);
    TextView screenTitle = findViewById(R.id.tvScreenTitle);
    skipButton = findViewById(R.id.tvSkip);
    submitButton = findViewById(R.id.tvSubmit);
    captionLine1 = findViewById(R.id.tvCaptionLine1);
    captionLine2 = findViewById(R.id.tvCaptionLine2);
    progressBar = findViewById(R.id.progressBar);

    // Only the exact value "mandatory" turns mandatory mode on; a missing or different value
    // leaves it off.
    String type = getIntent().getStringExtra("FeedbackType");

    if (type != null && type.equals("mandatory")) {
      mandatory = true;
      toolbar.setVisibility(View.GONE);
    }
  }

  /**
   * The caption container's visibility serves as the footer flag, since showFooter reveals both
   * together.
   */
  private boolean isFooterHidden() {
    return captionContainer.getVisibility() == View.GONE;
  }

  private void showFooter() {
    // New params pin the scroll view between the app bar and the footer, which is about to become
    // visible.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, R.id.appBarLayout);
    params.addRule(RelativeLayout.ABOVE, R.id.rlFooter);
    scrollView.setLayoutParams(params);
    scrollView.requestLayout();
    captionContainer.setVisibility(View.VISIBLE);
    footer.setVisibility(View.VISIBLE);
    KeyboardUtils.showKeyboard(this, commentInput);
  }

  private void showExitDialog() {
    ExitConfirmationDialogFragment dialogFragment = new ExitConfirmationDialogFragment();
    // Not cancelable, so the sheet is closed through its buttons, and they report the choice to
    // onActionSelected.
    dialogFragment.setCancelable(false);
    dialogFragment.setListener(this);
    dialogFragment.show(getSupportFragmentManager(), "exitDialogFragment");
  }

  private void showPlayStoreDialog() {
    PlayStoreRatingDialogFragment ratingDialog = new PlayStoreRatingDialogFragment();
    // Not cancelable either; the choice comes back as tvRateNow or tvNotNow.
    ratingDialog.setCancelable(false);
    ratingDialog.setListener(this);
    ratingDialog.show(getSupportFragmentManager(), "playStoreRatingFragment");
  }

  @Override public void showError(String msg) {
    // Hides the progress bar so the user can retry while the screen stays open.
    progressBar.setVisibility(View.GONE);
    Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT).show();
  }

  @Override public void onPostResult(boolean showPlayStoreDialog) {
    if (showPlayStoreDialog) {
      // Clears the comment so a later Back finds it blank and leaves at once instead of asking to
      // confirm.
      commentInput.setText("");
      showPlayStoreDialog();
    } else {
      exitScreen();
    }
  }

  @Override public void onActionSelected(int actionId) {
    // Button picked in the exit confirmation or Play Store rating dialog
    switch (actionId) {
      case R.id.tvLeave:
        exitScreen();
        break;

      case R.id.tvStay:
        // User is staying on the screen
        KeyboardUtils.toggleKeyboard(NewFeedbackActivity.this);
        break;

      // Not now on the store sheet leaves just as Leave does.
      case R.id.tvNotNow:
        exitScreen();
        break;

      // Does not exit yet; the store page opens next, and onResume closes this screen on return.
      case R.id.tvRateNow:
        rateRequested = true;
        break;
    }
  }

  @Override public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * Skips the default Back handling, so Back finishes the screen only through exitScreen.
   */
  @Override public void onBackPressed() {
    handleBackPress();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback_new);

    init();
    bindViews();
    setupListeners();
  }

  @Override protected void onResume() {
    super.onResume();
    // Rate now opens the Play Store; close the feedback screen
    // once the user comes back.
    if (rateRequested) {
      rateRequested = false;
      exitScreen();
    }
  }

  /**
   * The up arrow follows the same rules, and its result goes back to the support action bar.
   */
  @Override public boolean onSupportNavigateUp() {
    return handleBackPress();
  }

  /**
   * Runs for every touch event on an icon, not only taps, and returns true so the icon consumes
   * the gesture. Each case fills the stars up to the touched icon and sets a caption pair: ratings
   * 1 to 3 share one pair and 4 to 5 share another.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    ImageView pressedIcon = null;
    int rating;
    switch (v.getId()) {
      case R.id.ivSuperAngry: {
        superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        angryIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        sadIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        happyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        setCaption(getString(R.string.rating_1_to_3_caption_line_1), getString(R.string.rating_1_to_3_caption_line_2));
        // This case applies its pick directly and returns instead of reaching the shared call
        // below.
        onRatingSelected(superAngryIcon, 1);
        return true;
      }

      case R.id.ivAngry: {
        superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        sadIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        happyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        setCaption(getString(R.string.rating_1_to_3_caption_line_1), getString(R.string.rating_1_to_3_caption_line_2));
        pressedIcon = angryIcon;
        rating = 2;
        break;
      }

      case R.id.ivSad: {
        superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        sadIcon.setImageResource(R.drawable.ic_selected_rating_star);
        happyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        setCaption(getString(R.string.rating_1_to_3_caption_line_1), getString(R.string.rating_1_to_3_caption_line_2));
        pressedIcon = sadIcon;
        rating = 3;
        break;
      }

      case R.id.ivHappy: {
        superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        sadIcon.setImageResource(R.drawable.ic_selected_rating_star);
        happyIcon.setImageResource(R.drawable.ic_selected_rating_star);
        superHappyIcon.setImageResource(R.drawable.ic_not_selected_rating_star);
        setCaption(getString(R.string.rating_4_to_5_caption_line_1), getString(R.string.rating_4_to_5_caption_line_2));
        pressedIcon = happyIcon;
        rating = 4;
        break;
      }

      case R.id.ivSuperHappy: {
        superAngryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        angryIcon.setImageResource(R.drawable.ic_selected_rating_star);
        sadIcon.setImageResource(R.drawable.ic_selected_rating_star);
        happyIcon.setImageResource(R.drawable.ic_selected_rating_star);
        superHappyIcon.setImageResource(R.drawable.ic_selected_rating_star);
        setCaption(getString(R.string.rating_4_to_5_caption_line_1), getString(R.string.rating_4_to_5_caption_line_2));
        pressedIcon = superHappyIcon;
        rating = 5;
        break;
      }

      // Unknown ids still consume the event but change nothing.
      default:
        return true;
    }

    onRatingSelected(pressedIcon, rating);
    return true;
  }
}
