/*
 * Menu of record categories. Each of the five entries opens RecordsInfoActivity with a string key
 * naming its category. The two yunping entries and their heading text are hidden when the
 * logged-in user's getManagerYunbang() returns 0.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.yidingdong.R;
import com.yl.filemodule.utils.StatusBarUtil;

public class IncomeAndExpenditureRecordsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts the screen with a plain startActivity; no result is returned to the caller.
     */
    public static void newInstance(Context context) {
        Intent intent = new Intent(context, IncomeAndExpenditureRecordsActivity.class);
        context.startActivity(intent);
    }

    View initiateMeeting;
    View participateMeeting;
    View cashRecharge;
    TextView text;
    View initiateMeeting_yunping;
    View participateMeeting_yunping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_expenditure_records);
        // The back arrow goes through onBackPressed, so any back handling applies here as it would
        // for the system back key.
        findViewById(R.id.nav).setOnClickListener(v -> {onBackPressed();});

        initiateMeeting = findViewById(R.id.initiateMeeting);
        participateMeeting = findViewById(R.id.participateMeeting);
        cashRecharge = findViewById(R.id.cashRecharge);
        text = findViewById(R.id.text);
        initiateMeeting_yunping = findViewById(R.id.initiateMeeting_yunping);
        participateMeeting_yunping = findViewById(R.id.participateMeeting_yunping);
        initiateMeeting.setOnClickListener(this);
        participateMeeting.setOnClickListener(this);
        cashRecharge.setOnClickListener(this);
        initiateMeeting_yunping.setOnClickListener(this);
        participateMeeting_yunping.setOnClickListener(this);

        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        // Needs a logged-in user, because getUser() is dereferenced directly. Only the value 0
        // hides the heading and both yunping entries; any other value leaves all five entries
        // visible.
        if (RCManager.getInstance().getUser().getManagerYunbang() == 0) {
            text.setVisibility(View.GONE);
            initiateMeeting_yunping.setVisibility(View.GONE);
            participateMeeting_yunping.setVisibility(View.GONE);
        }

    }

    /**
     * Maps each view id to a key string that matches the id's name. RecordsInfoActivity must
     * recognise exactly these five strings, and clicks on any other view do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.initiateMeeting:
                RecordsInfoActivity.newInstance(this, "initiateMeeting");
                break;
            case R.id.participateMeeting:
                RecordsInfoActivity.newInstance(this, "participateMeeting");
                break;
            case R.id.cashRecharge:
                RecordsInfoActivity.newInstance(this, "cashRecharge");
                break;
            case R.id.initiateMeeting_yunping:
                RecordsInfoActivity.newInstance(this, "initiateMeeting_yunping");
                break;
            case R.id.participateMeeting_yunping:
                RecordsInfoActivity.newInstance(this, "participateMeeting_yunping");
                break;

        }
    }
}
