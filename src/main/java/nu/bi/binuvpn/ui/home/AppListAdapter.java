/*
 * A RecyclerView adapter that shows the configured included applications as grid items, each bound
 * through a ContentItemBinding. At bind time it looks up the installed package to fill in the
 * item's label and icon, and falls back to a generic icon if the package is not installed. The
 * adapter handles clicks itself. It maps the clicked view back to a position through the attached
 * RecyclerView, launches the app if it has a launch intent, and otherwise shows a dialog offering
 * a market link. The apps list is filled by outside code.
 */
package nu.bi.binuvpn.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.HtmlCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ee.datafree.connect.R;

import java.util.ArrayList;

import app.core.MarketLinkClickListener;
import app.databinding.ContentItemBinding;
import app.ui.AppUtils;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.BinuVpnApplication;

public final class AppListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	public interface OnAppClickListener {
	}

	/**
	 * This is a raw list, so every element must be a BinuConfig.IncludedApplication, since both
	 * binding and clicking cast to that type.
	 */
	public final ArrayList apps = new ArrayList<>();
	public OnAppClickListener listener;
	/**
	 * Set in onAttachedToRecyclerView. onClick needs it to find the holder for a clicked view.
	 */
	public RecyclerView recyclerView;

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		AppViewHolder holder = (AppViewHolder) viewHolder;
		// A single listener serves every row. The position is resolved at click time instead of
		// being captured here, so it stays correct after items move.
		holder.itemView.setOnClickListener(this);
		BinuConfig.IncludedApplication app = (BinuConfig.IncludedApplication) apps.get(position);
		Context context = BinuVpnApplication.instance;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(app.appId, 0);
			// The label and logo are written back into the shared item, so a later click uses the
			// resolved label in its dialog text.
			app.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
			app.logo = packageInfo.applicationInfo.loadIcon(packageManager);
			Log.d("BinuConfig",
					"refresh: package " + packageInfo.packageName + " [" + packageInfo.applicationInfo.name + "]");
		} catch (PackageManager.NameNotFoundException e) {
			// When the package is missing, the label keeps whatever value it already had and only
			// the icon is replaced.
			app.logo = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_baseline_adb_24);
			Log.d("BinuConfig", "refresh: package " + app.label + " [" + app.appId + "] not installed");
		}
		holder.binding.setViewModel(app);
	}

	@Override
	public final int getItemCount() {
		return apps.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates allowed_apps and casts its binding to ContentItemBinding, so that layout's
		// generated binding must be of that type.
		ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.allowed_apps, parent, false);
		return new AppViewHolder((ContentItemBinding) binding);
	}

	@Override
	public final void onClick(View view) {
		RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
		// getBindingAdapterPosition returns NO_POSITION when the item has been removed or an
		// update is pending. The click is then ignored rather than indexing the list.
		int pos = holder != null ? holder.getBindingAdapterPosition() : RecyclerView.NO_POSITION;
		if (pos == RecyclerView.NO_POSITION) {
			return;
		}
		BinuConfig.IncludedApplication app = (BinuConfig.IncludedApplication) apps.get(pos);
		String appId = app.appId;
		Log.d("AppListAdapter", "onClick: pos=[" + pos + "] app=[" + appId + "]");
		Context context  = view.getContext();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and that case leads to the download dialog.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appId);
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		} else {
			// The download_app_body string is formatted with the app label and the market name and
			// rendered as HTML. The positive button hands the adapter and appId to
			// MarketLinkClickListener, while the negative button only dismisses the dialog.
			String text = context.getString(R.string.download_app_body, app.label, AppUtils.getMarketName(context));
			new AlertDialog.Builder(context)
					.setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
					.setPositiveButton(R.string.download_yes, new MarketLinkClickListener(this, appId))
					.setNegativeButton(R.string.download_no, null)
					.show();
		}
	}

	@Override
	public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

    public AppListAdapter(OnAppClickListener listener) {
		this.listener = listener;
    }

	public static final class AppViewHolder extends RecyclerView.ViewHolder {
		public ContentItemBinding binding;

		public AppViewHolder(ContentItemBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}
}
