/*
 * The home screen, showing the VPN toggle and a three-column grid of apps, bound to a
 * SessionViewModel scoped to the host activity. Turning the toggle on while the tunnel is down
 * shows the progress bar and fetches the config for the active workspace, with this fragment
 * acting as the ConfigListener. onConfigReady then stores the config app-wide and posts the config
 * and tunnel into the view model, while onError shows an indefinite snackbar. Turning the toggle
 * off brings an UP tunnel down. postToUi hides the progress bar on the UI thread and is called on
 * each of these paths. A launcher for activity results is also registered, and it only logs the
 * outcome.
 */
package nu.bi.binuvpn.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import com.wireguard.android.backend.Tunnel;

import java.util.concurrent.atomic.AtomicReference;

import app.core.SessionViewModel;
import app.databinding.ListSwitchBinding;
import app.ui.FinishClickListener;
import app.ui.TunnelModel;

import ee.datafree.connect.R;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.BinuVpnApplication;
import nu.bi.binuvpn.MainActivity;

public class HomeFragment
        extends Fragment
        implements AppListAdapter.OnAppClickListener,
        CompoundButton.OnCheckedChangeListener,
        BinuConfig.ConfigListener,
        ActivityResultCallback<ActivityResult> {

    public SessionViewModel viewModel;
    public ListSwitchBinding binding;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        Log.d("HomeFragment", "onCreateView: start");
    	binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false);

        // Scoping to requireActivity() shares one SessionViewModel with every other fragment of
        // the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(SessionViewModel.class);
    	binding.setViewModel(viewModel);
        // The view lifecycle owner stops LiveData updates when the view is destroyed, even while
        // the fragment itself still exists.
        binding.setLifecycleOwner(getViewLifecycleOwner());
    	binding.list.setLayoutManager(new GridLayoutManager(requireActivity(), 3));
    	binding.list.setHasFixedSize(true);

        AppListAdapter appListAdapter = new AppListAdapter(this);
        binding.list.setAdapter(appListAdapter);
        binding.toggle.setOnCheckedChangeListener(this);

        return binding.getRoot();
    }

    //region activity results
    @Override
    public final void onActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Log.d("HomeFragment", "onActivityResult: result=" + resultCode);
        // Only RESULT_OK with data is examined, and even then the extras are only logged.
        if (resultCode == Activity.RESULT_OK) {
            Intent data = result.getData();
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
        // The progress bar is hidden even when the view or activity is already gone and no
        // snackbar can be shown.
        postToUi();
        View view = getView();
        FragmentActivity activity = getActivity();
        if (view != null && activity != null) {
            postToUi();
            Snackbar snackBar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_INDEFINITE);
            // The host activity is cast to MainActivity, so this fragment must live inside one or
            // the cast throws.
            snackBar.setAction("OK", new FinishClickListener((MainActivity) activity, 3));
            snackBar.show();
        }
    }

    @Override
    public final void onConfigReady(BinuConfig config) {
        postToUi();
        BinuVpnApplication.setConfig(config);
        // postValue works from any thread, unlike setValue. Observers see the new values once the
        // main thread handles them.
        viewModel.config.postValue(config);
        viewModel.tunnel.postValue(BinuVpnApplication.instance.tunnel);
    }
    //endregion

    //region CompoundButton.OnCheckedChangeListener
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final TunnelModel model = viewModel.tunnel.getValue();
        // When no tunnel model exists yet, the switch is forced back off. This re-enters the
        // method with isChecked false and lands here again, but it does not loop because the
        // checked state no longer changes.
        if (model == null) {
            buttonView.setChecked(false);

        } else if (isChecked) {
            // Only a DOWN tunnel starts a config fetch. In any other state, checking the switch
            // does nothing more.
            if (model.state == Tunnel.State.DOWN) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ContentLoadingProgressBar progressBar = activity.findViewById(R.id.nav_progress);
                    if (progressBar != null) {
                        progressBar.show();
                    }
                }
                // The result comes back through onConfigReady or onError on this fragment, and
                // both hide the progress bar shown above.
                BinuConfig.fetchConfig(BinuVpnApplication.getActiveWorkspace().id, true, this);
            }
        } else {
            // Only an UP tunnel is brought down, but the progress bar is hidden in every case.
            if (model.state == Tunnel.State.UP) {
                model.setStateAsync(Tunnel.State.DOWN);
            }
            postToUi();
        }
    }
    //endregion

    public final void postToUi() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Unlike onCheckedChanged, there is no null check here, so the activity layout must
            // contain nav_progress as a ContentLoadingProgressBar whenever this runs.
            activity.runOnUiThread(() -> ((ContentLoadingProgressBar) activity.findViewById(R.id.nav_progress)).hide());
        }
    }

    public static final int DEFAULT_INT = 0;
    public final ActivityResultLauncher<Intent> activityResultLauncher;

    {
        // register now if already attached, otherwise once the fragment attaches
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);
    }
}
