/*
 * Groups UI helpers bound to one Context: centered toasts, a reusable progress dialog, preferences
 * named after the package, version lookup, dialing and phone formatting, plus static date
 * formatting and word pluralization. applyProfile copies a loaded Presets object into the shared
 * AppState. verifySession restores the session from preferences and sends the user to
 * SplashActivity or RegActivity when the token or the user is missing. These helpers report
 * failures with a toast or an empty result instead of throwing.
 */
package com.mivario.taxi.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.mivario.taxi.model2.OrderOption;
import com.mivario.taxi.model2.Presets;
import com.mivario.taxi.model2.TariffEnabled;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class UiHelper {
	
	// mode 1: "dd.MM.yyyy HH:mm"; modes 2-5: day and time, modes 3-5 put words for near days
	public static String formatRelativeDate(String input, byte mode) {
		// An empty string is returned for null or empty input, an unparseable date or an unknown
		// mode, because every exception is swallowed.
		String ret = "";
		// Russian month names in the genitive, indexed by Calendar.MONTH, where January is 0.
		String[] mons = { "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря" };
		
		if(input == null || input.isEmpty()) return ret;
		
		try {
			Locale ruLocale = new Locale("ru", "RU");
			
			Calendar inDate = Calendar.getInstance();
			// The input must start with yyyy-MM-dd HH:mm:ss.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", ruLocale);
			Date parsedDate = formatter.parse(input);
			inDate.setTime(parsedDate);
			
			switch(mode) {
				case 1: formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm", ruLocale); ret = formatter.format(inDate.getTime()); break;
				case 2: case 3: case 4: case 5:
					Calendar cal = Calendar.getInstance();
					// The hour is unpadded and the minute padded, so nine hours and five minutes
					// gives 9:05.
					String t = String.format("%d:%02d", inDate.get(Calendar.HOUR_OF_DAY), inDate.get(Calendar.MINUTE));
					// The year is appended, after a space, only when it differs from the current
					// year.
					String y = cal.get(Calendar.YEAR) == inDate.get(Calendar.YEAR) ? "" : " " + inDate.get(Calendar.YEAR);
					String d = inDate.get(Calendar.DATE) + " " + mons[inDate.get(Calendar.MONTH)];
					
					// A date with the same day and month as now counts as today: mode 3 replaces
					// the date with the word for today, mode 4 puts that word before it, and mode
					// 5 drops the date so only the time remains.
					if(cal.get(Calendar.DATE) == inDate.get(Calendar.DATE) && cal.get(Calendar.MONTH) == inDate.get(Calendar.MONTH)) {
						switch(mode) { case 3: d = "сегодня"; break; case 4: d = "сегодня, " + d; break; case 5: d = ""; break; }
					}
					else if(cal.getTimeInMillis() > inDate.getTimeInMillis()) {
						cal.add(Calendar.DATE, -1);
						if(cal.get(Calendar.DATE) == inDate.get(Calendar.DATE) && cal.get(Calendar.MONTH) == inDate.get(Calendar.MONTH)) {
							switch(mode) { case 3: case 5: d = "вчера"; break; case 4: d = "вчера, " + d; break; }
						}
					}
					else {
						cal.add(Calendar.DATE, 1);
						if(cal.get(Calendar.DATE) == inDate.get(Calendar.DATE) && cal.get(Calendar.MONTH) == inDate.get(Calendar.MONTH)) {
							switch(mode) { case 3: case 5: d = "завтра"; break; case 4: d = "завтра, " + d; break; }
						}
						else {
							cal.add(Calendar.DATE, 1);
							if(cal.get(Calendar.DATE) == inDate.get(Calendar.DATE) && cal.get(Calendar.MONTH) == inDate.get(Calendar.MONTH)) {
								switch(mode) { case 3: case 5: d = "послезавтра"; break; case 4: d = "послезавтра, " + d; break; }
							}
						}
					}
					
					// The comma is left out only when both date and year are empty, so mode 5 for
					// today gives just a time such as 14:30.
					ret = d+y+((d.isEmpty() && y.isEmpty()) ? "" : ", ")+t;
					break;
				default: throw new Exception("Unknown format");
			}
			
			return ret;
		}
		catch(Exception ignored) { }
		
		return ret;
	}
	
	/**
	 * Needs three forms: forms[0] when the last digit is 1, forms[1] for 2-4, forms[2] otherwise
	 * and for 5-20 of each hundred. With fewer than three forms it returns the bare number. 21
	 * gives forms[0]; negative n gives forms[2].
	 */
	public String pluralize(int n, String[] forms) {
		String ret = ""; int n1;
		if(forms == null || forms.length < 3) return ret+n;
		
		// For example, 101 % 100 is 1 and ends in 1, so it takes forms[0], while 22 ends in 2 and
		// takes forms[1].
		if(n % 100 > 4 && n % 100 < 21) ret = n + " " + forms[2];
		else { n1 = n % 10; ret = (n1 == 1) ? n + " " + forms[0] : (n1 > 1 && n1 < 5) ? n + " " + forms[1] : n + " " + forms[2]; }
		
		return ret;
	}
	
	/**
	 * Set to true by both show methods and to false by hideProgress.
	 */
	boolean progressShown;
	/**
	 * The dialog is created by the first show call and reused afterwards, so later calls only
	 * change its message.
	 */
	ProgressDialog progressDialog;
	Context context;
	
	public UiHelper(Context ctx) { context = ctx; progressShown = false; progressDialog = null; }
	
	/**
	 * Only a dialog that is showing is dismissed; the flag is cleared either way.
	 */
	public void hideProgress() { if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss(); progressShown = false; }
	public void showToast(int message_id) { showToastWithDuration(message_id, Toast.LENGTH_SHORT); }
	public void showToastWithDuration(int message_id, int duration) {
		// A zero resource id is ignored and shows nothing.
		if(message_id == 0) return;
		Toast toast = Toast.makeText(context, message_id, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * The three parts are applied independently: a missing part shows its own toast without
	 * stopping the others, and the timestamp is updated in every case except a null Presets.
	 */
	public void applyProfile(Presets p) {
		if(p == null) return;
		
		AppState a = AppState.getInstance();
		
		String userStatus = p.getUserStatus();
		String userRating = p.getUserRating();
		float userDiscount = p.getUserDiscount();
		
		TariffEnabled e = p.getTariffEnabled();
		ArrayList<OrderOption> o = p.getOptions();
		
		if(userStatus != null && userRating != null) {
			a.userState.state = userStatus;
			a.userState.rating = userRating;
			// The discount is written to preferences only when it changed.
			if(a.userState.discount != userDiscount) {
				a.userState.discount = userDiscount;
				SharedPreferences prefs = getPrefs();
				SharedPreferences.Editor pe = prefs.edit();
				pe.putFloat("userDiscount", userDiscount);
				pe.apply();
			}
		}
		else showToast(R.string.err_user_rating);
		
		if(e != null) a.userState.tariffs = e;
		else showToast(R.string.err_tariffs);
		
		// Options are accepted only when the server sent exactly one per known option code. For
		// example, 5 codes and 4 options shows the toast and leaves the previous list untouched.
		if(o == null || a.tariffData.optionCodes == null || a.tariffData.optionCodes.length <= 0 || o.size() != a.tariffData.optionCodes.length) showToast(R.string.options_not_found);
		else {
			a.optionsHolder.options.clear();
			// Each server option takes its position, code, title and description from the same
			// index, so optionTitles and optionsDesc must be at least as long as optionCodes.
			for(int i = 0; i < a.tariffData.optionCodes.length; i++) {
				OrderOption option = o.get(i);
				option.setIndex(i);
				option.setCode(a.tariffData.optionCodes[i]);
				option.setName(a.tariffData.optionTitles[i]);
				option.setDesc(a.tariffData.optionsDesc[i]);
				a.optionsHolder.options.add(option);
			}
		}
		
		a.userState.time = System.currentTimeMillis();
	}
	
	public void showMessage(String message) { showMessageWithDuration(message, Toast.LENGTH_SHORT); }
	public void showMessageWithDuration(String message, int duration) {
		// Null or empty text is skipped, so a reply without state text shows nothing.
		if(message == null || message.isEmpty()) return;
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Each call opens the same preferences file, named after the package and private to the app.
	 */
	public SharedPreferences getPrefs() { return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE); }
	
	/**
	 * The dialog can't be cancelled by back press or by a touch outside, so it stays until it is
	 * dismissed in code.
	 */
	public void showProgress(int message_id) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		progressDialog.setMessage(context.getText(message_id));
		progressDialog.show();
		progressShown = true;
	}
	
	public void showProgressMessage(String message) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		progressDialog.setMessage(message);
		progressDialog.show();
		progressShown = true;
	}
	
	/**
	 * Returns 0 after a toast when the context, the package manager or the package lookup fails.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			if(context == null) throw new Exception("Context is null");
			PackageManager pm = context.getPackageManager();
			if(pm == null) throw new Exception("PackageManager is null");
			String packageName = context.getPackageName();
			versionCode = pm.getPackageInfo(packageName, 0).versionCode;
		}
		catch(Exception e) { showToast(R.string.err_ver); }
		return versionCode;
	}
	
	public void dialPhone(String phone) {
		try {
			if(context == null) throw new Exception("Context is null");
			if(phone == null || phone.isEmpty()) throw new Exception("Phone is null");
			// An 11-character number without a plus gets one, so 12345678901 becomes +12345678901;
			// other lengths are dialed as given.
			if(phone.length() == 11 && !phone.startsWith("+")) phone = "+"+phone;
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intentAction = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			context.startActivity(intentAction);
		}
		catch(Exception e) { showToast(R.string.err_phone); }
	}
	
	public String formatPhone(String in) {
		String out = in == null ? "" : in;
		if(out.length() > 0) {
			// Only all-digit input is reformatted; anything else, such as a number with a plus, is
			// returned unchanged.
			if(out.matches("\\d+")) {
				// Separators follow the 3rd, 6th and 8th digits, so 9001234567 becomes 900
				// 123-45-67.
				if(out.length() > 3) out = out.substring(0, 3)+" "+out.substring(3);
				if(out.length() > 7) out = out.substring(0, 7)+"-"+out.substring(7);
				if(out.length() > 10) out = out.substring(0, 10)+"-"+out.substring(10);
				if(out.charAt(out.length() - 1) == ' ' || out.charAt(out.length() - 1) == '-') out = out.substring(0, out.length() - 1);
			}
		}
		return out;
	}
	
	public void verifySession() {
		AppState appState = AppState.getInstance();
		SharedPreferences prefs = getPrefs();
		
		// If the token is missing from both memory and preferences, the user goes to
		// SplashActivity and this activity finishes, so the context must be an Activity.
		try {
			if(appState.token == null) appState.token = prefs.getString("token", "");
			if(appState.token.isEmpty()) throw new Exception("Device Token not set");
		}
		catch(Exception e) {
			if(String.valueOf(e.getMessage()).contains("Device Token")) showToast(R.string.err_gcm);
			else showToast(R.string.err_app);
			Intent startIntent = new Intent(context, SplashActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(startIntent);
			((Activity)context).finish();
			// Returning here keeps the user checks below from running after the activity has
			// finished.
			return;
		}
		
		try {
			// Each field is loaded from preferences only while it is still unset, so values
			// already in AppState take precedence. userId is stored as a string, and a non-numeric
			// value leads to the err_app branch.
			if (appState.userId == 0) appState.userId = Integer.valueOf(prefs.getString("userId", "0"));
			if (appState.phone == null) appState.phone = prefs.getString("phone", "");
			if (appState.regId == 0) appState.regId = prefs.getInt("regId", 0);
			if (appState.agreement == null) appState.agreement = prefs.getString("agreement", "");
			
			// Both a user id and a phone are required; otherwise the user goes to RegActivity.
			if (appState.userId == 0 || appState.phone.isEmpty()) {
				throw new Exception("User not set");
			}
		}
		catch(Exception e) {
			if(String.valueOf(e.getMessage()).contains("User")) showToast(R.string.err_auth);
			else showToast(R.string.err_app);
			Intent startIntent = new Intent(context, RegActivity.class);
			startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(startIntent);
			((Activity)context).finish();
		}
	}
	
	
}
