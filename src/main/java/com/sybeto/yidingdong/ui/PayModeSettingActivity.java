/*
 * Lets the user choose how a group is billed (pay, reward or free, sent as mode 0, 1 or 2)
 * together with a price. Both are posted through RCManager.setPayMode, and the screen closes on
 * success. It starts from the mode and price in its intent extras, then asks RCManager for the
 * platform price, which fills the field if pay or free is ticked. Ticking a mode rewrites the
 * field, title and tip through onCheckedChanged. Pay and free lock the field to the platform
 * price; only reward lets the user type a value.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.yidingdong.R;

import java.text.DecimalFormat;

public class PayModeSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    private static final String EXTRA_PAYMODE = "EXTRA_PAYMODE";
    private static final String EXTRA_PRICE = "EXTRA_PRICE";
    private final String TAG = "PayModeSettingActivity";

    private RadioButton payBtn, rewardBtn, freeBtn;
    private TextView tipsTv, titleTv;
    private EditText priceEt;
    private String groupId;
    private int paymode;
    private double price;
    DecimalFormat decimalFormat;

    /**
     * Starts this screen. The three extras are read back in onCreate, where a missing mode or
     * price defaults to 0.
     */
    public static void newInstance(Context context, String groupId, int paymode, double price) {
        Intent intent = new Intent(context, PayModeSettingActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_PAYMODE, paymode);
        intent.putExtra(EXTRA_PRICE, price);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mode_setting);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        paymode = getIntent().getIntExtra(EXTRA_PAYMODE, 0);
        price = getIntent().getDoubleExtra(EXTRA_PRICE, 0);
        Log.i(TAG, "price="+price);

        findViewById(R.id.nav).setOnClickListener(view->onBackPressed());
        payBtn = findViewById(R.id.pay_mode_rbtn);
        rewardBtn = findViewById(R.id.reward_mode_rbtn);
        freeBtn = findViewById(R.id.free_mode_rbtn);

        payBtn.setOnCheckedChangeListener(this);
        rewardBtn.setOnCheckedChangeListener(this);
        freeBtn.setOnCheckedChangeListener(this);

        tipsTv = findViewById(R.id.tips_tv);
        titleTv = findViewById(R.id.price_title_tv);
        priceEt = findViewById(R.id.price_et);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        // Must be built before the switch below, because setChecked can fire onCheckedChanged,
        // which formats with it. For example, 0.2 becomes "0.20" and 3.5 becomes "3.50".
        decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String p = decimalFormat.format(price);
        // Only reward mode shows the intent price. Its text is set before the button is ticked
        // because the reward branch of onCheckedChanged leaves the field alone. Any other paymode
        // value ticks nothing.
        switch (paymode){
            case 0:
                payBtn.setChecked(true);
                break;
            case 1:
                priceEt.setText(p);
                rewardBtn.setChecked(true);
                break;
            case 2:
                freeBtn.setChecked(true);
                break;
        }
        obtainCommunicationPrice();
    }

    /**
     * Platform price used for pay and free modes. It stays 0.2 until the callback in
     * obtainCommunicationPrice replaces it.
     */
    private double price4Backstage = 0.2;
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.confirm_btn){
            String temp = priceEt.getText().toString();
            // An empty field ends the click silently. Pay and free fill the field with the
            // formatted platform price, so this mostly catches an empty reward price.
            if(TextUtils.isEmpty(temp)){
                Log.w(TAG, "");
                return;
            }
            // Shadows the price field, so the posted value is the parsed text, not the intent
            // price. For example, "-1.5" parses and is sent as is, while "abc" shows a toast and
            // stops.
            double price = 0;
            try {
                price = Double.parseDouble(temp);
            }catch (NumberFormatException e){
                e.printStackTrace();
                Toast.makeText(this, "填写的数字不符合规则", Toast.LENGTH_SHORT).show();
                return;
            }
            int payMode;
            if(payBtn.isChecked()){
                payMode = 0;
            }else if(rewardBtn.isChecked()){
                payMode = 1;
            }else if(freeBtn.isChecked()){
                payMode = 2;
            }else {
                Log.w(TAG, "未选中");
                return;
            }
            executePost(groupId,payMode, price);
        }
    }

    /**
     * Fills the field only when pay or free mode is checked at the time the price arrives.
     */
    void obtainCommunicationPrice(){
        RCManager.getInstance().obtainCommunicationPrice(new OnSimpleCallback<Double>(){
            @Override
            public void onCallback(boolean success, String reason, Double data) {
                // Stored so that later switches to pay or free show the fetched value instead of
                // 0.2.
                price4Backstage = data;
                if(payBtn.isChecked() || freeBtn.isChecked()){
                    priceEt.setText(decimalFormat.format(price4Backstage));
                }
            }
        });
    }

    private void executePost(String groupId, int payMode, double price) {
        RCManager.getInstance().setPayMode(groupId,payMode,price,new OnSimpleCallback<Boolean>(){
            @Override
            public void onCallback(boolean success, String reason, Boolean data) {
                if(success){
                    finish();
                }else{
                    Toast.makeText(PayModeSettingActivity.this, reason, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The listener also runs for the button that loses its tick, and that call is ignored. The
        // field is re-enabled first, so reward mode ends up editable while free and pay disable it
        // again.
        if(!isChecked) return;
        priceEt.setEnabled(true);
        switch (buttonView.getId()) {
            case R.id.free_mode_rbtn:
                priceEt.setEnabled(false);
                priceEt.setText(decimalFormat.format(price4Backstage));
                titleTv.setText("计费价格");
                tipsTv.setText("发起方承担全部参会方付费");
                break;
            case R.id.pay_mode_rbtn:
                priceEt.setText(decimalFormat.format(price4Backstage));
                titleTv.setText("计费价格");
                tipsTv.setText("发起方和参会方各自依照如上价格按时付费");
                priceEt.setEnabled(false);

                break;
            case R.id.reward_mode_rbtn:
                titleTv.setText("设置打赏价格");
                tipsTv.setText("正数：参会方打赏给发起方；负数：发起方打赏给参会方");

                break;
        }
    }
}
