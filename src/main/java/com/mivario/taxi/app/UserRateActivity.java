package com.mivario.taxi.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.net.RequestParams;

/**
 * Rates an order on three bars plus an optional comment. The result goes back to the caller with
 * orderId and the rate as JSON.
 */
public class UserRateActivity extends android.support.v4.app.FragmentActivity {

	Context context;
	Gson gson;
	AppState appState;
	UiHelper notifier;
	RatingBar carBar, driverBar, serviceBar;
	EditText commentEdit;
	int orderId;
	RateDetail rate;

	/**
	 * Finish activity with result
	 *
	 * @param rateExists rate is set
	 */
	public void finishWithResult(boolean rateExists) {
		// Skip if activity state is blocked
		if (notifier.progressShown) return;

		// Ignored while notifier.progressShown is set. RESULT_OK only when a rate exists and
		// rate.isRated() holds; otherwise the caller gets RESULT_CANCELED with no data.
		if (rateExists && rate.isRated()) {
			// Generate intent
			Intent intent = new Intent();
			intent.putExtra("orderId", orderId);
			intent.putExtra("rateDetail", rate.toJson());
			// Set result
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}

		// Kill current activity
		finish();
	}

	/**
	 * Send user rate request
	 */
	public void submitRate() {
		// Skip if activity state is blocked
		if (notifier.progressShown) return;

		try {
			// Check for current order
			if (orderId == 0) {
				// All three checks lead to the same generic toast, and nothing is sent.
				throw new Exception("Order not set");
			}

			// Check for current user
			if (appState.userId == 0) {
				throw new Exception("User not set");
			}

			// Check for current rate
			if (rate == null || commentEdit == null) {
				throw new Exception("Rate is null");
			}

		} catch (Exception e) {
			notifier.showToast(R.string.user_rate_err);
			return;
		}

		// Check for rates
		if (rate.getCar() == 0) {
			// Bars are checked in order car, driver, service; the first zero shows its own toast
			// and stops the request.
			notifier.showToast(R.string.user_rate_err_car);
		}
		else if (rate.getDriver() == 0) {
			notifier.showToast(R.string.user_rate_err_driver);
		}
		else if (rate.getService() == 0) {
			notifier.showToast(R.string.user_rate_err_service);
		}
		else {
			RequestParams params = new RequestParams();
			params.setUrl("/order-rate");
			params.addParam("userId", appState.userId);
			params.addParam("orderId", orderId);
			params.addParam("rateCar", rate.getCar());
			params.addParam("rateDriver", rate.getDriver());
			params.addParam("rateService", rate.getService());

			// The comment is copied into rate before sending, so the JSON returned by
			// finishWithResult includes it.
			if (commentEdit.getText() != null) {
				rate.setComment(commentEdit.getText().toString());
				params.addParam("comment", rate.getComment());
			}

			new RatingSubmitTask(this).execute(params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_rate);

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

		// Get arguments
		Bundle arguments = getIntent().getExtras();

		// Get order ID
		if (arguments != null) {
			// Missing extras leave orderId at 0, which makes submitRate refuse to send.
			orderId = arguments.getInt("orderId");
		}

		// Prepare rate
		rate = new RateDetail();

		// Initiate the rating
		carBar = (RatingBar) findViewById(R.id.userRateCar);
		carBar.setOnRatingBarChangeListener(new CarRatingListener(this));
		driverBar = (RatingBar) findViewById(R.id.userRateDriver);
		driverBar.setOnRatingBarChangeListener(new DriverRatingListener(this));
		serviceBar = (RatingBar) findViewById(R.id.userRateService);
		serviceBar.setOnRatingBarChangeListener(new ServiceRatingListener(this));

		// Initiate the comment field
		commentEdit = (EditText) findViewById(R.id.userRateEdit);

		(findViewById(R.id.cancel)).setOnClickListener(new RateCancelClickListener(this));

		// Initiate done button and register click event
		((Button) findViewById(R.id.done)).setOnClickListener(new RateSubmitClickListener(this));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, including a return from another screen.
		notifier.verifySession();
	}
}
