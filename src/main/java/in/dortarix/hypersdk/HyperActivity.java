/*
 * Hosts a HyperFragment in this activity's holder layout and hands whatever result the fragment
 * reports back as the activity result before finishing. Separately, the static preInit starts a
 * fragment early inside a view of some other activity, inflating a placeholder layout into it and
 * recording that state in static fields. reset clears the flag, resets the fragment's services and
 * removes the placeholder, and must run before preInit will run again. After recreation the
 * fragment is restored from saved state or rebuilt from the saved launch extras.
 */
package in.dortarix.hypersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import in.dortarix.android_lib.core.DortarixLogger;
import in.dortarix.android_lib.core.SdkTracker;
import in.dortarix.hypersdk.core.DortarixCallback;

public class HyperActivity extends AppCompatActivity implements DortarixCallback {
  private static String logTag = "HyperActivity";
  private HyperFragment fragment;

  /**
   * Static, so it outlives any one activity; set by preInit and cleared by reset.
   */
  @SuppressLint("StaticFieldLeak") private static ViewGroup hostView;

  @SuppressLint("StaticFieldLeak") private static View preInitView;
  /**
   * True from a successful preInit until reset; a second preInit while true only logs an error.
   */
  private static boolean preInited;

  /**
   * The fragment comes from the overridable factory and gets this activity as callback, so its
   * result reaches onResult and finishes the activity; arguments are set before the fragment is
   * added.
   */
  private void initFragment(Bundle bundle) {
    fragment = getHyperFragment();
    fragment.setDortarixCallback(this);
    fragment.setArguments(bundle);
    addFragment(fragment);
  }

  private void addFragment(Fragment fragment) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    // replace swaps out any fragment already in the holder instead of stacking a second one.
    transaction.replace(R.id.jp_hyper_fragment_holder, fragment);
    transaction.commit();
  }

  public static boolean isPreInited() {
    return preInited;
  }

  @Keep
  public static void preInit(
      Activity activity, Bundle startupParams, HyperFragment fragment, ViewGroup viewGroup) {
    try {
      if (!isPreInited()) {
        if (viewGroup == null) {
          // With no host given, the first child of the window's content frame, i.e. the root of
          // the set content view, becomes the host.
          ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
          viewGroup = (ViewGroup) contentView.getChildAt(0);
        }
        hostView = viewGroup;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
          // Inflated with attachToRoot false so the host's layout params apply, then attached
          // explicitly.
          preInitView = inflater.inflate(R.layout.jp_dui_layout, hostView, false);
          hostView.addView(preInitView);
          // Results from the pre-initialised fragment are only logged from the "payload" extra; no
          // activity receives them.
          fragment.setDortarixCallback(
              new DortarixCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                  DortarixLogger.e(logTag + " pre-init: ", data.getStringExtra("payload"));
                }
              });
          // The caller's bundle itself gets the "pre_init" flag before becoming the fragment's
          // arguments.
          startupParams.putString("pre_init", "true");
          fragment.setArguments(startupParams);
          fragment.setActivity(activity);
          fragment.start(activity);
          // Reached only if start returns normally; an exception goes to the tracker and leaves
          // the flag false.
          preInited = true;
        } else {
          DortarixLogger.trackAndLogError(logTag, "Activity inflater is null. Skipping preInit...");
        }
      } else {
        DortarixLogger.trackAndLogError("pre_init", "preinit being called without resetting the previous init");
      }
    } catch (Exception ex) {
      SdkTracker.getInstance().trackException(logTag, ex);
    }
  }

  public static void reset(HyperFragment fragment) {
    // The flag is cleared first, so preInit can run again even if view removal below fails; such
    // failures are ignored.
    preInited = false;
    if (fragment.getDortarixServices() != null) {
      fragment.getDortarixServices().reset();
    }
    try {
      if (hostView != null && preInitView != null) {
        hostView.removeView(preInitView);
        hostView = null;
        preInitView = null;
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Override to supply a HyperFragment subclass; used for every fragment this activity creates.
   */
  public HyperFragment getHyperFragment() {
    return new HyperFragment();
  }

  @Override
  public void onBackPressed() {
    // Once a fragment exists, back presses go to it instead of closing the activity.
    if (fragment != null) {
      fragment.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.jp_hyper_activity_payments);
    if (savedInstanceState == null) {
      initFragment(getIntent().getExtras());
    } else {
      fragment =
          (HyperFragment) getSupportFragmentManager().getFragment(savedInstanceState, "CURRENT_FRAGMENT");
      // No fragment was saved, so one is rebuilt from the extras stored under "params" in
      // onSaveInstanceState.
      if (fragment == null) {
        initFragment(savedInstanceState.getBundle("params"));
      }
      // Points the callback at this new activity instance so results finish it rather than the old
      // one.
      fragment.setDortarixCallback(this);
    }
  }

  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
    // Result code and data pass through unchanged as this activity's result.
    setResult(resultCode, data);
    finish();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Stores the launch extras so onCreate can rebuild the fragment with the same arguments if
    // none was saved.
    outState.putBundle("params", getIntent().getExtras());
    getSupportFragmentManager().putFragment(outState, "CURRENT_FRAGMENT", fragment);
    super.onSaveInstanceState(outState);
  }
}
