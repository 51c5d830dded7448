/*
 * Handles a dialog button press by opening the store page for one package. It reads the owning
 * HomeFragment from the adapter's listener and launches the view intent through that fragment's
 * activity-result launcher.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import ee.datafree.connect.R;

import java.util.Objects;

import nu.bi.binuvpn.ui.home.AppListAdapter;
import nu.bi.binuvpn.ui.home.HomeFragment;

public final class MarketLinkClickListener implements DialogInterface.OnClickListener {
    public final AppListAdapter adapter;
    public final String packageName;

    public MarketLinkClickListener(AppListAdapter adapter, String packageName) {
        this.adapter = adapter;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The listener must be a HomeFragment. Any other type fails the cast, and a null listener
        // fails requireNonNull before anything is launched.
        HomeFragment homeFragment = (HomeFragment) adapter.listener;
        Objects.requireNonNull(homeFragment);
        // The store address is the resource prefix followed directly by the package name.
        Intent data = new Intent("android.intent.action.VIEW").setData(Uri.parse((homeFragment.getString(R.string.market_uri_pfx) + packageName)));
        homeFragment.activityResultLauncher.launch(data);
        Log.d("AppListAdapter", "onClick: after startActivity");
    }
}
