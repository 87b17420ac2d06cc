/*
 * Final step of choosing a route point: shows the point held in appState.pointSearch and collects
 * a comment for it, with dropdown suggestions picked by the point's type. On Done the typed
 * comment is written into the point, and the point goes back as JSON along with its field's
 * resourceId, under the same extra names MainActivity reads for request code 10. A pickup point
 * needs a non-empty comment, so Done on an empty one stays on this screen. Clear, cancel and
 * submit are separate listener classes that call back into this activity.
 */
package com.mivario.taxi.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.sub.InstantAutoComplete;

public class PointCommentActivity extends FragmentActivity {
    protected Context appContext;
    protected UiHelper messenger;
    protected AppState appState;
    protected Gson gson;

    ImageView pointIcon;
    TextView pointNameView;
    TextView extraNameView;
    TextView addressView;
    ImageView clearButton;
    InstantAutoComplete commentInput;
    String[] commentOptions;

    public void finishWithResult(boolean done) {
        if (done) {
            // A null text leaves the point's existing comment unchanged.
            if (commentInput.getText() != null)
                appState.pointSearch.point.setComment(commentInput.getText().toString());

            // Only the pickup field requires a comment: an empty one gets a toast and focus, and
            // the return skips both the result and the reset so the user can keep typing.
            // Destinations may stay empty.
            if (appState.pointSearch.resourceId == R.id.orderFrom && appState.pointSearch.point.getComment().isEmpty()) {
                messenger.showToast(R.string.points_err_comment);
                commentInput.requestFocus();
                return;
            }

            Intent data = new Intent();
            data.putExtra("point", gson.toJson(appState.pointSearch.point));
            data.putExtra("resourceId", appState.pointSearch.resourceId);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The point search is reset on both paths after the result is built.
        appState.pointSearch.reset();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_comment);

        appContext = this;
        gson = new Gson();
        appState = AppState.getInstance();
        messenger = new UiHelper(appContext);

        getActionBar().setIcon(R.drawable.ic_launcher_transparent);

        // A missing point is replaced by an empty RoutePoint so the views below have something to
        // read.
        if (appState.pointSearch.point == null) {
            RoutePoint newPoint = new RoutePoint();
            appState.pointSearch.point = newPoint;
        }

        pointIcon = (ImageView)findViewById(R.id.pointIcon);
        // Icon A marks the pickup field; every destination field gets icon B.
        pointIcon.setImageResource(appState.pointSearch.resourceId == R.id.orderFrom ? R.drawable.ic_point_a : R.drawable.ic_point_b);
        pointNameView = (TextView)findViewById(R.id.pointName);
        pointNameView.setText(appState.pointSearch.point.getPointName() != null ? appState.pointSearch.point.getPointName() : "");
        extraNameView = (TextView)findViewById(R.id.extraName);
        if (appState.pointSearch.point.getExtraName() != null && !appState.pointSearch.point.getExtraName().isEmpty()) {
            extraNameView.setText(appState.pointSearch.point.getExtraName());
            extraNameView.setVisibility(View.VISIBLE);
        } else {
            extraNameView.setVisibility(View.GONE);
        }
        addressView = (TextView)findViewById(R.id.address);
        // The address line is the city name, or "" when there is none; company points also append
        // ", " followed by their point value.
        addressView.setText((appState.pointSearch.point.getCityName() != null ? appState.pointSearch.point.getCityName() : "")
                + (appState.pointSearch.point.getType().equals("company") ? ", " + appState.pointSearch.point.getPoint() : ""));

        commentInput = (InstantAutoComplete)findViewById(R.id.pointComment);
        commentInput.addTextChangedListener(new CommentWatcher(this));

        clearButton = (ImageView)findViewById(R.id.delCross);
        clearButton.setOnClickListener(new PointCommentClearListener(this));
        // The clear cross shows only when pointSearch already has a comment; INVISIBLE keeps its
        // space in the layout.
        clearButton.setVisibility(appState.pointSearch.comment.length() > 0 ? View.VISIBLE : View.INVISIBLE);

        // Suggestions come from a string array chosen by the point's type, one each for "adres",
        // "object" and "company".
        if (appState.pointSearch.point.getType().equals("adres")) {
            commentOptions = getResources().getStringArray(R.array.points_comm_addr);
        } else if (appState.pointSearch.point.getType().equals("object")) {
            commentOptions = getResources().getStringArray(R.array.points_comm_obj);
        } else if (appState.pointSearch.point.getType().equals("company")) {
            commentOptions = getResources().getStringArray(R.array.points_comm_com);
        }
        ArrayAdapter<String> optionsAdapter = new ArrayAdapter<>(this, R.layout.view_dropdown_listitem, commentOptions);
        commentInput.setAdapter(optionsAdapter);

        // Prefills the saved comment and moves the cursor to its end.
        if (appState.pointSearch.comment != null && !appState.pointSearch.comment.isEmpty()) {
            commentInput.setText(appState.pointSearch.comment);
            commentInput.setSelection(appState.pointSearch.comment.length());
        }
        ((Button)findViewById(R.id.cancel)).setOnClickListener(new PointCommentCancelListener(this));
        ((Button)findViewById(R.id.done)).setOnClickListener(new PointCommentSubmitListener(this));
    }
}
