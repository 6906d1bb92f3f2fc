/*
 * Shows a list of device names for the user to pick from and returns the choice to the calling
 * activity. onCreate reads a type extra from the launching intent and picks one of two fixed name
 * arrays by it. It wraps each name with its array index in a LabeledValue and hands them to a
 * DeviceAdapter on a RecyclerView. The adapter calls back onItemClick, which returns the chosen
 * label and index with RESULT_OK and finishes.
 */
package com.dalvetix.emudhraesignaar.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.g.DeviceAdapter;
import com.dalvetix.emudhraesignaar.g.OnItemClickListener;
import com.dalvetix.emudhraesignaar.models.LabeledValue;
import com.dalvetix.emudhraesignaar.models.request.validateversion.ReqMeta;
import com.dalvetix.emudhraesignaar.models.response.status.StringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFingerprintDevice extends AppCompatActivity implements OnItemClickListener {

    private DeviceAdapter adapter;
    /**
     * Defaults to empty so the comparison in onCreate has a value when the intent carries no
     * extras; any value that does not match the expected type selects the alternate list.
     */
    private String selectedType = "";

    /**
     * Names listed when the type extra matches; each name's position here becomes the index
     * returned to the caller.
     */
    private final String[] deviceNames = {ReqMeta.decodeString(""), StringDecoder.decodeString(""), ReqMeta.decodeString(""), StringDecoder.decodeString(""), ReqMeta.decodeString(""), StringDecoder.decodeString(""), ReqMeta.decodeString(""), StringDecoder.decodeString(""), ReqMeta.decodeString(""), StringDecoder.decodeString("")
            , ReqMeta.decodeString("")
    };
    /**
     * Names listed for every other type; indexes restart at 0, so index 1 here and index 1 in
     * deviceNames both come back as 1.
     */
    private final String[] alternateDeviceNames = {StringDecoder.decodeString(""), ReqMeta.decodeString("")};


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_biometric_device);
        if (toolbar == null) return;

        TypedValue tv = new TypedValue();
        // When the theme already supplies a window action bar, setSupportActionBar would throw, so
        // that bar is hidden and the Toolbar gets its own back handler instead.
        boolean hasWindowActionBar = getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, tv, true)
                && tv.data != 0;

        if (hasWindowActionBar) {
            if (getSupportActionBar() != null) getSupportActionBar().hide();
            setupBackNavigation(toolbar);
        } else {
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("");  // we show title in TextView instead
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } catch (Exception e) {
                setupBackNavigation(toolbar);  // ActionBar blocked — use Toolbar directly
            }
        }

        // Set title in TextView
        androidx.appcompat.widget.AppCompatTextView tvTitle = findViewById(R.id.tv_toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(getResources().getString(R.string.title_select_device));
        }

        // Tints the back arrow white whichever branch set it; this is skipped when there is no
        // navigation icon.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        // The status bar colour comes from the theme's statusBarColor, falling back to
        // colorPrimaryDark when that attribute does not resolve.
        TypedValue statusValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.statusBarColor, statusValue, true)) {
            getWindow().setStatusBarColor(statusValue.data);
        } else {
            getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, statusValue, true);
            getWindow().setStatusBarColor(statusValue.data);
        }
    }

    /**
     * Clears the Toolbar title, sets the back arrow and routes its click to onBackPressed, for
     * when the Toolbar is not the support action bar.
     */
    private void setupBackNavigation(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric_select_device);

        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);


        try {
            // A failure while reading the extras only shows a toast; selectedType then keeps its
            // default, and the alternate list is shown.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedType = extras.getString(StringDecoder.decodeString(""));
            }
        } catch (Exception exception) {
            Toast.makeText(this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
        }

        setupToolbar();

        List<LabeledValue> data = new ArrayList<>();
        Map<Integer, String> map = new HashMap<>();
        // Both branches fill data with one LabeledValue per name whose index equals its array
        // position, so the third name gets index 2.
        if (selectedType.equalsIgnoreCase(ReqMeta.decodeString(""))) {
            for (int i = 0; i < deviceNames.length; i++) {
                map.put(i, deviceNames[i]);
                data.add(new LabeledValue(deviceNames[i], i));
            }
        } else {
            for (int i = 0; i < alternateDeviceNames.length; i++) {
                map.put(i, alternateDeviceNames[i]);
                data.add(new LabeledValue(alternateDeviceNames[i], i));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.rv_biodevice);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new DeviceAdapter(this, this);
        adapter.addItems(data);
        adapter.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The home (up) button acts as back, and the item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Returns the tapped row's label and original array index to the caller under two extras
        // keys, then closes this screen.
        LabeledValue selectedValue = adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decodeString(""), selectedValue.getLabel());
        intent.putExtra(ReqMeta.decodeString(""), selectedValue.getIndex());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
