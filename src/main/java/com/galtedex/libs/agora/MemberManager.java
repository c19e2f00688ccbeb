/*
 * Tracks the members of a call and splits the online ones into pages for display. Members are kept
 * both in an insertion-ordered list and in a SparseArray keyed by uid. The local member and the
 * member currently on the main screen are tracked apart from the pages. Paging remembers the order
 * from the previous page computation, so members keep their place between refreshes. Locked
 * members are pinned at the start of whichever page is shown. Each paging call returns a
 * MemberResult, whose code tells whether the page changed or could not move.
 */
package com.galtedex.libs.agora;

import android.util.Log;
import android.util.SparseArray;

import com.sybeto.rclib.voip.model.MeetingMember;
import com.galtedex.libs.agora.model.AgoraMemeber;
import com.galtedex.libs.agora.model.LocalAgoraMember;
import com.galtedex.libs.agora.model.RemoteAgoraMember;

import java.util.ArrayList;
import java.util.Iterator;

class MemberManager {

    private final String TAG = "MemberManager";

    private final int PAGE_COUNT_MAX = 5;
    /**
     * Number of members per page; starts at 5 and can be changed only through setPageCount.
     */
    private int pageCount = PAGE_COUNT_MAX;
    protected final ArrayList<AgoraMemeber> agMemList = new ArrayList<>();
    protected final SparseArray<AgoraMemeber> agMemHashMap = new SparseArray<>();
    /**
     * Position in the ordered list where the shown page begins; rewritten by every successful page
     * computation.
     */
    private int currentIndex = 0;

    private final int ACTION_NONE = 0;
    private final int ACTION_PREVIEW = 1;
    private final int ACTION_NEXT = 2;

    /**
     * Order used by the last successful page computation, without the main member; empty until the
     * first one.
     */
    private final ArrayList<AgoraMemeber> lastTimeMembers = new ArrayList<>();

    private final LocalAgoraMember localMember;
    private AgoraMemeber mainMember;

    /**
     * The local member is registered first, so it sits at index 0 of agMemList and starts out
     * online and on the main screen.
     */
    MemberManager(int uid) {
        localMember = (LocalAgoraMember) appendMember(uid, null, true);
        localMember.setOnline(true);
        mainMember = localMember;
    }

    /**
     * Synchronized so two concurrent calls for one uid cannot both create a member. A repeated uid
     * returns the existing member, and the local flag is ignored after the first insertion. A
     * non-null meetingMember always replaces the stored one.
     */
    synchronized AgoraMemeber appendMember(int uid, MeetingMember meetingMember, boolean local) {
        AgoraMemeber agoraMemeber = agMemHashMap.get(uid);
        if (agoraMemeber == null) {
            agoraMemeber = local ? new LocalAgoraMember(uid) : new RemoteAgoraMember(uid);
            agMemList.add(agoraMemeber);
            agMemHashMap.append(uid, agoraMemeber);
        }
        if (meetingMember != null) {
            agoraMemeber.setMeetingMember(meetingMember);
        }
        return agoraMemeber;
    }

    /**
     * Removes the uid only from the map. The member stays in agMemList, so paging keeps seeing it
     * for as long as its online flag is set.
     */
    AgoraMemeber removeMember(int uid) {
        AgoraMemeber memeber = agMemHashMap.get(uid);
        if (memeber != null) {
            agMemHashMap.remove(uid);
        }
        return memeber;
    }

    AgoraMemeber getMember(int uid) {
        return agMemHashMap.get(uid);
    }

    void clear() {
        agMemHashMap.clear();
        agMemList.clear();
    }

    void setPageCount(int count) {
        // A zero or negative count falls back to 5.
        pageCount = count <= 0 ? PAGE_COUNT_MAX : count;
    }


    LocalAgoraMember getLocalMember() {
        return localMember;
    }

    AgoraMemeber getMainMember() {
        return mainMember;
    }

    void setMainMember(AgoraMemeber member) {
        mainMember = member;
    }

    /**
     * 将buddy放到主屏
     *
     * @return 返回 原主屏成员
     */
    AgoraMemeber postAsMainMember(AgoraMemeber buddy) {
        // The new main member is switched to the high video stream. Both the new and the old main
        // member lose their views, so the caller must bind them again.
        if (buddy instanceof RemoteAgoraMember) {
            ((RemoteAgoraMember) buddy).useHighVideoStream(true);
        }
        buddy.unbindView();
        AgoraMemeber old = mainMember;
        old.unbindView();
        setMainMember(buddy);
        return old;
    }

    /**
     * Online members in the order they were first added.
     */
    private ArrayList<AgoraMemeber> getNewerMembers() {
        ArrayList<AgoraMemeber> ret = new ArrayList<>();
        for (AgoraMemeber member : agMemList) {
            if (member.isOnline()) {
                ret.add(member);
            } else {
                Log.w(TAG, "offline" + " getPageMembers " + member.getName() + "\t" + member.getUid());
            }
        }
        return ret;
    }

