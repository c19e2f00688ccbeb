/*
 * Lets the user choose a friend for a group-manager change. A current manager, whose
 * getManagerYunbang equals 1, transfers the role to the chosen member. Anyone else sends an admin
 * request to a chosen existing manager. The friends list is reloaded on every onResume into the
 * list shared with the adapter. Confirm takes the first selected entry and picks the transfer or
 * request path from the same isManager check that set the title.
 */
package com.sybeto.yidingdong.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybeto.rclib.RCManager;
import com.sybeto.rclib.listener.OnSimpleCallback;
import com.sybeto.rclib.model.Friend;
import com.sybeto.yidingdong.R;
import com.sybeto.yidingdong.adapter.ChangeMangerAdapter;
import com.sybeto.yidingdong.model.ContactInfo;
import com.sybeto.yidingdong.view.TipsDialog;
import com.yl.filemodule.dialog.LoadingDialog2;
import com.yl.filemodule.utils.StatusBarUtil;

import java.util.ArrayList;

public class ChangeMangerActivity extends AppCompatActivity {

    /**
     * Holds the selection. It is built on infos, which getData refills in place.
     */
    ChangeMangerAdapter mangerAdapter;
    private ArrayList<ContactInfo> infos;
    private RecyclerView mRecyclerView;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, Color.parseColor("#EDEDED"));
        setContentView(R.layout.activity_change_manger);

        findViewById(R.id.nav).setOnClickListener(view -> {
            onBackPressed();
        });
        findViewById(R.id.confirm_btn).setOnClickListener(view -> {
            commit();
        });

        title = findViewById(R.id.title);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and the activity share one list instance, so getData only has to clear,
        // refill and notify.
        mangerAdapter = new ChangeMangerAdapter(this, infos = new ArrayList<>());
        mRecyclerView.setAdapter(mangerAdapter);

        setTittle();
    }

    private void commit() {
        // Only the first selected entry is used, even if the adapter returns more.
        if (mangerAdapter != null && mangerAdapter.getSelectInfos().size() > 0) {
            if (isManager()) {
                transferManager(mangerAdapter.getSelectInfos().get(0).getFriend());
            } else {
                applyForAdministrator(mangerAdapter.getSelectInfos().get(0).getFriend());
            }
        } else {
            Toast.makeText(this, "请选择成员", Toast.LENGTH_SHORT).show();
        }
    }

    private void applyForAdministrator(Friend friend) {
        LoadingDialog2 dialog = LoadingDialog2.show(this, "请求中...");

        // The friend's customer id must be a numeric string, because parseInt throws otherwise.
        RCManager.getInstance().changeYunBangAdmin(Integer.parseInt(friend.getYunbangCustomerId()), (success, code, msg, data) -> {
            dialog.dismiss();

            // Success and error code 202 each show a dialog whose confirm button leaves the
            // screen. Any other failure only dismisses the loading dialog and the user stays on
            // the screen.
            if (success) {
                new TipsDialog(this).setMessage(msg, R.drawable.special_suggestion_2, "", "知道了")
                        .setConfirmListener(v -> onBackPressed()).show();
            } else {
                if (code == 202) {
                    new TipsDialog(this).setMessage(msg, R.drawable.special_suggestion_1, "", "知道了")
                            .setConfirmListener(v -> onBackPressed()).show();
                }
            }

        });
    }

    private void transferManager(Friend friend) {
        LoadingDialog2 dialog = LoadingDialog2.show(this, "请求中...");

        // Sends the chosen member's user id, true, and the current user's own customer id, which
        // is parsed to int.
        RCManager.getInstance().responseChangeBindYunbang(friend.getUserId(), true, Integer.parseInt(RCManager.getInstance().getUser().getYunbangCustomerId()), (success, code, msg, data) -> {

            // On success the loading dialog stays open until the profile refresh after the user
            // confirms. That refresh updates the stored user, so later isManager calls reflect the
            // handed-over role.
            if (success) {
                new TipsDialog(this).setMessage(msg, R.drawable.special_suggestion_5, "", "知道了")
                        .setConfirmListener(v -> {
                            //刷新用户信息
                            RCManager.getInstance().refreshMyInfo((refreshed, refreshMsg, refreshData) -> {

                                dialog.dismiss();

                                // A failed refresh still leaves the screen, but first warns the
                                // user.
                                if (!refreshed) {
                                    Toast.makeText(ChangeMangerActivity.this, "刷新管理员信息失败，请重新登录。", Toast.LENGTH_SHORT).show();
                                }
                                onBackPressed();
                            });

                        }).show();

            } else {
                // On failure the loading dialog is dismissed, the screen closes and a toast tells
                // the user the other member may apply again.
                dialog.dismiss();
                onBackPressed();
                Toast.makeText(this, "同意操作失败，对方可重新申请。", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Set once in onCreate, so the title does not change if the role changes while the screen is
     * open.
     */
    private void setTittle() {
        title.setText(isManager() ? "选择移交对象" : "选择申请对象");
    }

    /**
     * Reads the current user from RCManager on each call, so it reflects any refresh. Other
     * screens can call it because it is static.
     */
    public static boolean isManager() {
        return RCManager.getInstance().getUser().getManagerYunbang() == 1;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up friend or role changes made on other screens.
        getData();
    }

    private void getData() {
        RCManager.getInstance().obtainFriends(-1, new OnSimpleCallback<ArrayList<Friend>>() {
            @Override
            public void onCallback(boolean success, String msg, ArrayList<Friend> data) {
                if (success) {
                    ArrayList<ContactInfo> _AllInfos = new ArrayList<>();
                    ArrayList<ContactInfo> _AdminInfos = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        // Keeps only friends with user type 0 who are not the current user. For
                        // example, with self, A (type 0, manager 1), B (type 0) and C (type 1), a
                        // manager sees A and B and a non-manager sees only A.
                        if (data.get(i).getUserType() == 0 && !RCManager.getInstance().getUser().getUid().equals(data.get(i).getUserId())) {
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setPhone(data.get(i).getAccount());
                            contactInfo.setContactName(data.get(i).getDisplayName());
                            contactInfo.setFriend(data.get(i));
                            _AllInfos.add(contactInfo);

                            if (!isManager()) {
                                if (data.get(i).getManagerYunbang() == 1) {
                                    _AdminInfos.add(contactInfo);
                                }
                            }
                        }
                    }
                    // The list is cleared before refilling, so repeated onResume calls do not
                    // duplicate entries. A failed request leaves the list as it was.
                    infos.clear();
                    if (isManager()) {
                        infos.addAll(_AllInfos);
                    } else {
                        infos.addAll(_AdminInfos);
                    }
                    mangerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
