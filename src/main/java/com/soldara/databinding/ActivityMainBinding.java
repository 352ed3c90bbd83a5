/*
 * Wraps the activity_main layout as typed view references. inflate builds the view tree, and bind
 * looks up the four required children by id and keeps them with the ConstraintLayout root. Callers
 * get one object whose final public fields point to the status and navigation bar backgrounds, the
 * swipe container and the web view. A layout lacking any of these ids makes bind throw instead of
 * returning a partial binding.
 */
package com.soldara.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.soldara.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View navigationBarBackground;

    @NonNull
    public final View statusBarBackground;

    @NonNull
    public final SwipeRefreshLayout swipeContainer;

    @NonNull
    public final WebView webView;

    /**
     * Only bind calls this private constructor, and only after every lookup has returned non-null,
     * so each field is set once to a real view.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull View navigationBarBackground,
            @NonNull View statusBarBackground, @NonNull SwipeRefreshLayout swipeContainer,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.navigationBarBackground = navigationBarBackground;
        this.statusBarBackground = statusBarBackground;
        this.swipeContainer = swipeContainer;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false so the inflater returns the inflated root, not parent, letting bind start
        // from the layout's own ConstraintLayout; attaching is done separately below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or this call throws; the
            // one-argument inflate passes null and false, so it never gets here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.navigationBarBackground;
            View navigationBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (navigationBarBackground == null) {
                break missingId;
            }

            id = R.id.statusBarBackground;
            View statusBarBackground = ViewBindings.findChildViewById(rootView, id);
            if (statusBarBackground == null) {
                break missingId;
            }

            id = R.id.swipeContainer;
            SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
            if (swipeContainer == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root is cast without a check, so bind expects a ConstraintLayout root; any other
            // view type throws ClassCastException even after all children are found.
            return new ActivityMainBinding((ConstraintLayout) rootView, navigationBarBackground,
                    statusBarBackground, swipeContainer, webView);
        }
        // Turns the numeric id into its package:type/entry resource name so the exception message
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
