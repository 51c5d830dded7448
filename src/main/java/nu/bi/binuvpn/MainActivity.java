/*
 * Loads the user's workspaces when it starts, fills the spinner from them and switches the active
 * workspace when the user picks one. onStart sends the workspace request; onResponse parses it and
 * hands the list to WorkspaceUpdateTask on the UI thread, or shows an error dialog. A selection
 * updates the application-wide active workspace and the view model, then fetches that workspace's
 * config for HomeFragment. The info text follows the view model's config, and the bottom
 * navigation swaps it for statistics or asks to sign out.
 */
package nu.bi.binuvpn;

import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationBarView;

import ee.datafree.connect.R;

import java.io.IOException;
import java.util.ArrayList;

import app.core.SessionViewModel;
import app.databinding.BindingViews;
import app.databinding.RowBinding;
import app.ui.AppUtils;
import app.ui.DialogClickListener;
import app.ui.DialogDismissListener;
import app.ui.MainDialogListener;
import app.ui.Workspace;
import app.ui.WorkspaceUpdateTask;

import nu.bi.binuvpn.ui.home.HomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The main screen: the workspace spinner, the connect toggle and apps grid of {@link HomeFragment},
 * the workspace's info text or the tunnel statistics, and sign-out.
 */
public class MainActivity extends AppCompatActivity
        implements BinuRequest.RequestCallback, AdapterView.OnItemSelectedListener, NavigationBarView.OnItemSelectedListener {
    /**
     * Backs workspaceAdapter directly, so changes to it appear once notifyDataSetChanged runs.
     */
    public final ArrayList<Workspace> workspaces = new ArrayList<>();
    public BindingViews binding;
    public ArrayAdapter<Workspace> workspaceAdapter;
    public AppCompatSpinner spinner;
    public TextView info;
    public SessionViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        binding = new BindingViews(findViewById(R.id.main_root), findViewById(R.id.nav_progress), findViewById(R.id.nav_view));
        binding.bottomNav.setOnItemSelectedListener(this);
        info = findViewById(R.id.main_info);
        viewModel = new ViewModelProvider(this).get(SessionViewModel.class);
        // The observer is bound to this activity's lifecycle, so info is refreshed on each config
        // change while the activity is started.
        viewModel.config.observe(this, this::showInfo);
        workspaceAdapter = new ArrayAdapter<Workspace>(this, R.layout.wsp_item, workspaces) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The closed spinner reuses the drop-down row, so it also shows the icon and name.
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when given one; inflating with attachToRoot false leaves
                // attaching to the spinner.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.wsp_item, parent, false);
                RowBinding rowBinding = RowBinding.bindWspItem(row);
                Workspace workspace = getItem(position);
                ((ImageView) rowBinding.secondView).setImageDrawable(workspace.icon);
                rowBinding.firstText.setText(workspace.name);
                return row;
            }
        };
        spinner = findViewById(R.id.wsp_spinner);
        spinner.setAdapter(workspaceAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BinuRequest.sendRequest(BinuRequest.Endpoint.WORKSPACE, new JSONObject(), this, true);
    }

    @Override
    public void onResponse(BinuRequest.Endpoint endpoint, Response response) {
        // Rows are collected into a new list here; the adapter's own list is not touched in this
        // callback but by the task posted below.
        ArrayList<Workspace> list = new ArrayList<>();
        // try-with-resources closes the body on every exit, including the early return and parse
        // errors.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                // For example, code 401 with reason Unauthorized gives the message 401
                // Unauthorized.
                String message = response.code() + " " + response.message();
                runOnUiThread(() -> new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton("Sign out", new MainDialogListener(this, 0))
                        .setNegativeButton("Close", new DialogClickListener(this, 1))
                        .show());
                return;
            }
            // A missing workspaces array, id or name throws JSONException and goes to onFailure;
            // logo and default are optional, default being false when absent.
            JSONArray items = new JSONObject(body.string()).getJSONArray("workspaces");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                byte[] logo = Base64.decode(item.optString("logo"), Base64.DEFAULT);
                list.add(new Workspace(item.getInt("id"), item.getString("name"), AppUtils.loadLogo(logo), item.optBoolean("default")));
            }
        } catch (IOException | JSONException e) {
            onFailure(endpoint, e);
            return;
        }
        runOnUiThread(new WorkspaceUpdateTask(this, list, BinuVpnApplication.instance.activeWorkspace, spinner.getSelectedItemPosition(), spinner));
        // Both tasks are queued in order, so the adapter is notified after the update task has
        // run.
        runOnUiThread(workspaceAdapter::notifyDataSetChanged);
    }

    @Override
    public void onFailure(BinuRequest.Endpoint endpoint, Exception e) {
        e.printStackTrace();
        // Not cancelable, so the dialog only closes through its OK button.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(R.string.err_timeout)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogClickListener(this, 0))
                .show());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Workspace workspace = workspaces.get(position);
        // Comparison is by identity, so an equal but distinct Workspace object is treated as a new
        // choice.
        if (workspace == BinuVpnApplication.instance.activeWorkspace) {
            return; // already chosen
        }
        // The application's active workspace and the view model are updated before the config
        // fetch starts, with the HomeFragment in nav_host passed as the receiver.
        BinuVpnApplication.instance.activeWorkspace = workspace;
        viewModel.workspace.setValue(workspace);
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        BinuConfig.fetchConfig(workspace.id, false, home);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_statistics) {
            info.setText(AppUtils.formatStatistics());
        } else if (itemId == R.id.nav_sign_out) {
            new AlertDialog.Builder(this)
                    .setMessage("Sign out of this device?")
                    .setPositiveButton("Sign out", new MainDialogListener(this, 1))
                    .setNegativeButton("Back", DialogDismissListener.dismissListener)
                    .show();
            // Returning false keeps sign-out from becoming the selected item; the other branches
            // return true and are selected.
            return false;
        } else {
            // Any other item shows the current config's info; before the first config arrives
            // getValue is null and the text is cleared.
            showInfo(viewModel.config.getValue());
        }
        return true;
    }

    /** Shows the workspace's info text, once its config is there. */
    public void showInfo(BinuConfig config) {
        info.setText(config != null ? config.getInfoText(this) : null);
    }
}
