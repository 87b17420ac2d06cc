/*
 * Read-only adapter for rating comments. Each row shows a RateDetail's comment and its "ago" text,
 * and hides either field when it is null or empty. Rows are recycled through a CommentsViewHolder
 * kept in the row's tag.
 */
package com.mivario.taxi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.RateDetail;

import java.util.ArrayList;

public class CommentsAdapter extends ArrayAdapter<RateDetail> {
    private final Context context;
    private final ArrayList<RateDetail> comments;

    public CommentsAdapter(Context context, ArrayList<RateDetail> comments) {
        super(context, R.layout.activity_taxi_comments_listitem, comments);
        this.context = context;
        this.comments = comments;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports itself disabled, so taps and selection on comments do nothing.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentsViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_taxi_comments_listitem, parent, false);

            holder = new CommentsViewHolder();

            if (convertView != null) {
                holder.text = (TextView) convertView.findViewById(R.id.commentsText);
                holder.ago = (TextView) convertView.findViewById(R.id.commentsAgo);

                convertView.setTag(holder);
            }
        } else holder = (CommentsViewHolder) convertView.getTag();

        RateDetail rate = comments.get(position);

        // Visibility is set in both branches because a recycled row may still carry GONE from the
        // comment it showed before.
        if (rate.getComment() == null || rate.getComment().isEmpty()) holder.text.setVisibility(View.GONE);
        else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(rate.getComment());
        }

        if (rate.getAgo() == null || rate.getAgo().isEmpty()) holder.ago.setVisibility(View.GONE);
        else {
            holder.ago.setVisibility(View.VISIBLE);
            holder.ago.setText(rate.getAgo());
        }

        return convertView;
    }
}
