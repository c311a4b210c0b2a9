/*
 * A segment of the puzzle wheel, kept as a node in a ring linked through next and prev, covering
 * an arc of degrees from startAngle to endAngle along with a colour, two levels and match ids.
 * updateStart moves the arc without changing its width. Each instance takes a number from a static
 * counter, and toString uses it.
 */
package com.caltevan.puzzlewheel.components;

public class Segment {
    private static int CURRENT_ID = 1;
    public Segment next;
    public Segment prev;
    /**
     * Field initialisers run before the constructor body increments the counter, so the first
     * segment gets id 1 and the next gets 2.
     */
    private int segmentId = CURRENT_ID;

    public int colour;
    public int startAngle;
    public int endAngle;
    public float level;
    public float startLevel;
    public int nextMatchId;
    public int prevMatchId;

    public Segment(int startAngle, int endAngle, float levelIn, float levelFr, int colour, int prevMatchId, int nextMatchId) {
        CURRENT_ID++;
        this.colour = colour;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.level = levelIn;
        startLevel = levelFr;
        this.nextMatchId = nextMatchId;
        this.prevMatchId = prevMatchId;
    }

    public void updateStart(int newStartAngle) {
        int currentCoverage;
        // A wrapped arc such as start 350 and end 10 gives 10 - (350 - 360) = 20 degrees.
        if (endAngle < startAngle) {
            currentCoverage = endAngle - (startAngle - 360);
        }
        else {
            currentCoverage = endAngle - startAngle;
        }
        startAngle = newStartAngle;
        endAngle = startAngle + currentCoverage;

        // Each bound is corrected by at most one turn, so the new start must lie within -360 to
        // 719 to land in 0 to 359.
        if (endAngle > 359) endAngle -= 360;
        if (startAngle > 359) startAngle -= 360;
        if (endAngle < 0) endAngle += 360;
        if (startAngle < 0) startAngle += 360;
    }

    public String toString() {
        return "Segment ID " + segmentId;
    }

    /**
     * The copy gets a fresh id, and its next and prev are left null until the caller links it.
     */
    public Segment cloneWithoutConnections() {
        return new Segment(startAngle, endAngle, level, startLevel, colour, prevMatchId, nextMatchId);
    }
}
