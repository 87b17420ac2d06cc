/*
 * Holds one process-wide AppState, created in the static initializer and returned by getInstance,
 * so all callers share the same fields. Session fields such as token, userId, regId, phone and
 * agreement are filled by other code, for example UiHelper.verifySession from shared preferences
 * and GcmRegisterTask from registration. The per-screen state objects are created together with
 * the instance, and in the shown code they are changed through their fields rather than replaced.
 */
package com.mivario.taxi.app;

import android.net.Uri;

import com.mivario.taxi.model2.Notification;
import com.mivario.taxi.model.TaxiListState;
import com.mivario.taxi.model.TaxiCommentsState;
import com.mivario.taxi.model.OrderFormState;
import com.mivario.taxi.model.OptionsState;
import com.mivario.taxi.model.PointSearchState;
import com.mivario.taxi.model.HistoryState;
import com.mivario.taxi.model.Setting;
import com.mivario.taxi.model.StatusCatalog;
import com.mivario.taxi.model.StatusListState;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public final class AppState {
	private static AppState instance = null;
	
	public static AppState getInstance() { return instance; }
	
	public String token;
	public String regCode;
	public String pendingMessage = null;
	
	public int userId, regId;
	public String phone, agreement;
	public boolean presetsLoading = false;
	
	public Uri geoUri;

	public boolean runStatusImmediately = false;
	public ArrayList<Notification> items = new ArrayList<>(0);

	public StatusCatalog tariffData = new StatusCatalog();

	public OptionsState optionsHolder = new OptionsState();
	public PointSearchState pointSearch = new PointSearchState();
    public TaxiCommentsState taxiComments = new TaxiCommentsState();
	public Setting userState = new Setting();
	public OrderFormState orderForm = new OrderFormState();
	public StatusListState statusList = new StatusListState();
	public HistoryState history = new HistoryState();
	public TaxiListState taxiList = new TaxiListState();
	
	/**
	 * The constructor is private, so the static block is the only place an instance is made.
	 */
	private AppState() {}
	
	static { instance = new AppState(); }
	
}
