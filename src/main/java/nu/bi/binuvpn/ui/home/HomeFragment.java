package nu.bi.binuvpn.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.n_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.p_2;
import androidx.fragment.app.q_2;
import androidx.fragment.app.t_2;
import androidx.lifecycle.g0_2;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import com.wireguard.android.backend.Tunnel;

import java.util.concurrent.atomic.AtomicReference;

import app.core.SessionViewModel;
import app.databinding.ListSwitchBinding;
import app.ui.TunnelModel;

import ee.datafree.connect.R;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.BinuVpnApplication;

public class HomeFragment
        extends o_2
        implements AppListAdapter.OnAppClickListener,
        CompoundButton.OnCheckedChangeListener,
        BinuConfig.ConfigListener,
        androidx.activity.result.b_2 {

    public SessionViewModel viewModel;
    public ListSwitchBinding binding;

    @Override
    public final View F(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        Log.d("HomeFragment", "onCreateView: start");
    	binding = (ListSwitchBinding) ViewDataBinding.g(inflater, R.layout.fragment_home, container);

        viewModel = new g0_2(R()).a(SessionViewModel.class);
    	binding.setViewModel(viewModel);
        binding.n(R());
    	binding.list.setLayoutManager(new GridLayoutManager(R()));
    	binding.list.setHasFixedSize(true);

        AppListAdapter appListAdapter = new AppListAdapter(this);
        binding.list.setAdapter(appListAdapter);
        binding.toggle.setOnCheckedChangeListener(this);

        return binding.f;
    }

    //region activity results
    @Override
    public final void c(Object o) {
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) o;
        int resultCode = result.c;
        Log.d("HomeFragment", "onActivityResult: result=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            Intent data = result.d;
            if (data != null) {
                Bundle b = data.getExtras();
                Log.d("HomeFragment", "onActivityResult: extras=" + b);
            }
        }
    }
    //endregion

    //region BinuConfig.ConfigListener

    @Override
    public final void onError(String errorMessage) {
        postToUi();
        View view = H;
        t_2 activity = j();
        if (view != null && activity != null) {
            postToUi();
            Snackbar snackBar = Snackbar.l(view, errorMessage, Snackbar.LENGTH_INDEFINITE);
            snackBar.n("OK", new e3.a_2(activity, 3));
            snackBar.o();
        }
    }

    @Override
    public final void onConfigReady(BinuConfig config) {
        postToUi();
        BinuVpnApplication.setConfig(config);
        viewModel.config.k(config);
        viewModel.tunnel.k(BinuVpnApplication.instance.tunnel);
    }
    //endregion

    //region CompoundButton.OnCheckedChangeListener
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final Tunnel.State activating = Tunnel.State.DOWN;
        final TunnelModel model = viewModel.tunnel.d();
        if (model == null) {
            buttonView.setChecked(false);

        } else if (isChecked) {
            if (model.state == activating) {
                t_2 activity = j();
                if (activity != null) {
                    ContentLoadingProgressBar progressBar = activity.findViewById(R.id.nav_progress);
                    if (progressBar != null) {
                        progressBar.post(new o0.c_2(progressBar, 0));
                    }
                }
                BinuConfig.fetchConfig(BinuVpnApplication.getActiveWorkspace().id, true, this);
            }
        } else {
            if (model.state == Tunnel.State.UP) {
                model.setStateAsync(activating);
            }
            postToUi();
        }
    }
    //endregion

    public final void postToUi() {
        t_2 activity = j();
        if (activity != null) {
            activity.runOnUiThread(new androidx.activity.d(activity, 11));
        }
    }

    public static final int DEFAULT_INT = 0;
    public final n_2 activityResultLauncher;

    {
        c.c_2 contract = new c.c_2();
        p_2 registryProvider = new p_2(this);
        if (c > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        AtomicReference launcherReference = new AtomicReference<>();
        q_2 registration = new q_2(this, registryProvider, launcherReference, contract, this);
        // register now if already attached, otherwise once the fragment attaches
        if (c >= 0) {
            registration.a();
        } else {
            W.add(registration);
        }
        activityResultLauncher = new n_2(launcherReference);
    }
}