    private String testName(ArrayList<AgoraMemeber> members) {
        StringBuilder builder = new StringBuilder();
        for (AgoraMemeber agoraMemeber : members) {
            builder.append(agoraMemeber.getName());
            builder.append("->");
        }
        return builder.toString();
    }

    private MemberResult getPageMembers(int action) {

        ArrayList<AgoraMemeber> newerMembers = getNewerMembers();
        // Keeps the previous order: members gone offline are dropped, and newcomers are appended
        // at the end.
        if (lastTimeMembers.size() != 0) {
            //先删除离线用户
            Iterator<AgoraMemeber> iterator = lastTimeMembers.iterator();
            while (iterator.hasNext()) {
                AgoraMemeber member = iterator.next();
                if (!newerMembers.contains(member)) {
                    iterator.remove();
                }
            }
            //再添加新加入用户
            for (AgoraMemeber member : newerMembers) {
                if (!lastTimeMembers.contains(member)) {
                    lastTimeMembers.add(member);
                }
            }
            //重新设置顺序
            newerMembers.clear();
            newerMembers.addAll(lastTimeMembers);
        }
        AgoraMemeber mainMember = this.mainMember;
        if (mainMember != null) {
            //剔除主屏数据
            newerMembers.remove(mainMember);
        }
        int pageCount = this.pageCount;

        //最新页所有己方成员
        ArrayList<AgoraMemeber> myTeamMemebers = new ArrayList<>();
        // Collects the locked members in order, stopping once they fill a page.
        for (AgoraMemeber member : newerMembers) {
            if (member.isLocked()) {
                myTeamMemebers.add(member);
            }
            if (myTeamMemebers.size() == pageCount) {
                break;
            }
        }

        // When locked members fill a whole page, paging cannot change what is shown, so it reports
        // no change. A plain refresh still rebuilds the page.
        if (pageCount <= myTeamMemebers.size() && action != ACTION_NONE) {
            Log.w(TAG, "当前满锁" + " currentIndex：" + currentIndex);
            return new MemberResult(MemberResult.CODE_NO_CHANGE, null);
        }

        // Slots left on a page for unlocked members.
        int otherMemsNum = pageCount - myTeamMemebers.size();

        if (action == ACTION_PREVIEW) {
            if (currentIndex == 0) {
                return new MemberResult(MemberResult.CODE_CAN_NOT_PREVIEW, null);
            }
            //向前翻页
            currentIndex = Math.max(currentIndex - otherMemsNum, 0);
            Log.d(TAG, "准备执行向上翻到" + " currentIndex：" + currentIndex);
        } else if (action == ACTION_NEXT) {
            // E.g. 9 members and page size 5: index 0 moves to 5, then 5 + 5 >= 9 reports the last
            // page.
            if (currentIndex + pageCount >= newerMembers.size()) {
                return new MemberResult(MemberResult.CODE_CAN_NOT_NEXT, null);
            }
            //向后翻页
            currentIndex += pageCount;
            Log.d(TAG, "准备执行向下翻到" + " currentIndex：" + currentIndex);
        } else {
            Log.d(TAG, "普通刷新" + " currentIndex：" + currentIndex);
            if(newerMembers.size()==0){
                currentIndex = 0;
            } else if (currentIndex >= newerMembers.size()) {
                // E.g. 3 members and page size 5 gives -2. A negative index matches no i below, so
                // the page starts at position 0.
                currentIndex = newerMembers.size() - pageCount;
            }
        }

        ArrayList<AgoraMemeber> ret = new ArrayList<>();
        int myTeamStart = 0;
        // Builds the list of unlocked members and records where position currentIndex falls in it.
        // The locked members are inserted at that spot.
        for (int i = 0; i < newerMembers.size(); i++) {
            if (i == currentIndex) {
                myTeamStart = ret.size();
            }

            AgoraMemeber newer = newerMembers.get(i);

            if (!newer.isLocked()) {
                ret.add(newerMembers.get(i));
            }
        }

        ret.addAll(myTeamStart, myTeamMemebers);
        // From here on, currentIndex counts positions in ret, which already includes the inserted
        // locked members.
        currentIndex = myTeamStart;

        newerMembers.clear();
        // Takes at most one page, e.g. 7 entries from index 5 with page size 5 gives 2 members.
        // newerMembers is reused as the returned list.
        newerMembers.addAll(ret.subList(currentIndex, currentIndex + Math.min(pageCount, ret.size() - currentIndex)));

        //更新排序顺序
        lastTimeMembers.clear();
        // Saving the order with the locked members placed at the current page keeps them in that
        // position on the next refresh.
        lastTimeMembers.addAll(ret);

        return new MemberResult(MemberResult.CODE_NORMAL, newerMembers);
    }

    MemberResult getCurrentPageMembers() {
        return getPageMembers(ACTION_NONE);
    }

    MemberResult getPreviewPageMembers() {
        return getPageMembers(ACTION_PREVIEW);
    }

    MemberResult getNextPageMembers() {
        return getPageMembers(ACTION_NEXT);
    }
}
