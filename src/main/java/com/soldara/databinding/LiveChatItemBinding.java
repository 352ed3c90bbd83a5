/*
 * Provides typed access to a live_chat_item view, which holds an admin layout and a user layout,
 * each with a message and a time text view. inflate builds the LinearLayout tree, and bind
 * resolves all six children by id before the private constructor stores them, so a returned
 * binding has every field non-null. A layout missing any of the six ids makes bind throw a
 * NullPointerException with that id's resource name.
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

public final class LiveChatItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout layoutAdmin;

    @NonNull
    public final LinearLayout layoutUser;

    @NonNull
    public final TextView textMsgAdmin;

    @NonNull
    public final TextView textMsgUser;

    @NonNull
    public final TextView textTimeAdmin;

    @NonNull
    public final TextView textTimeUser;

    private LiveChatItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutAdmin,
            @NonNull LinearLayout layoutUser, @NonNull TextView textMsgAdmin,
            @NonNull TextView textMsgUser, @NonNull TextView textTimeAdmin,
            @NonNull TextView textTimeUser) {
        this.rootView = rootView;
        this.layoutAdmin = layoutAdmin;
        this.layoutUser = layoutUser;
        this.textMsgAdmin = textMsgAdmin;
        this.textMsgUser = textMsgUser;
        this.textTimeAdmin = textTimeAdmin;
        this.textTimeUser = textTimeUser;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LiveChatItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveChatItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the inflated root rather than parent, which
        // bind needs as its starting view.
        View root = inflater.inflate(R.layout.live_chat_item, parent, false);
        // This branch dereferences parent, so attachToParent true requires a non-null parent; the
        // one-argument inflate never takes it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveChatItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // The six lookups run in the fixed order below; e.g. if text_msg_user and
            // text_time_user are both absent, id is left at text_msg_user and that name appears in
            // the exception.
            id = R.id.layout_admin;
            LinearLayout layoutAdmin = ViewBindings.findChildViewById(rootView, id);
            if (layoutAdmin == null) {
                break missingId;
            }

            id = R.id.layout_user;
            LinearLayout layoutUser = ViewBindings.findChildViewById(rootView, id);
            if (layoutUser == null) {
                break missingId;
            }

            id = R.id.text_msg_admin;
            TextView textMsgAdmin = ViewBindings.findChildViewById(rootView, id);
            if (textMsgAdmin == null) {
                break missingId;
            }

            id = R.id.text_msg_user;
            TextView textMsgUser = ViewBindings.findChildViewById(rootView, id);
            if (textMsgUser == null) {
                break missingId;
            }

            id = R.id.text_time_admin;
            TextView textTimeAdmin = ViewBindings.findChildViewById(rootView, id);
            if (textTimeAdmin == null) {
                break missingId;
            }

            id = R.id.text_time_user;
            TextView textTimeUser = ViewBindings.findChildViewById(rootView, id);
            if (textTimeUser == null) {
                break missingId;
            }

            // rootView is cast to LinearLayout without a check, so a different root type throws
            // ClassCastException even when all six children were found.
            return new LiveChatItemBinding((LinearLayout) rootView, layoutAdmin, layoutUser,
                    textMsgAdmin, textMsgUser, textTimeAdmin, textTimeUser);
        }
        // getResourceName turns the int id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
