/*
 * Binds the deposit_withdrawal layout to typed fields. inflate builds the views, and bind finds
 * the amount, message and title text views by id, then returns them with the root. transRoot is
 * not looked up but is the same LinearLayout as the root, so both fields refer to one view. Any
 * missing text view stops binding with a NullPointerException carrying that view's resource name.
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

public final class DepositWithdrawalBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView transAmount;

    @NonNull
    public final TextView transMessage;

    @NonNull
    public final LinearLayout transRoot;

    @NonNull
    public final TextView transTitle;

    private DepositWithdrawalBinding(@NonNull LinearLayout rootView, @NonNull TextView transAmount,
            @NonNull TextView transMessage, @NonNull LinearLayout transRoot,
            @NonNull TextView transTitle) {
        this.rootView = rootView;
        this.transAmount = transAmount;
        this.transMessage = transMessage;
        this.transRoot = transRoot;
        this.transTitle = transTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DepositWithdrawalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DepositWithdrawalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root itself; attaching, when
        // asked, happens separately with addView.
        View root = inflater.inflate(R.layout.deposit_withdrawal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DepositWithdrawalBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.trans_amount;
            TextView transAmount = ViewBindings.findChildViewById(rootView, id);
            if (transAmount == null) {
                break missingId;
            }

            id = R.id.trans_message;
            TextView transMessage = ViewBindings.findChildViewById(rootView, id);
            if (transMessage == null) {
                break missingId;
            }

            // No id lookup is needed because trans_root is the root view; the cast requires
            // rootView to be a LinearLayout, and a wrong type throws ClassCastException before the
            // title is checked.
            LinearLayout transRoot = (LinearLayout) rootView;

            id = R.id.trans_title;
            TextView transTitle = ViewBindings.findChildViewById(rootView, id);
            if (transTitle == null) {
                break missingId;
            }

            return new DepositWithdrawalBinding((LinearLayout) rootView, transAmount, transMessage,
                    transRoot, transTitle);
        }
        // id still holds the last value assigned before the break, which is the first missing
        // view, e.g. trans_title when amount and message were both found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
