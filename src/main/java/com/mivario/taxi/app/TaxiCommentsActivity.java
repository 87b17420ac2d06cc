package com.mivario.taxi.app;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.net.RequestParams;
import com.mivario.taxi.ui.CommentsAdapter;

import java.util.ArrayList;

/**
 * Feedback screen for appState.taxiComments.taxi. The adapter wraps appState.taxiComments.comments
 * directly, so rows appear by adding to that list and calling notifyDataSetChanged.
 */
public class TaxiCommentsActivity extends android.support.v4.app.FragmentActivity {

	Context context;
	Gson gson;
	AppState appState;
	UiHelper notifier;
	protected boolean loading;
	TextView titleView, ratesView;
	LinearLayout loadingLayout;
	RatingBar carRatingBar, driverRatingBar, serviceRatingBar;
	ArrayAdapter<RateDetail> commentsAdapter;
	ListView commentsList;
	/**
	 * Both arrays go to notifier.pluralize with a count, so each keeps its three forms in the same
	 * order.
	 */
	public final String[] reviewWordForms = {"отзыв", "отзыва", "отзывов"};
	public final String[] rateWordForms = {"оценка", "оценки", "оценок"};


	/**
	 * Refresh values of views
	 *
	 * @param refreshAttrs combination of refresh attributes
	 */
	public void refreshViews(byte refreshAttrs) {
		// Bits of refreshAttrs: 1 is the title count, 2 the rating block and 4 the list, so 7
		// refreshes all three. Nothing changes while taxiComments or its stats are null.
		if (appState.taxiComments == null || appState.taxiComments.stats == null) return;

		// Refresh comments list
		if ((refreshAttrs & 4) == 4 && commentsAdapter != null) {
			commentsAdapter.notifyDataSetChanged();
		}

		// Refresh feedback count
		if ((refreshAttrs & 1) == 1 && titleView != null) {
			// The status text appears only when both the adapter and the list are empty. A
			// loadedTime above zero picks the not-found text and zero picks the loading text.
			if (commentsAdapter != null && commentsAdapter.getCount() == 0 && appState.taxiComments.comments.size() == 0) {
				if (appState.taxiComments.loadedTime > 0) {
					titleView.setText(R.string.taxi_comments_self_not_found);
				} else {
					titleView.setText(R.string.taxi_comments_self_loading);
				}
			} else {
				titleView.setText(notifier.pluralize(appState.taxiComments.stats.getCommentsCount(), reviewWordForms));
			}
		}

		// Refresh rating
		if ((refreshAttrs & 2) == 2) {
			if (ratesView != null) {
				if (appState.taxiComments.stats.getRatesCount() == 0) {
					if (appState.taxiComments.loadedTime > 0) {
						ratesView.setText(R.string.taxi_comments_rates_not_found);
					} else {
						ratesView.setText(R.string.taxi_comments_rates_loading);
					}
				} else {
					ratesView.setText(notifier.pluralize(appState.taxiComments.stats.getRatesCount(), rateWordForms));
				}
			}
			if (carRatingBar != null) {
				carRatingBar.setRating(appState.taxiComments.stats.getRateCar());
			}
			if (driverRatingBar != null) {
				driverRatingBar.setRating(appState.taxiComments.stats.getRateDriver());
			}
			if (serviceRatingBar != null) {
				serviceRatingBar.setRating(appState.taxiComments.stats.getRateService());
			}
		}
	}

	/**
	 * Append comments to existing list and refresh the list.
	 *
	 * @param newComments comments for appending
	 */
	public void appendComments(ArrayList<RateDetail> newComments) {
		// Append new comments if any
		if (newComments != null && newComments.size() > 0) {
			for (RateDetail row : newComments) {
				appState.taxiComments.comments.add(row);
			}
		}
		// Sets only bit 4, so the title and rating texts stay as they were.
		refreshViews((byte) 4);
	}

