/*
 * Non-cancelable dialog that plays one of three asset GIFs in a WebView with a message below. The
 * view opens on step 0, and callers move it along with showStep. Null checks make calls before the
 * views are bound do nothing, and unknown steps leave the display unchanged.
 */
package com.torsalix.bbinstant.ui.machine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.kwik1.R;

public class GifDialogFragment extends DialogFragment {
    private WebView gifWebView;
    private TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_machine_gif,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gifWebView = view.findViewById(R.id.webview);
        messageText = view.findViewById(R.id.text);
        // Back presses and outside taps no longer close it, so its owner has to dismiss it.
        setCancelable(false);
        showStep(0);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally blank
    }

    private void showGif(String gifUrl, String message) {
        if (gifWebView != null) {
            gifWebView.loadUrl(gifUrl);
        }

        if (messageText != null) {
            messageText.setText(message);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Not added to the back stack, so removal is left to dismiss.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    public void showStep(int step) {
        String message = "";
        String gifUrl = "";
        switch (step) {
            //File Uri in Asset - file:///android_asset/gif/ .......file_name description
            case 0:
                gifUrl = "file:///android_asset/gif/img_door_open_anim.gif";
                message = "Please wait for the \n door to open";
                break;
            case 1:
                gifUrl = "file:///android_asset/gif/img_pick_item.gif";
                message = "Please pickup the item \n and close the door";
                break;
            case 2:
                // Step 2 reuses the door-opening GIF with a processing message.
                gifUrl = "file:///android_asset/gif/img_door_open_anim.gif";
                message = "Processing your purchase";
                break;
            // Any step other than 0, 1 or 2 returns before showGif, keeping the current GIF and
            // text.
            default:
                return;
        }
        showGif(gifUrl, message);
    }
}
