package com.sybeto.yidingdong.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.common.utils.DensityUtil;
import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.model.ChatMessage;
import com.sybeto.rclib.voip.model.MeetingLifeExtraInfo;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.PublicTitleAdapter;
import com.sybeto.yidingdong.db.ChatsDealer;
import com.sybeto.yidingdong.fragment.BigScreenFragment;
import com.sybeto.yidingdong.fragment.ChatFragment;
import com.sybeto.yidingdong.fragment.ContactsFragment;
import com.sybeto.yidingdong.fragment.MineFragment;
import com.sybeto.yidingdong.fragment.PublicGroupFragment;
import com.sybeto.yidingdong.service.MessageService;
import com.sybeto.yidingdong.ui.dialog.CustomPopWindow;
import com.sybeto.yidingdong.ui.dialog.TipDialogFragment;
import com.sybeto.yidingdong.util.NotificationManagerCompat;
import com.sybeto.yidingdong.util.QRCodeUtils;
import com.sybeto.yidingdong.view.badge.QBadgeView;
import com.king.zxing.CaptureActivity;
import com.yl.filemodule.utils.StatusBarUtil;
import com.galtedex.updatemanager.UpdateManager;

public class MainActivity extends BaseActivity implements View.OnClickListener, ChatFragment.OnUnreadMessagesChanged {

    private static final int ScanQRFriendCode = 204;
    private static final int ScanQRGroupCode = 205;
    private static final int ScanQRBigScreenCode = 206;
    private static final int ScanCode = 203;
    private static final int CAMERA_OK = 202;

    private ContactsFragment contactsFragment = new ContactsFragment();
    private MineFragment mineFragment = new MineFragment();
    private BigScreenFragment bigScreenFragment = new BigScreenFragment();
    private PublicGroupFragment publicGroupFragment = new PublicGroupFragment();
    private ChatFragment chatFragment;


    /**
     * 双击返回键退出
     */
    private long mExitTime;
    private Context mContext;
    private TextView title;
    private QBadgeView badge;
    private RadioGroup radioGroup;
    public ChatsDealer chatsDealer;


