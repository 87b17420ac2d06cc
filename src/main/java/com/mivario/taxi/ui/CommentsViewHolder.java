/*
 * Caches the two text views of one comment row.
 */
package com.mivario.taxi.ui;

import android.widget.TextView;

class CommentsViewHolder {
    TextView text, ago;
}
