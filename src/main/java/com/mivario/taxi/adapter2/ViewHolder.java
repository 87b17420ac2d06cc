package com.mivario.taxi.adapter2;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Caches the row's views so a recycled row binds without repeated findViewById. optionBlocks is
 * parallel to tariffData.optionCodes, with entry k for option k.
 */
class ViewHolder {
    TextView orderIdText;
    TextView statusNameText;

    Button cancelButton;
    Button comingButton;
    Button completeButton;
    FrameLayout comingCompleteBlock;
    LinearLayout commentBlock;
    TextView paymentTimeText;
    TextView commentText;

    TextView fromText;
    TextView toText;
    LinearLayout datetimeBlock;
    TextView datetimeText;
    TextView tariffText;
    ArrayList<LinearLayout> optionBlocks;

    LinearLayout carBlock;
    TextView carNumberPreText;
    TextView carNumberDigitsText;
    TextView carNumberPostText;
    TextView carNameText;

    LinearLayout taxiBlock;
    TextView taxiNameText;
    RatingBar taxiRatingBar;
    ImageView taxiImage;

    Button callButton;
}
