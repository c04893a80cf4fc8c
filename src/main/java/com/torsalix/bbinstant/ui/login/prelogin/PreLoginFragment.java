/*
 * Pre-login screen with a highlighted title and a button that leads to the login screen; it also
 * asks its presenter for the one-time info dialog. onCreate builds the disposables and presenter
 * once per fragment instance. Each view creation then builds a fresh LoginFragment, sets that
 * fragment's transitions and binds the button click to open it. Opening replaces the container
 * using shared elements and puts the step on the back stack, so back returns here with a rebuilt
 * view.
 */
package com.torsalix.bbinstant.ui.login.prelogin;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;

import androidx.core.view.ViewCompat;

import com.app.kwik1.R;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.login.ChangeTransitionSet;
import com.torsalix.bbinstant.ui.login.LoginFragment;
import com.torsalix.bbinstant.ui.login.ParentFragment;

import io.reactivex.disposables.CompositeDisposable;

public class PreLoginFragment extends ParentFragment implements PreLoginView {

  private LinearLayout layoutLogin;   //used in transition
  private ImageView vendingMachineImage; //used in transition
  private CompositeDisposable disposables;
  private InfoDialogPresenter presenter;

  private void initViews(View v) {
    LoginFragment loginFragment = LoginFragment.newInstance();
    Button btnRegisterLogin = v.findViewById(R.id.btnRegisterLogin);
    layoutLogin = v.findViewById(R.id.layoutLogin);
    vendingMachineImage = v.findViewById(R.id.imageVendingMachine);
    TextView txtTitle = v.findViewById(R.id.txtTitle);

    // Must run on the same instance the click later opens, since the transitions are stored on
    // that object.
    setupTransitions(loginFragment);

    // Clicks are held in disposables, which onDestroyView clears, so the click stops acting once the
    // view is destroyed.
    disposables.add(com.jakewharton.rxbinding2.view.RxView.clicks(btnRegisterLogin).subscribe(o -> {
      openLoginScreen(loginFragment);
    }));

    // Passes the title text, the word Instantly and the primary color to the formatter and shows
    // the result.
    txtTitle.setText(
        FormatUtils.highlightText(
            getString(R.string.pre_login_title),
            "Instantly",
            requireActivity().getResources().getColor(R.color.colorPrimary)));
  }


  //Opens Login screen
  private void openLoginScreen(LoginFragment loginFragment) {
    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // Each name must match the transition name of the corresponding view in the login fragment's
    // layout for the views to animate between screens.
    fragmentTransaction.addSharedElement(layoutLogin, "sharedLayout");
    fragmentTransaction.addSharedElement(vendingMachineImage, "sharedImage");
    fragmentTransaction.replace(R.id.container, loginFragment);
    // Back pops this transaction and restores this fragment's view, which runs onViewCreated again
    // and rebinds the click.
    fragmentTransaction.addToBackStack(LoginFragment.class.getSimpleName());
    fragmentTransaction.commit();
  }


  private void setupTransitions(LoginFragment loginFragment) {
    // Below API 21 none of these transitions are set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ViewCompat.setTransitionName(layoutLogin, "sharedLayout");

      //Set forward transition
      loginFragment.setSharedElementEnterTransition(new ChangeTransitionSet());
      loginFragment.setEnterTransition(new Fade());

      //Set return transition
      setExitTransition(new Fade());
      loginFragment.setSharedElementReturnTransition(new ChangeTransitionSet());
    }
  }

  public static PreLoginFragment newInstance() {
    return new PreLoginFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreate has created the presenter; the presenter reads this fragment's context,
    // so the fragment must be attached.
    presenter.showInfoDialog();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    disposables = new CompositeDisposable();
    presenter = new InfoDialogPresenterImpl(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pre_login, container, false);
  }

  @Override public void onDestroyView() {
    // Clear rather than dispose, so the container still accepts the new click subscription when
    // the view is rebuilt after returning from the back stack.
    disposables.clear();
    super.onDestroyView();
  }

  @Override public void onDetach() {
    super.onDetach();
    // Disposed only here, after which the container refuses any further subscriptions.
    disposables.dispose();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }
}
