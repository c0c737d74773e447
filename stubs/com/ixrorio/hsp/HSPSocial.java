// Stand-in for the game platform's social service: follow and block, kept in memory per member.
package com.ixrorio.hsp;

import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPSocial {

    public interface HSPAddFollowingListener {
        void onFollowingAdd(List<Long> followingList);
    }

    public interface HSPRemoveFollowingListener {
        void onFollowingRemove(List<Long> followingList);
    }

    public interface HSPAddBlockingListener {
        void onBlockingAdd(List<Long> blockingList);
    }

    public interface HSPRemoveBlockingListener {
        void onBlockingRemove(List<Long> blockingList);
    }

    public interface HSPFollowMembersCB {
        void onMembersFollow(List<Long> memberNoList, HSPResult result);
    }

    public interface HSPBlockMembersCB {
        void onMembersBlock(List<Long> memberNoList, HSPResult result);
    }

    private static final List<HSPAddFollowingListener> followingAddListeners = new CopyOnWriteArrayList<>();
    private static final List<HSPRemoveFollowingListener> followingRemoveListeners = new CopyOnWriteArrayList<>();
    private static final List<HSPAddBlockingListener> blockingAddListeners = new CopyOnWriteArrayList<>();
    private static final List<HSPRemoveBlockingListener> blockingRemoveListeners = new CopyOnWriteArrayList<>();

    /** Per member: the members followed, and the members blocked. */
    private static final Map<Long, Set<Long>> following = new HashMap<>();
    private static final Map<Long, Set<Long>> blocking = new HashMap<>();

    public static void addFollowingAddListener(HSPAddFollowingListener listener) {
        followingAddListeners.add(listener);
    }

    public static void addFollowingRemoveListener(HSPRemoveFollowingListener listener) {
        followingRemoveListeners.add(listener);
    }

    public static void addBlockingAddListener(HSPAddBlockingListener listener) {
        blockingAddListeners.add(listener);
    }

    public static void addBlockingRemoveListener(HSPRemoveBlockingListener listener) {
        blockingRemoveListeners.add(listener);
    }

    public static void followMembers(List<Long> memberNos, HSPFollowMembersCB cb) {
        record(following, memberNos, cb);
    }

    public static void blockMembers(List<Long> memberNos, HSPBlockMembersCB cb) {
        record(blocking, memberNos, cb);
    }

    /**
     * Records the members for the logged-in member, tells the add-listeners the new ones, then answers cb.
     */
    private static void record(Map<Long, Set<Long>> store, List<Long> memberNos, Object cb) {
        HSPResult failure = HSPCore.requireLogin("SOCIAL");
        List<Long> added = new ArrayList<>();
        if (failure == null) {
            synchronized (store) {
                Set<Long> members = store.computeIfAbsent(HSPCore.getInstance().getMemberNo(), k -> new HashSet<>());
                for (Long memberNo : memberNos) {
                    if (members.add(memberNo)) {
                        added.add(memberNo);
                    }
                }
            }
        }
        HSPResult result = failure != null ? failure : HSPResult.getSuccessResult("SOCIAL");
        List<Long> done = failure != null ? new ArrayList<Long>() : memberNos;
        UiThreadUtil.runOnUiThread(() -> {
            if (!added.isEmpty()) {
                if (store == following) {
                    followingAddListeners.forEach(listener -> listener.onFollowingAdd(added));
                } else {
                    blockingAddListeners.forEach(listener -> listener.onBlockingAdd(added));
                }
            }
            if (cb instanceof HSPFollowMembersCB) {
                ((HSPFollowMembersCB) cb).onMembersFollow(done, result);
            } else if (cb != null) {
                ((HSPBlockMembersCB) cb).onMembersBlock(done, result);
            }
        });
    }
}
