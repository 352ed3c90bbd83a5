/*
 * Wraps the gali_result_notification layout. inflate creates the LinearLayout tree, and bind finds
 * its jodi and market text views by id, returning them with the root as one binding. If either
 * view is missing, bind throws a NullPointerException naming the first missing id instead of
 * returning a partial result.
 */
package com.soldara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldara.R;

public final class GaliResultNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView jodi;

    @NonNull
    public final TextView market;

    private GaliResultNotificationBinding(@NonNull LinearLayout rootView, @NonNull TextView jodi,
            @NonNull TextView market) {
        this.rootView = rootView;
        this.jodi = jodi;
        this.market = market;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GaliResultNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GaliResultNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches to parent, so the returned view is the layout root; attaching
        // is done afterwards with addView only when attachToParent is true, which then needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.gali_result_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GaliResultNotificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // jodi is checked before market, so when both are absent the exception names jodi.
            id = R.id.jodi;
            TextView jodi = ViewBindings.findChildViewById(rootView, id);
            if (jodi == null) {
                break missingId;
            }

            id = R.id.market;
            TextView market = ViewBindings.findChildViewById(rootView, id);
            if (market == null) {
                break missingId;
            }

            // Casts rootView to LinearLayout without a check, so bind on another root type throws
            // ClassCastException.
            return new GaliResultNotificationBinding((LinearLayout) rootView, jodi, market);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
