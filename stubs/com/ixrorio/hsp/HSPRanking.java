// Stand-in for the game platform's ranking service: each member's best score per ranking, kept in memory.
package com.ixrorio.hsp;

import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class HSPRanking {

    /** All periods share the same scores here. */
    public enum HSPRankingPeriod {
        HSP_RANKINGPERIOD_DAILY,
        HSP_RANKINGPERIOD_WEEKLY,
        HSP_RANKINGPERIOD_MONTHLY,
        HSP_RANKINGPERIOD_TOTAL
    }

    public interface HSPReportRankingScoreCB {
        void onRankingScoreReport(HSPResult result);
    }

    public interface HSPLoadRankingCB {
        void onRankingLoad(HSPRanking ranking, HSPResult result);
    }

    public interface HSPQueryScoresByScopeCB {
        void onScoresReceive(HSPScore ownerScore, List<HSPScore> scoreList, HSPResult result);
    }

    /** Per "gameNo/rankingId": the best score of each member. */
    private static final Map<String, Map<Long, HSPScore>> rankings = new HashMap<>();

    private final String key;

    private HSPRanking(int gameNo, int rankingId) {
        key = gameNo + "/" + rankingId;
    }

    private static synchronized Map<Long, HSPScore> scores(String key) {
        return rankings.computeIfAbsent(key, k -> new HashMap<>());
    }

    /**
     * Keeps the logged-in member's score when it beats the member's best; cb may be null.
     */
    public static void reportRankingScore(double score, int rankingId, String extraData, HSPReportRankingScoreCB cb) {
        HSPResult failure = HSPCore.requireLogin("RANKING");
        if (failure == null) {
            long memberNo = HSPCore.getInstance().getMemberNo();
            Map<Long, HSPScore> scores = scores(HSPCore.getInstance().getGameNo() + "/" + rankingId);
            synchronized (scores) {
                HSPScore best = scores.get(memberNo);
                if (best == null || score > best.getScore()) {
                    scores.put(memberNo, new HSPScore(memberNo, score, extraData == null ? "" : extraData));
                }
            }
        }
        HSPResult result = failure != null ? failure : HSPResult.getSuccessResult("RANKING");
        if (cb != null) {
            UiThreadUtil.runOnUiThread(() -> cb.onRankingScoreReport(result));
        }
    }

    public static void loadRanking(int gameNo, int rankingId, HSPLoadRankingCB cb) {
        HSPResult failure = HSPCore.requireLogin("RANKING");
        HSPRanking ranking = failure == null ? new HSPRanking(gameNo, rankingId) : null;
        UiThreadUtil.runOnUiThread(() -> cb.onRankingLoad(ranking, failure != null ? failure : HSPResult.getSuccessResult("RANKING")));
    }

    /**
     * The owner's score (0 without one) and the given members' scores ranked high to low, ranks start..start+count-1.
     */
    public void queryScoresByScopeInMembers(List<Long> memberNos, HSPRankingPeriod period, int start, int count, HSPQueryScoresByScopeCB cb) {
        HSPResult failure = HSPCore.requireLogin("RANKING");
        long owner = failure == null ? HSPCore.getInstance().getMemberNo() : 0;
        List<HSPScore> ranked = new ArrayList<>();
        HSPScore ownerScore = new HSPScore(owner, 0, "");
        if (failure == null) {
            Map<Long, HSPScore> scores = scores(key);
            synchronized (scores) {
                ownerScore = scores.getOrDefault(owner, ownerScore);
                for (Long memberNo : new LinkedHashSet<>(memberNos)) {
                    if (scores.containsKey(memberNo)) {
                        ranked.add(scores.get(memberNo));
                    }
                }
            }
            ranked.sort((a, b) -> Double.compare(b.getScore(), a.getScore()));
            int from = Math.min(Math.max(start, 1) - 1, ranked.size());
            ranked = new ArrayList<>(ranked.subList(from, Math.min(from + Math.max(count, 0), ranked.size())));
        }
        HSPResult result = failure != null ? failure : HSPResult.getSuccessResult("RANKING");
        HSPScore answeredOwner = ownerScore;
        List<HSPScore> answered = ranked;
        UiThreadUtil.runOnUiThread(() -> cb.onScoresReceive(answeredOwner, answered, result));
    }
}
