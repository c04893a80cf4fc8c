/*
 * Chooses the URL for the offers view. A non-null "url" argument takes priority; otherwise the
 * offers URL from the cached settings is used.
 */
package com.torsalix.bbinstant.ui.offers;

import android.os.Bundle;

import com.torsalix.bbinstant.storage.SettingsCache;

public class OffersPresenterImpl implements OffersPresenter {

    private OffersView view;

    public OffersPresenterImpl(OffersView view) {
        this.view = view;
    }

    @Override
    public void loadFromArguments(Bundle arguments) {
        // Null arguments or a missing "url" key fall through to the settings cache. If no settings
        // are cached either, no page is loaded at all.
        if (arguments != null) {

            String url = arguments.getString("url");

            if (url != null) {
                view.loadUrl(url);

                return;
            }
        }

        if (SettingsCache.getInstance().getSettings() != null) {
            view.loadUrl(SettingsCache.getInstance().getSettings().getOffersUrl());
        }
    }

}
