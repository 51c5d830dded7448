package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ee.datafree.connect.R;

/**
 * Holds the root and the two child views of a list row: either a country row
 * (two texts) or an item row (image and text).
 */
public final class RowBinding {

    /**
     * 0 for a country row, where secondView is a TextView; 1 for an image row, where it is an
     * ImageView.
     */
    public final int variant;
    public final ConstraintLayout root;
    public final TextView firstText;
    public final View secondView;

    // Country row: variant 0
    public RowBinding(ConstraintLayout root, TextView firstText, TextView secondView) {
        this.variant = 0;
        this.root = root;
        this.firstText = firstText;
        this.secondView = secondView;
    }

    // Image row: variant 1
    public RowBinding(ConstraintLayout root, ImageView secondView, TextView firstText) {
        this.variant = 1;
        this.root = root;
        this.secondView = secondView;
        this.firstText = firstText;
    }

    /**
     * Retrieves a structure of the two views ([R.id.dc_country] + [R.id.dc_prefix])
     */
    public static RowBinding bindCountryPrefix(View rootView) {
        // The root must be a ConstraintLayout or the cast below throws.
        final TextView country = (TextView) ViewBindings.findChildViewById(rootView, R.id.dc_country);
        if (country != null) {
            final TextView prefix = (TextView) ViewBindings.findChildViewById(rootView, R.id.dc_prefix);
            if (prefix != null) {
                return new RowBinding((ConstraintLayout) rootView, country, prefix);
            }
        }

        // The message names the first missing id; when the country view is absent, the prefix is
        // never looked up.
        final int missingId = country == null ? R.id.dc_country : R.id.dc_prefix;
        final String missingName = rootView.getResources().getResourceName(missingId);
        // Throws rather than returning null, so callers always get both views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }

    /**
     * Retrieves a structure of the two views ([R.id.wsp_image] + [R.id.wsp_name])
     */
    public static RowBinding bindWspItem(View rootView) {
        // Same rule as bindCountryPrefix: the image is looked up first, then the name.
        final ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, R.id.wsp_image);
        if (image != null) {
            final TextView name = (TextView) ViewBindings.findChildViewById(rootView, R.id.wsp_name);
            if (name != null) {
                return new RowBinding((ConstraintLayout) rootView, image, name);
            }
        }

        final int missingId = image == null ? R.id.wsp_image : R.id.wsp_name;
        final String missingName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
