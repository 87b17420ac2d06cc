package com.mivario.taxi.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Calendar;

public class AboutActivity extends FragmentActivity {

    Context context;
    UiHelper toaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        context = this;
        toaster = new UiHelper(context);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.ic_action_info);

        // Version name
        String name="0.0";
        // A null PackageManager is thrown so that it ends in the same catch as a failed lookup,
        // and name then stays at its default.
        try{
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                throw new Exception("PackageManager is null");
            }
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            name = pi.versionName;
        }catch(Exception ex){
			toaster.showToast(R.string.err_ver);
        }

        TextView version = (TextView) findViewById(R.id.appVersion);
        version.setText("Версия "+ name);

        // Copyright string
        int appStartYear = 2014;
        String copyText = "© " + appStartYear;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // When the current year equals the start year, only that one year is shown; any other year
        // is appended after a dash.
        if (currentYear != appStartYear) {
            copyText += "-" + currentYear;
        }

        TextView copyTextView = (TextView) findViewById(R.id.copyright);
        copyTextView.setText(copyText + " Cabs.example");

        // Update check link
        TextView updateText = (TextView) findViewById(R.id.checkUpdate);
        // The OR keeps the view's existing paint flags and adds underlining to them.
        updateText.setPaintFlags(updateText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        updateText.setOnClickListener(new CheckUpdateListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
