/*
 * Binds the wining_notification layout to typed fields. inflate creates the LinearLayout tree, and
 * bind looks up the close button and the amount, market and message text views by id. The private
 * constructor runs only after all four lookups succeed, so every public field of a returned
 * binding is non-null. A missing view makes bind throw a NullPointerException that names its id.
 */
package com.soldara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldara.R;

public final class WiningNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnClose;

    @NonNull
    public final TextView winNotifAmount;

    @NonNull
    public final TextView winNotifMarket;

    @NonNull
    public final TextView winNotifMessage;

    private WiningNotificationBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
            @NonNull TextView winNotifAmount, @NonNull TextView winNotifMarket,
            @NonNull TextView winNotifMessage) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.winNotifAmount = winNotifAmount;
        this.winNotifMarket = winNotifMarket;
        this.winNotifMessage = winNotifMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WiningNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WiningNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's root view instead of parent; the
        // attach step below is kept separate so bind always gets that root.
        View root = inflater.inflate(R.layout.wining_notification, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; the one-argument inflate passes
            // null and false and never reaches addView.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WiningNotificationBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // The order of lookups decides which id is reported: btn_close is checked first, so if
            // it and win_notif_amount are both missing, the message names btn_close.
            id = R.id.btn_close;
            Button btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.win_notif_amount;
            TextView winNotifAmount = ViewBindings.findChildViewById(rootView, id);
            if (winNotifAmount == null) {
                break missingId;
            }

            id = R.id.win_notif_market;
            TextView winNotifMarket = ViewBindings.findChildViewById(rootView, id);
            if (winNotifMarket == null) {
                break missingId;
            }

            id = R.id.win_notif_message;
            TextView winNotifMessage = ViewBindings.findChildViewById(rootView, id);
            if (winNotifMessage == null) {
                break missingId;
            }

            // Unchecked cast: bind expects a LinearLayout root and throws ClassCastException for
            // any other view type.
            return new WiningNotificationBinding((LinearLayout) rootView, btnClose, winNotifAmount,
                    winNotifMarket, winNotifMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
