/*
 * Gives typed access to the admin_notification layout. inflate creates its LinearLayout tree, and
 * bind resolves the image, link button, message and title views by id. Each lookup must succeed
 * before the private constructor runs, so a returned binding always holds four non-null children.
 * A layout missing one causes a NullPointerException naming that id.
 */
package com.soldara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldara.R;

public final class AdminNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView adminImage;

    @NonNull
    public final Button adminLinkBtn;

    @NonNull
    public final TextView adminMessage;

    @NonNull
    public final TextView adminTitle;

    private AdminNotificationBinding(@NonNull LinearLayout rootView, @NonNull ImageView adminImage,
            @NonNull Button adminLinkBtn, @NonNull TextView adminMessage,
            @NonNull TextView adminTitle) {
        this.rootView = rootView;
        this.adminImage = adminImage;
        this.adminLinkBtn = adminLinkBtn;
        this.adminMessage = adminMessage;
        this.adminTitle = adminTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdminNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdminNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching and returning the parent; the root
        // returned here is the layout's own LinearLayout, which bind needs.
        View root = inflater.inflate(R.layout.admin_notification, parent, false);
        // With attachToParent true, parent must be non-null or addView throws; the one-argument
        // overload avoids this by passing null and false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdminNotificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Views are checked in the order image, link button, message, title, so the reported
            // id is the earliest missing one in that order.
            id = R.id.admin_image;
            ImageView adminImage = ViewBindings.findChildViewById(rootView, id);
            if (adminImage == null) {
                break missingId;
            }

            id = R.id.admin_link_btn;
            Button adminLinkBtn = ViewBindings.findChildViewById(rootView, id);
            if (adminLinkBtn == null) {
                break missingId;
            }

            id = R.id.admin_message;
            TextView adminMessage = ViewBindings.findChildViewById(rootView, id);
            if (adminMessage == null) {
                break missingId;
            }

            id = R.id.admin_title;
            TextView adminTitle = ViewBindings.findChildViewById(rootView, id);
            if (adminTitle == null) {
                break missingId;
            }

            // The unchecked cast means rootView must be a LinearLayout; calling bind on any other
            // view type throws ClassCastException here.
            return new AdminNotificationBinding((LinearLayout) rootView, adminImage, adminLinkBtn,
                    adminMessage, adminTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
