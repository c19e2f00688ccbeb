/*
 * Shows the user's balance and a list of billing records grouped by month. The Tag extra set by
 * newInstance selects which record source is queried. init runs on create and on each
 * pull-to-refresh: it requests the balance, then one of four RCManager finance queries, or none
 * for cash recharge. Each query callback converts the MeetingBill list into month groups with
 * T2RecordsInfo. It then refills the infos list that the adapter shares and notifies the adapter.
 */
package com.sybeto.yidingdong.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.IBill;
import com.sybeto.rclib.model.MeetingBill;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.RecordsInfoAdapter;
import com.sybeto.yidingdong.model.RecordsInfo;
import com.sybeto.yidingdong.util.YLLinearLayoutManager;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordsInfoActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    RecordsInfoAdapter recordsInfoAdapter;

    /**
     * The adapter holds this same list instance, so results are applied by clear and addAll;
     * reassigning the field would leave the adapter showing stale data.
     */
    ArrayList<RecordsInfo> infos;
    /**
     * Stays null when the Tag extra is missing, which makes init close the screen.
     */
    String tag;
    private boolean isrefreshing = false;
    SwipeRefreshLayout refresh_layout;

    TextView title;
    TextView name;

    /**
     * Accepted Tag values; init matches the extra against these with equals, and any other value
     * triggers no record query.
     */
    public static final String initiateMeeting = "initiateMeeting";
    public static final String participateMeeting = "participateMeeting";
    public static final String cashRecharge = "cashRecharge";
    public static final String initiateMeeting_yunping = "initiateMeeting_yunping";
    public static final String participateMeeting_yunping = "participateMeeting_yunping";

    public static void newInstance(Activity context, String tag){
        Intent intent = new Intent(context, RecordsInfoActivity.class);
        intent.putExtra("Tag", tag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_info);

        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));

        if(getIntent() != null && getIntent().hasExtra("Tag")){
            tag = getIntent().getStringExtra("Tag");
        }

        View nav = findViewById(R.id.nav);
        nav.setOnClickListener(view -> {
            onBackPressed();
        });

        infos = new ArrayList<>();
        refresh_layout = findViewById(R.id.refresh_layout);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        name = findViewById(R.id.name);
        recordsInfoAdapter = new RecordsInfoAdapter(this, infos);
        // The adapter is set after the decoration so the first layout already draws dividers.
        mRecyclerView.setLayoutManager(new YLLinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_ffffff));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.setAdapter(recordsInfoAdapter);
        title = findViewById(R.id.title);
        // init runs before df is assigned just below. initByType therefore creates df itself when
        // it is still null.
        init();

        df = new DecimalFormat("#0.00");

        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each branch of init stops the spinner again: the query branches in their
                // callbacks, and cashRecharge directly.
                refresh_layout.setRefreshing(true);
                init();
            }
        });
    }

    protected void init(){

        // An empty or missing tag closes the screen; the return also keeps tag.equals from running
        // on null.
        if(TextUtils.isEmpty(tag)){
            finish();
            return;
        }
        // The balance is requested for every tag, cashRecharge included, and independently of the
        // list query.
        obtainBalance();
        if(tag.equals(initiateMeeting)){
            obtainFinanceDetail4create();
            name.setText("发起会议");

        }else if(tag.equals(participateMeeting)){
            obtainFinanceDetail4join();
            name.setText("参与会议");

        }else if(tag.equals(cashRecharge)){
            // cashRecharge has no list query here, so the spinner is stopped at once and the list
            // keeps its current contents.
            refresh_layout.setRefreshing(false);
            name.setText("现金充值");

        }else if(tag.equals(initiateMeeting_yunping)){
            obtainFinanceDetail4create4YunPing();
            name.setText("发起会议");

        }else if(tag.equals(participateMeeting_yunping)){
            obtainFinanceDetail4join4YunPing();
            name.setText("参与会议");

        }
    }

    /**
     * Loads the records for meetings the user joined. The four loaders below differ only in the
     * RCManager call they make.
     */
    private void obtainFinanceDetail4join(){
        LoadingDialog2 dialog = LoadingDialog2.show(this, "请求中...");
        RCManager.getInstance().obtainFinanceDetail4join(new OnSimpleCallback<List<MeetingBill>>() {
            @Override
            public void onCallback(boolean isSuc, String error, List<MeetingBill> meetings) {
                // Loading ends before isSuc is checked, so failures also close the dialog and
                // spinner; on failure, the previous list stays shown.
                refresh_layout.setRefreshing(false);
                dialog.dismiss();
                if(isSuc){
                    try{
                        infos.clear();
                        infos.addAll(T2RecordsInfo(meetings));
                        recordsInfoAdapter.setNeedInit(true);
                        recordsInfoAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        // If T2RecordsInfo throws, for example on an unparseable createTime, infos
                        // was already cleared, so this notify shows an empty list.
                        recordsInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Same flow as obtainFinanceDetail4join, but the joined-meeting records come from
     * getJoinFinanceDetail.
     */
    private void obtainFinanceDetail4join4YunPing(){
        LoadingDialog2 dialog = LoadingDialog2.show(this, "请求中...");
        RCManager.getInstance().getJoinFinanceDetail(new OnSimpleCallback<List<MeetingBill>>() {
            @Override
            public void onCallback(boolean isSuc, String error, List<MeetingBill> data) {
                refresh_layout.setRefreshing(false);
                dialog.dismiss();
                if(isSuc){
                    try{
                        infos.clear();
                        infos.addAll(T2RecordsInfo(data));
                        recordsInfoAdapter.setNeedInit(true);
                        recordsInfoAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        recordsInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Loads the records for meetings the user created, through obtainFinanceDetail4create.
     */
    private void obtainFinanceDetail4create(){
        LoadingDialog2 dialog = LoadingDialog2.show(this, "请求中...");
        RCManager.getInstance().obtainFinanceDetail4create(new OnSimpleCallback<List<MeetingBill>>() {
            @Override
            public void onCallback(boolean isSuc, String error, List<MeetingBill> meetings) {
                refresh_layout.setRefreshing(false);
                dialog.dismiss();
                if(isSuc){
                    try{
                        infos.clear();
                        infos.addAll(T2RecordsInfo(meetings));
                        recordsInfoAdapter.setNeedInit(true);
                        recordsInfoAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        recordsInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Same flow as obtainFinanceDetail4create, but the records come from getOwnerFinanceDetail.
     */
    private void obtainFinanceDetail4create4YunPing(){
        LoadingDialog2 dialog = LoadingDialog2.show(this, "请求中...");
        RCManager.getInstance().getOwnerFinanceDetail(new OnSimpleCallback<List<MeetingBill>>() {
            @Override
            public void onCallback(boolean isSuc, String error, List<MeetingBill> data) {
                refresh_layout.setRefreshing(false);
                dialog.dismiss();
                if(isSuc){
                    try{
                        infos.clear();
                        infos.addAll(T2RecordsInfo(data));
                        recordsInfoAdapter.setNeedInit(true);
                        recordsInfoAdapter.notifyDataSetChanged();
                    }catch (Exception e){
                        e.printStackTrace();
                        recordsInfoAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * On success, the title shows the Double through plain string concatenation, not df. So a
     * balance of 12.5 appears as 12.5 rather than 12.50. On failure, the title is left unchanged.
     */
    private void obtainBalance(){
        RCManager.getInstance().obtainBalance(new OnSimpleCallback<Double>() {
            @Override
            public void onCallback(boolean isSuc, String error, Double balance) {
                if(isSuc){
                    title.setText("资金余额：" + balance + "元");
                }
            }
        });
    }

    /**
     * Groups bills by the year and month of their createTime, keeping months in order of first
     * appearance. Input sorted newest-first therefore yields the newest month first. Any parse
     * failure aborts the whole conversion with the exception.
     */
    protected  <T extends IBill>  ArrayList<RecordsInfo<T>> T2RecordsInfo(List<T> data) throws  Exception{
        LinkedHashMap<String, RecordsInfo<T>> recordsInfoHashMap = new LinkedHashMap<>();

        // parse reads only the leading year-month and ignores any trailing text such as a time of
        // day. A string that does not begin with that pattern throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar cal = Calendar.getInstance();
        for(T t : data){
            cal.setTime(sdf.parse(t.getCreateTime()));
            // Calendar.MONTH counts from 0, hence the +1. Month index 4 therefore yields a key
            // ending in "5月", and months are not zero-padded.
            String key = cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
            // The LinkedHashMap keeps insertion order, which is the order the groups appear in the
            // list.
            if(!recordsInfoHashMap.containsKey(key)){
                RecordsInfo<T> recordsInfo = new RecordsInfo<>();
                recordsInfo.setTitle(key);
                recordsInfo.setInfos(new ArrayList<>());
                recordsInfo.setSources(new ArrayList<>());
                recordsInfoHashMap.put(key, recordsInfo);
            }
            // Each bill adds one Info and one source to the same group, so within a group the nth
            // info describes the nth source.
            RecordsInfo.Info info = new RecordsInfo.Info();
            initByType(info, t);

            recordsInfoHashMap.get(key).getSources().add(t);
            recordsInfoHashMap.get(key).getInfos().add(info);
        }
        // Copies the groups out in the map's insertion order.
        ArrayList<RecordsInfo<T>> recordsInfos = new ArrayList<>();
        Set<Map.Entry<String, RecordsInfo<T>>> recordsInfoHashMapEntrys = recordsInfoHashMap.entrySet();
        for(Map.Entry<String, RecordsInfo<T>> entry : recordsInfoHashMapEntrys){
            recordsInfos.add(entry.getValue());
        }
        return recordsInfos;
    }

    /**
     * Fills display lines only for MeetingBill; any other IBill type leaves the Info lines unset.
     */
    private <T> void initByType(RecordsInfo.Info info, T t){
        if(t instanceof MeetingBill){
            MeetingBill m = (MeetingBill)t;
            info.setLine1("结束时间：" + m.leaveTime);
            info.setLine2("发生事项：" + m.meetingAction + "(" + m.payMode +")");
            info.setLine3("发生群组：" + m.meetingName + "(" + m.durationTime + "分钟)");
            info.setLine5("");
            if(df == null)  df = new DecimalFormat("#0.00");
            // The "#0.00" pattern always gives two decimals and at least one integer digit. For
            // example, 0.5 formats as "0.50" and 3.456 as "3.46".
            info.setLine4("通讯费用：" + df.format(m.money));
            info.setLine6("打赏收支：" + df.format(m.income));
        }
    }



    /**
     * Shared two-decimal formatter for the money lines. It is assigned in onCreate after init, or
     * earlier by initByType if a record arrives first.
     */
    DecimalFormat df ;
}
