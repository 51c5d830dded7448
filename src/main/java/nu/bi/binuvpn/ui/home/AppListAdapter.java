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

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import ee.datafree.connect.R;

import java.util.ArrayList;

import app.core.MarketLinkClickListener;
import app.databinding.ContentItemBinding;
import app.ui.AppUtils;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.BinuVpnApplication;

public final class AppListAdapter extends RecyclerView.d implements View.OnClickListener {

	public interface OnAppClickListener {
	}

	public final ArrayList apps = new ArrayList<>();
	public OnAppClickListener listener;
	public RecyclerView recyclerView;

	@Override
	public final void e(RecyclerView.a0_2 viewHolder, int position) {
		AppViewHolder holder = (AppViewHolder) viewHolder;
		holder.a.setOnClickListener(this);
		BinuConfig.IncludedApplication app = (BinuConfig.IncludedApplication) apps.get(position);
		Context context = BinuVpnApplication.instance;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(app.appId, 0);
			app.label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
			app.icon = packageInfo.applicationInfo.loadIcon(packageManager);
			Log.d("BinuConfig",
					"refresh: package " + packageInfo.packageName + " [" + packageInfo.applicationInfo.name + "]");
		} catch (PackageManager.NameNotFoundException e) {
			app.icon = a0.a_2.b_2.b(context, R.drawable.ic_baseline_adb_24);
			Log.d("BinuConfig", "refresh: package " + app.label + " [" + app.appId + "] not installed");
		}
		holder.binding.setApp(app);
	}

	@Override
	public final int a() {
		return apps.size();
	}

	@Override
	public final RecyclerView.a0_2 f(ViewGroup parent) {
		ViewDataBinding binding = ViewDataBinding.g(LayoutInflater.from(parent.getContext()), R.layout.allowed_apps, parent);
		return new AppViewHolder((ContentItemBinding) binding);
	}

	@Override
	public final void onClick(View view) {
		RecyclerView.a0_2 holder = RecyclerView.L(view);
		int pos = holder != null ? holder.e() : -1;
		BinuConfig.IncludedApplication app = (BinuConfig.IncludedApplication) apps.get(pos);
		String appId = app.appId;
		Log.d("AppListAdapter", "onClick: pos=[" + pos + "] app=[" + appId + "]");
		Context context  = view.getContext();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appId);
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		} else {
			String text = context.getString(R.string.download_app_body, app.label, AppUtils.getMarketName(context));
			new AlertDialog.Builder(context)
					.setMessage(i0.b_2.a(text))
					.setPositiveButton(R.string.download_yes, new MarketLinkClickListener(this, appId))
					.setNegativeButton(R.string.download_no, null)
					.show();
		}
	}

	@Override
	public final void d(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

    public AppListAdapter(OnAppClickListener listener) {
		this.listener = listener;
    }

	public static final class AppViewHolder extends RecyclerView.a0_2 {
		public ContentItemBinding binding;

		public AppViewHolder(ContentItemBinding binding) {
			super(binding.f);
			this.binding = binding;
		}
	}
}
