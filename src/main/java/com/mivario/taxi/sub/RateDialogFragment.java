/*
 * Shows a stored rating as a dialog. newInstance turns the RateDetail into JSON and stores it in
 * the fragment arguments under "rate". onCreateDialog parses it back with Gson, inflates the
 * rating layout, fills three rating bars and an optional comment, and builds the dialog through
 * DialogBuilder. Any failure along the way shows an error toast and returns a null dialog.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.model2.RateDetail;

public final class RateDialogFragment extends DialogFragment {
    Context context;
    RateDetail rate;

    /**
     * The rate travels as a JSON string in the arguments Bundle, so a fragment the framework
     * recreates can rebuild it. A null rate2 fails here on toJson.
     */
    public static RateDialogFragment newInstance(RateDetail rate2) {
        RateDialogFragment frag = new RateDialogFragment();
        Bundle args = new Bundle();
        args.putString("rate", rate2.toJson());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stays null if any step below throws, and it is then returned as is.
        StyledDialog dialog = null;
        // The fragment must be attached to an activity, or the inflater lookup below fails and
        // control goes to the catch block.
        this.context = getActivity();
        UiHelper ui = new UiHelper(this.context);
        try {
            Gson gson = new Gson();
            // A missing key takes the else branch, which throws so that it shares the catch
            // block's error path.
            if (getArguments().getString("rate") != null) {
                this.rate = gson.fromJson(getArguments().getString("rate"), RateDetail.class);
                // Gson can return null, for example for the JSON literal null, so that case is
                // also sent to the error path.
                if (this.rate == null) {
                    throw new com.google.gson.JsonSyntaxException("rate is null");
                }
                // The view is inflated with no parent, because DialogBuilder attaches it later
                // through setView.
                View rootView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_user_rate, null);
                if (rootView == null) {
                    throw new Exception("View is null");
                }
                LinearLayout commentBar = (LinearLayout) rootView.findViewById(R.id.userRateCommentBar);
                TextView comment = (TextView) rootView.findViewById(R.id.userRateComment);
                // A null or empty comment hides the comment bar; otherwise it is shown.
                if (this.rate.getComment() == null || this.rate.getComment().isEmpty()) {
                    commentBar.setVisibility(View.GONE);
                } else {
                    commentBar.setVisibility(View.VISIBLE);
                    comment.setText(this.rate.getComment());
                    // Lets a long comment scroll inside its TextView instead of growing the
                    // dialog.
                    comment.setMovementMethod(ScrollingMovementMethod.getInstance());
                }
                ((RatingBar) rootView.findViewById(R.id.userRateCar)).setRating(this.rate.getCar());
                ((RatingBar) rootView.findViewById(R.id.userRateDriver)).setRating(this.rate.getDriver());
                ((RatingBar) rootView.findViewById(R.id.userRateService)).setRating(this.rate.getService());
                DialogBuilder builder = new DialogBuilder(this.context);
                builder.setTitle(R.string.history_user_rate);
                builder.setView(rootView);
                // No click listener is passed for the OK button.
                builder.setPositiveButton(R.string.d_ok, null);
                builder.setCanceledOnTouchOutside(true);
                dialog = builder.create();
            } else {
                throw new com.google.gson.JsonSyntaxException("rate json is null");
            }
        } catch (Exception err) {
            // Every failure, including the JsonSyntaxException thrown above, ends here with a
            // toast and no dialog.
            ui.showToast(R.string.err_dialog);
        }
        return dialog;
    }
}
