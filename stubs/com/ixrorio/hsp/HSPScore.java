// Stand-in for the game platform's ranking score: a member's score with its extra data.
package com.ixrorio.hsp;

public class HSPScore {
    private final long memberNo;
    private final double score;
    private final String extraData;

    HSPScore(long memberNo, double score, String extraData) {
        this.memberNo = memberNo;
        this.score = score;
        this.extraData = extraData;
    }

    public long getMemberNo() {
        return memberNo;
    }

    public double getScore() {
        return score;
    }

    public String getExtraData() {
        return extraData;
    }
}