	/**
	 * Load next page of comments
	 */
	public void loadNextPage() {
		// Only showLoading and hideLoading change loading; while it is true, calls are ignored and
		// no second request starts.
		if (!loading) {
			try {
				// Both checks lead to the same toast. The exception only jumps to the catch, and
				// its message is never shown.
				if (appState.taxiComments == null || appState.taxiComments.taxi == null || appState.taxiComments.taxi.getTaxiId() <= 0) {
					throw new Exception("Taxi is null");
				}
				if (!appState.taxiComments.hasMore) {
					throw new Exception("Page is unavailable");
				}
			} catch (Exception e) {
				notifier.showToast(R.string.taxi_comments_self_not_found);
				return;
			}

			RequestParams params = new RequestParams();
			params.setUrl("/taxi-comments");
			params.addParam("taxiId", appState.taxiComments.taxi.getTaxiId());
			params.addParam("page", appState.taxiComments.page);

			new CommentsLoadTask(this).execute(params);
		}
	}

	/**
	 * Show loading overlay
	 */
	public void showLoading() {
		loading = true;
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide loading overlay
	 */
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_comments);

		// Link context
		context = this;

		// Initiate JSON converter
		gson = new Gson();

		// Get instance of application state
		appState = AppState.getInstance();

		// Initiate UI helper
		notifier = new UiHelper(context);

		// Set logo
		getActionBar().setIcon(R.drawable.ic_launcher_transparent);

		// Window processing
		if (appState.taxiComments.taxi.getTaxiId() == 0) {
			finish();
			return;
		}

		// Prepare title
		Spanned titleText = Html.fromHtml("Отзывы о " + (appState.taxiComments.taxi.getName().isEmpty() ? "такси" : "&#171;" + appState.taxiComments.taxi.getName() + "&#187;"));

		// Set window control
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The entities put angle quotes around the name; an empty name falls back to a generic
		// word.
		getActionBar().setTitle(titleText);

		// Initiate loading UI
		loading = false;
		loadingLayout = (LinearLayout) findViewById(R.id.loading);

		// Initiate and set list header
		View header = getLayoutInflater().inflate(R.layout.activity_taxi_comments_header, null);
		if (header != null) {
			TextView nameView = (TextView) header.findViewById(R.id.commentsTaxiName);
			TextView phoneView = (TextView) header.findViewById(R.id.commentsTaxiPhone);
			TextView cityView = (TextView) header.findViewById(R.id.commentsTaxiCity);
			RatingBar ratingBar = (RatingBar) header.findViewById(R.id.commentsTaxiRating);
			ratesView = (TextView) header.findViewById(R.id.commentsRates);
			carRatingBar = (RatingBar) header.findViewById(R.id.commentsRateCar);
			driverRatingBar = (RatingBar) header.findViewById(R.id.commentsRateDriver);
			serviceRatingBar = (RatingBar) header.findViewById(R.id.commentsRateService);
			titleView = (TextView) header.findViewById(R.id.commentsTitle);

			nameView.setText(appState.taxiComments.taxi.getName());
			phoneView.setText(appState.taxiComments.taxi.getPhoneShort());
			cityView.setText(appState.taxiComments.taxi.getCity());
			ratingBar.setRating(appState.taxiComments.taxi.getRating());
			// This plain text is temporary; refreshViews(7) at the end of onCreate replaces it
			// with the pluralized count or a status text.
			ratesView.setText("Оценок (" + appState.taxiComments.stats.getRatesCount() + ")");
			carRatingBar.setRating(appState.taxiComments.stats.getRateCar());
			driverRatingBar.setRating(appState.taxiComments.stats.getRateDriver());
			serviceRatingBar.setRating(appState.taxiComments.stats.getRateService());
		}

		// Initiate adapter for list
		commentsAdapter = new CommentsAdapter(context, appState.taxiComments.comments);

		//Initiate and set list
		commentsList = (ListView) findViewById(R.id.commentsList);

		// Render list
		if (header != null) commentsList.addHeaderView(header, null, false);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter is set.
		commentsList.setAdapter(commentsAdapter);
		commentsList.setOnScrollListener(new TaxiCommentsScrollListener(this));

		// Fetch first page of feedback from server
		if (appState.taxiComments.loadedTime == 0) {
			// Only fetches when loadedTime is 0; otherwise the comments already held in appState
			// are shown without a request.
			loadNextPage();
		}

		// Populate views
		refreshViews((byte) 7);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The action bar's home button closes this screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