    public static void newInstance(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_main);
        RCManager.getInstance().obtainYBMessageInfo(null);
        mContext = this;
        chatsDealer = new ChatsDealer(this);
        chatFragment = new ChatFragment();
        radioGroup = findViewById(R.id.radioGroup);
        reSize();
        setRadioGroupListener();
        mineFragment.setmContext(mContext);
        startService(new Intent(mContext, MessageService.class));
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        title = findViewById(R.id.title);
        // The chat tab is shown directly rather than through radioGroup.check, so the tab listener
        // does not run here. commitNow makes the fragment attach before the badge below is
        // created.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, chatFragment).commitNowAllowingStateLoss();
        badge = new QBadgeView(this);
        // The badge is drawn over the chat tab. Its click handler checks that tab so a tap on the
        // badge still switches tabs.
        badge.bindTarget(findViewById(R.id.dingDong));
        badge.setBadgeGravity(Gravity.END | Gravity.TOP);
        badge.setGravityOffset(9, -2, true);
        badge.setBadgeTextSize(10, true);
        badge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroup.check(R.id.dingDong);
            }
        });
        // Touches on the badge go to the gesture detector, so a double tap on the badge reaches
        // chatFragment.onDoubleTap. The detector's return value decides whether the touch is
        // consumed.
        badge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        String appPkgName = getPackageName();
        UpdateManager updateManager = UpdateManager.getInstance(this, "/data/data/" + appPkgName + "/databases/appversion.db",
                getCacheDir().getAbsolutePath(), appPkgName);
        updateManager.check();
        requestNotification();
        RCManager.getInstance().connectRIM();
    }

    private void reSize() {
        RadioButton radioButton;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (radioGroup.getChildAt(i) instanceof RadioButton) {
                radioButton = (RadioButton) radioGroup.getChildAt(i);
                Drawable[] drawables = radioButton.getCompoundDrawables();
                //图片大小，这个也可以按照自己需求，代码更改
                drawables[1].setBounds(0, 0, 80, 80);
                radioButton.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        }
    }

    private void requestNotification() {
        if (!NotificationManagerCompat.areNotificationsEnabled(this)) {
            // The flag is written before the dialog is shown, so the prompt appears at most once
            // while notifications stay off, whichever button is pressed. The same name is used for
            // the preference file, the key and the dialog tag.
            if (!this.getSharedPreferences(NotificationManagerCompat.spName, MODE_PRIVATE).getBoolean(NotificationManagerCompat.spName, false)) {
                getSharedPreferences(NotificationManagerCompat.spName, MODE_PRIVATE).edit().putBoolean(NotificationManagerCompat.spName, true).apply();
                final TipDialogFragment dialogFragment = new TipDialogFragment();
                dialogFragment.setMsgStr("检测到您没有打开通知权限，是否去打开");
                dialogFragment.show(getSupportFragmentManager(), NotificationManagerCompat.spName);
                dialogFragment.setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                    }
                });
                dialogFragment.setDetermineClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 9 on, this opens the app details screen using a package URI.
                        // The other branch names the older settings class directly.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Chat and recall broadcasts go to both the chat and public group fragments. Meeting info goes
     * only to the chat fragment.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.sybeto.yidingdong.ACTION_CHAT_MESSAGE")
                    || TextUtils.equals(intent.getAction(), "com.sybeto.yidingdong.ACTION_RECALL_MESSAGE")) {
                String targetId = intent.getStringExtra("groupId");
                ChatMessage messages = intent.getParcelableExtra("messages");
                chatFragment.receiveFromActivity(targetId, messages);
                publicGroupFragment.receiveFromActivity(targetId, messages);
            } else if (TextUtils.equals(intent.getAction(), "EXTEND_TYPE_MEETING_LIFE_EXTRA_INFO")) {
                MeetingLifeExtraInfo info = (MeetingLifeExtraInfo) intent.getSerializableExtra("EXTRA_INFO");
                chatFragment.receiveFromActivity(info);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("com.sybeto.yidingdong.ACTION_CHAT_MESSAGE");
        filter.addAction("com.sybeto.yidingdong.ACTION_RECALL_MESSAGE");
        filter.addAction("EXTEND_TYPE_MEETING_LIFE_EXTRA_INFO");
        // The receiver is registered in onStart and removed in onStop. Local broadcasts sent while
        // the activity is stopped are not delivered to the fragments.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears notifications every time the activity returns to the foreground.
        NotificationManagerCompat.clearNotification(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                View contentView = LayoutInflater.from(this).inflate(R.layout.add_pop_window2, null);
                contentView.findViewById(R.id.addPhoneContact).setOnClickListener(this);
                contentView.findViewById(R.id.startGroup).setOnClickListener(this);
                contentView.findViewById(R.id.scanCodeToAddFriends).setOnClickListener(this);
                contentView.findViewById(R.id.receivePayment).setOnClickListener(this);
                contentView.findViewById(R.id.feedback).setOnClickListener(this);
                // The popup is 150 by 257 dp. It is placed 120 dp to the left of the add button
                // and 10 px below it. The reference is kept so the item handlers can dismiss it
                // before navigating.
                mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .size(DensityUtil.dip2px(getBaseContext(), 150), DensityUtil.dip2px(getBaseContext(), 257))
                        .setView(contentView)
                        .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                        .setBgDarkAlpha(0.7f)//控制亮度
                        .create().showAsDropDown(findViewById(R.id.add), -DensityUtil.dp2px(120, getBaseContext()), 10);
                break;
            case R.id.receivePayment:
                WebBrowserActivity.newInstance(this, "收付款", "http://app.example/manager/daping/pay.html");
                break;
            case R.id.scanCodeToAddFriends:
                openTheScanCodePage(ScanCode);
                break;
            case R.id.startGroup:
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                StartGroupActivity.newInstance(this, StartGroupActivity.CODE_MAIN_ACTIVITY);
                break;
            case R.id.addPhoneContact:
                if (mCustomPopWindow != null) {
                    mCustomPopWindow.dissmiss();
                }
                // Checking the radio button fires the tab listener, which swaps in the contacts
                // fragment and resets the title.
                radioGroup.check(R.id.friend);
                break;
            case R.id.feedback:
                WebBrowserActivity.newInstance(this, "帮助与反馈", "http://app.example/manager/daping/help.html");
                break;
        }
    }

    private void openTheScanCodePage(int requestCode) {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }
        // Without camera permission this only asks for it and does not start the scanner.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
        } else {
            startActivityForResult(new Intent(mContext, CaptureActivity.class), requestCode);
        }
    }

    /**
     * A null tag leaves the title and both buttons unchanged.
     */
    public void resetTitle(String tag, boolean hasSearch, boolean hasAdd) {
        if (null == tag) {
            return;
        }
        String str = "";
        str += tag;
        title.setText(str);
        findViewById(R.id.search).setVisibility(hasSearch ? View.VISIBLE : View.GONE);
        findViewById(R.id.add).setVisibility(hasAdd ? View.VISIBLE : View.GONE);
    }

    private void setRadioGroupListener() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dingDong:
                        resetTitle("我的", false, true);
                        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, chatFragment).commitNowAllowingStateLoss();
                        break;
                    case R.id.friend:
                        resetTitle("好友", false, true);
                        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, contactsFragment).commitNowAllowingStateLoss();
                        break;
                    case R.id.bigScreen:
                        resetTitle("公共", false, true);
                        // Entering the public tab always resets the shared static position to 0.
                        PublicTitleAdapter.group_public_position = 0;
                        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, publicGroupFragment).commitNowAllowingStateLoss();
                        break;
                    case R.id.mine:
                        resetTitle("设置", false, false);
                        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, mineFragment).commitNowAllowingStateLoss();
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding back does not register as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // mExitTime starts at 0, so the first press always shows the toast. A second press within
        // 2000 ms finishes the activity. For example, presses at t=10000 and t=11500 exit, while
        // t=10000 and t=12500 show the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // Ends the whole process after finish, including the service started in onCreate.
            System.exit(0);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ScanCode results are read. On RESULT_OK the intent is assumed to be non-null and to
        // carry SCAN_RESULT.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ScanCode:
                    String result = data.getStringExtra("SCAN_RESULT");
                    Log.d(TAG, "SCAN_RESULT:" + result);
                    QRCodeUtils.regonize(this, result);
                    break;
            }
        }
    }

    @Override
    public void onBadgeChanged(int count) {
        // The badge can be null because the chat fragment is committed synchronously before the
        // badge exists, so it may report an unread count first.
        if (badge != null) {
            badge.setBadgeNumber(count);
        }
    }

    public void openBrowser(Context context, String url) {
        // Line breaks are removed and surrounding spaces trimmed before parsing. The chooser is
        // shown only when some activity can open the URI; otherwise a toast asks for a browser.
        String urlTrim = url.replace("\n", "").trim();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlTrim));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    private CustomPopWindow mCustomPopWindow;

    //    GestureDetector
    GestureDetector gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // chatFragment is assigned in onCreate, so a gesture handled before that is ignored.
            if (chatFragment != null) chatFragment.onDoubleTap();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }
    });
}
