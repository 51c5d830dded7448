/*
 * A spinner adapter with one entry per calling code that libphonenumber supports. Each entry holds
 * the region code, the country name and a "+code" prefix, and the entries are sorted by name. The
 * list is built once in the constructor and never changes afterwards. The collapsed spinner shows
 * only the dial code in a single TextView, while dropdown rows show both name and code through a
 * RowBinding.
 */
package nu.bi.binuvpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.databinding.LabeledTextViews;
import app.databinding.RowBinding;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import ee.datafree.connect.R;

import java.util.Comparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public final class CountryCodeAdapter extends ArrayAdapter<CountryCodeAdapter.CountryItem> {

	public static final int DEFAULT_POSITION = 0;

	public CountryCodeAdapter(Context context) {
		super(context, R.layout.dc_spinner);
		setDropDownViewResource(R.layout.dc_spinner_item);

		ArrayList<CountryItem> list = new ArrayList<>();
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();

		// getRegionCodeForCountryCode yields one main region per code, so a code shared by several
		// regions produces a single item.
		for (Integer i : util.getSupportedCallingCodes()) {
			String country = util.getRegionCodeForCountryCode(i);
			Locale locale = new Locale("", country);
			// The name is in the device's default locale, so the order produced below follows that
			// language's names.
			String name = locale.getDisplayCountry();
			String prefix = "+" + i ;
			list.add(new CountryItem(country, name, prefix));
		}

		// Comparator.comparing uses String's natural compareTo, which orders by UTF-16 code units
		// rather than locale-aware collation.
		Collections.sort(list, Comparator.comparing(item -> item.countryName));

		addAll(list);
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		final RowBinding binding;
		final View root;

		// Rows the spinner hands back are rebound rather than inflated again. Inflating with a
		// null parent skips the parent's layout params.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			binding = RowBinding.bindCountryPrefix(inflater.inflate(R.layout.dc_spinner_item, null, false));
			root = binding.root;

		} else {
			root = convertView;
			binding = RowBinding.bindCountryPrefix(root);
		}

		CountryItem item = getItem(position);
		binding.firstText.setText(item.countryName);
		((TextView) binding.secondView).setText(item.dialCode);

		return root;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final LabeledTextViews binding;
		final View root;

		// The dc_spinner root must itself be a TextView because it is cast directly. The same
		// TextView fills both binding slots, and only the dial code is written, so the selection
		// shows something like "+44".
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.dc_spinner, null, false);
			// Fails immediately with the message "rootView" if inflation returns null, instead of
			// failing at the cast.
			Objects.requireNonNull(convertView, "rootView");
			TextView textView = (TextView)convertView;
			root = textView;
			binding = new LabeledTextViews(textView, textView, 0);
		} else {
			root = convertView;
			TextView textView = (TextView)convertView;
			binding = new LabeledTextViews(textView, textView, 0);
		}

		CountryItem item = getItem(position);
		binding.secondary.setText(item.dialCode);

		return root;
	}

	public static final class CountryItem {
		public final String isoCode;
		public final String countryName;
		public final String dialCode;

		public CountryItem(String isoCode, String countryName, String dialCode) {
			this.isoCode = isoCode;
			this.countryName = countryName;
			this.dialCode = dialCode;
		}
	}

}
