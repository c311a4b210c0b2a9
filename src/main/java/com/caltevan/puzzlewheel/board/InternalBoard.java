package com.caltevan.puzzlewheel.board;

import android.util.Log;

import com.caltevan.puzzlewheel.Configurations;
import com.caltevan.puzzlewheel.Constants;
import com.caltevan.puzzlewheel.MainApplication;
import com.caltevan.puzzlewheel.components.Segment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Game state for one puzzle: the working segments the player moves, and the solution segments for
 * the same puzzle. Board levels are counted from 1 outwards; level 0 is the centre circle.
 */
public class InternalBoard {

    private ArrayList<Segment> allSegments = new ArrayList<>();
    private ArrayList<Segment> allSolutionSegments = new ArrayList<>();
    private int numLevels;
    private boolean lockEdges = false;
    private int puzzleNumber;
    private static final String CURRENT_STATE = "current_state";
    private static final String CURRENT_LEVEL_NUMBER = "current_level_number";
    private static final String CURRENT_PUZZLE_NUMBER = "current_puzzle_number";
    private static final String CURRENT_LOCK_EDGES = "current_lock_edges";

    // Segment movement rules
    public enum Direction {BOTH, NEXT, PREVIOUS, };   // Allow movement in both / next only / previous only


    private BoardUI boardUI;
    /**
     * Seeded from the clock, so each run picks a different puzzle in initialise().
     */
    private Random rand = new Random(new Date().getTime());

    public InternalBoard(BoardUI board)
    {
        boardUI = board;
    }

    /**
     * Only the lists are rebuilt. numLevels and puzzleNumber are kept, so the same puzzle restarts
     * from its starting layout.
     */
    public void resetBoard()
    {
        // Clear old lists
        allSegments.clear();
        allSolutionSegments.clear();

        // Setup new ones
        setupLists();
    }

    public void setLockEdges(boolean val)   {
        lockEdges = val;
    }

    public void initialise(int num)
    {
        numLevels = num;

        // Randomly select one option from solution and starting array
        puzzleNumber = rand.nextInt(30);

        setupLists();
    }

    private void setupLists()
    {
        Gson gson = new Gson();

        // Row numLevels - 3 means the smallest board has 3 levels. initialise() picks a column
        // from 0 to 29, so every row needs at least 30 puzzles.
        String solutionJson = Configurations.solution[numLevels - 3][puzzleNumber];
        String startingJson = Configurations.starting[numLevels - 3][puzzleNumber];

        // Set final and working lists
        allSegments = gson.fromJson(startingJson, new TypeToken<ArrayList<Segment>>(){}.getType());
        allSolutionSegments = gson.fromJson(solutionJson, new TypeToken<ArrayList<Segment>>(){}.getType());

        doInitialConnections();
    }

    // Save current 'allSegments' list to shared prefs
    public void saveCurrentPuzzleState()
    {
        // Remove references to next / prev before serialising
        Gson gson = new Gson();
        // Segments link to each other through next/prev in both directions. Gson would follow
        // those cycles without end, so only clones without links are written.
        ArrayList<Segment> aList = new ArrayList<>();
        for (Segment s : allSegments)   {
            aList.add(s.cloneWithoutConnections());
        }
        String stateString = gson.toJson(aList);
        MainApplication.getPreferences().put(CURRENT_STATE, stateString);
        MainApplication.getPreferences().put(CURRENT_LEVEL_NUMBER, numLevels);
        MainApplication.getPreferences().put(CURRENT_PUZZLE_NUMBER, puzzleNumber);
        MainApplication.getPreferences().put(CURRENT_LOCK_EDGES, lockEdges);
    }

    // Over-write current 'allSegments' list and the solution list from shared prefs
    public void loadCurrentPuzzleState()
    {
        String stateString = MainApplication.getPreferences().getString(CURRENT_STATE, null);
        if (stateString != null)  {
            // Get level and puzzle number so we know the 'solution'
            numLevels = MainApplication.getPreferences().getInt(CURRENT_LEVEL_NUMBER, 3);
            puzzleNumber = MainApplication.getPreferences().getInt(CURRENT_PUZZLE_NUMBER, 0);
            lockEdges = MainApplication.getPreferences().getBoolean(CURRENT_LOCK_EDGES, false);
            Log.v("TAG", "loadCurrentPuzzleState:  numLevels = " + numLevels + "  puzzleNumber = " + puzzleNumber + "  lockEdges = " + lockEdges);
            Gson gson = new Gson();

            String solutionJson = Configurations.solution[numLevels - 3][puzzleNumber];

            // Set final and working lists
            allSegments = gson.fromJson(stateString, new TypeToken<ArrayList<Segment>>() {
            }.getType());
            allSolutionSegments = gson.fromJson(solutionJson, new TypeToken<ArrayList<Segment>>() {
            }.getType());
        }
    }

    public String printBoard()
    {
        // Remove references to next / prev before serialising
        Gson gson = new Gson();
        ArrayList<Segment> aList = new ArrayList<>();
        for (Segment s : allSegments)   {
            aList.add(s.cloneWithoutConnections());
        }
        String possBoardString = gson.toJson(aList);
        Log.v("TAG", possBoardString);
        return possBoardString;
    }

    public void printDebugBoard()
    {
        for (Segment s : allSegments) {
            Log.v("TAG", s + "  prevMatchId = " + s.prevMatchId + "  nextMatchId = " + s.nextMatchId + "  prev = " + s.prev + "  next = " + s.next);
        }
    }

    public int getNumLevels()    {
        return numLevels;
    }

    void addSegment(int startAngle, int endAngle, int level, int colour, int prevMatchId, int nextMatchId)   {
        allSegments.add(new Segment(startAngle, endAngle, level, level, colour, prevMatchId, nextMatchId));
    }

    public List<Segment> getSegments() {
        return allSegments;
    }

    public List<Segment> getSolutionSegments() {
        return allSolutionSegments;
    }

    // Get the segment which contains the level and angle supplied
    public Segment getSegment(int level, int angle)    {
        if (level == 0 || level > getNumLevels())   {
            // We are in the centre circle or outside the board so there is nothing to find
            return null;
        }
        for (Segment seg : allSegments) {
            if (seg.level == level) {
                // A segment with end <= start wraps through 0/360. For example, start 350 and end
                // 10 covers 350..359 and 0..10. Both edges count as inside, so on a shared edge
                // the earlier segment in the list wins.
                if (seg.endAngle > seg.startAngle)  {
                    if (seg.startAngle <= angle && seg.endAngle >= angle)   return seg;
                } else {
                    if (angle >= seg.startAngle || angle <= seg.endAngle)   return seg;
                }
            }
        }
        return null;
    }

    // A new start position has been selected by the touch event. Check that this is valid
    // (i.e. does not clash with previous edge) and if it is, then move the segment
    public void updateSegmentStartAngle(Segment seg, int newStartAngle, Direction allowed)    {

        // Nothing to do if the start angle has not changed
        if (seg.startAngle == newStartAngle)    return;

        // Keep the old start and end angles so we can test for collisions
        int oldStartAngle = seg.startAngle;
        int oldEndAngle = seg.endAngle;

        // Adjust the start angle of this segment
        seg.updateStart(newStartAngle);

        boolean moveCW = true;

        // Set the direction we are moving the segment
        if (normaliseAngle(newStartAngle - oldStartAngle) > 0)
            moveCW = true;
        else
            moveCW = false;

        // Find the segments on this level and their start and end angles
        for (Segment i : allSegments)   {
            boolean collision = false;
            int result = 0;
            if (i == seg || i.level != seg.level) continue;
            // i is another segment on the same level as seg
            if (moveCW) {
                // Test for collision moving clockwise (end of seg to start of i)
                result = normaliseAngle(i.startAngle - oldEndAngle);
                int collision2 = normaliseAngle(i.startAngle - seg.endAngle);
                // An edge has crossed when the signed gap to i's start flips sign between the old
                // and new position. Example: oldEnd 95, i.start 100 gives 5; new end 105 gives -5.
                // The 20-degree limit stops a flip near +/-180, on the far side of the ring, from
                // counting as a crossing. A gap of 0 against a nonzero gap also counts as a flip.
                if (Math.abs(result) < 20 && Math.abs(collision2) < 20 && Math.signum(result) != Math.signum(collision2)) {
                    // The sign changed, so the end of seg has crossed the start of i
                    collision = true;
                    // Setting angle here so that the segment does not move past start angle of i
                    seg.updateStart(i.startAngle - (seg.endAngle - seg.startAngle));
                }
            }
            else {
                // Test for collision moving counter-clockwise (start of seg to end of i)
                result = normaliseAngle(i.endAngle - oldStartAngle);
                int collision2 = normaliseAngle(i.endAngle - seg.startAngle);
                if (Math.abs(result) < 20 && Math.abs(collision2) < 20 && Math.signum(result) != Math.signum(collision2)) {
                    // The sign changed, so the start of seg has crossed the end of i
                    // Setting angle here so that the segment does not move past end of i
                    seg.updateStart(i.endAngle);
                    collision = true;
                }
            }

            // If there is a collision 'fix' the end point of seg to next to i
            if (collision) {
                // Only interlink segments if so desired and if those segments match (colour and edges)
                if (moveCW)    {
                    // If the edges were already touching before the move, seg has still been
                    // snapped above, but links are left alone, no sound plays and the method
                    // returns without invalidating.
                    if (oldEndAngle != i.startAngle) {
                        // The segments were not already touching
                        if (lockEdges && seg.nextMatchId == i.prevMatchId && seg.colour == i.colour) {
                            // The segments match, so merge them
                            handlePermaLink(seg, i);
                            MainApplication.playSound(MainApplication.Sound.LOCK);
                        } else {
                            // Link the segments together
                            i.prev = seg;
                            seg.next = i;
                            MainApplication.playSound(MainApplication.Sound.TAP);
                        }
                        // Moving clockwise breaks any link to the previous segment
                        handleDisconnection(seg, moveCW);
                        // Request that the view is updated
                        boardUI.invalidate();
                    }
                } else {
                    if (oldStartAngle != i.endAngle) {
                        // The segments were not already touching
                        if (lockEdges && seg.prevMatchId == i.nextMatchId && seg.colour == i.colour) {
                            // The segments match, so merge them
                            handlePermaLink(i, seg);
                            MainApplication.playSound(MainApplication.Sound.LOCK);
                        } else {
                            // Link the segments together
                            i.next = seg;
                            seg.prev = i;
                            MainApplication.playSound(MainApplication.Sound.TAP);
                        }
                        // Moving counter-clockwise breaks any link to the next segment
                        handleDisconnection(seg, moveCW);
                        // Request that the view is updated
                        boardUI.invalidate();
                    }
                }
                // Must leave here. handlePermaLink may have removed and added entries in
                // allSegments while this for-each is running, so another step of the iterator
                // would throw ConcurrentModificationException.
                return;
            }
        }

        // Request that the view is updated
        boardUI.invalidate();

    }

    // Merge two permalinked segment together
    private Segment handlePermaLink(Segment first, Segment second)
    {
        // The merged segment spans first.start to second.end and keeps the outer match ids. It
        // takes level and startLevel from first. It starts with no next/prev links, and any link
        // still pointing at first or second is not moved to it.
        allSegments.remove(first);
        allSegments.remove(second);
        // Create a new segment merging first and second together
        Segment temp = new Segment(first.startAngle, second.endAngle, first.level, first.startLevel, first.colour, first.prevMatchId, second.nextMatchId);
        allSegments.add(temp);
        return temp;
    }

    // If the segment has been moved away from a neighbour then
    // we need to unhook the segment it was previously linked to
    private void handleDisconnection(Segment movedSeg, boolean moveCW)
    {
        // Clockwise moves pull the start edge away from its previous neighbour, and
        // counter-clockwise moves pull the end edge away from its next one. The link is cleared on
        // both sides, so neither segment keeps pointing at the other.
        if (moveCW) {
            if (movedSeg.prev != null) {
                // Only reset if segment was linked to in the past
                movedSeg.prev.next = null;
                movedSeg.prev = null;
            }
        } else {
            if (movedSeg.next != null) {
                // Only reset if segment was linked to in the past
                movedSeg.next.prev = null;
                movedSeg.next = null;
            }
        }
    }

    // Check if moving a segment onto a level (may be current or new) would cause it to overlap
    public boolean overlapSegment(Segment bar, int newLevel)    {
        // Returns true if bar would share any arc with another segment on newLevel. Touching at
        // one edge is allowed. For a segment that wraps (start > end), the code tests the gap
        // between its end and start instead: a point strictly outside (tEnd, tStart) lies inside
        // t. Example: t from 350 to 10 contains 355, because 355 is not between 10 and 350.
        Iterator<Segment> j = allSegments.iterator();
        while (j.hasNext())   {
            Segment t = j.next();
            if (t == bar)   continue;   // We are trying to move this segment
            if (t.level == newLevel)   {
                // Found segments on our target level
                // Test for over-lap
                int barStart = bar.startAngle;
                int barEnd = bar.endAngle;
                int tStart = t.startAngle;
                int tEnd = t.endAngle;
                // A zero-length segment, with start equal to end, always counts as overlapping.
                if (barStart == barEnd || tStart == tEnd)   {
                    return true;
                } else if (barStart < barEnd && tStart < tEnd)  {
                    // Neither segment goes through 0 / 360
                    if (between(barStart, tStart, tEnd, true) && between(barEnd, tStart, tEnd, true) && barStart != tEnd)   {
                        // Allows one segment to move flush against the edge of another
                        return true;
                    } else {
                        if (between(barStart, tStart, tEnd, false) || between(barEnd, tStart, tEnd, false))  return true;
                        if (between(tStart, barStart, barEnd, true) && between(tEnd, barStart, barEnd, true) && barStart != tEnd) {
                            // Allows one segment to move flush against the edge of another
                            return true;
                        } else if (between(tStart, barStart, barEnd, false) || between(tEnd, barStart, barEnd, false))
                            return true;
                    }
                } else if (barStart < barEnd && tStart > tEnd)  {
                    // Tricky case where the segment to move is standard (so end angle is larger than start angle)
                    // but the other segment goes through 0 / 360 i.e. start angle is larger than end angle.
                    if (!between(barStart, tEnd, tStart, false) && !between(barEnd, tEnd, tStart, false) && barStart != tEnd) {
                        // Allows one segment to move flush against the edge of another
                        return true;
                    } else {
                        if (!between(barStart, tEnd, tStart, true) || !between(barEnd, tEnd, tStart, true))  return true;
                        if (between(tStart, barStart, barEnd, true) && between(tEnd, barStart, barEnd, true) && barStart != tEnd) {
                            // Allows one segment to move flush against the edge of another
                            return true;
                        } else if (between(tStart, barStart, barEnd, false) || between(tEnd, barStart, barEnd, false))
                            return true;
                    }
                } else if (barStart > barEnd && tStart < tEnd) {
                    // Tricky case where the segment to move goes through 0 / 360 (so start angle is larger than end angle)
                    // but the other segment is standard i.e. end angle is larger than start angle.
                    if (between(barStart, tStart, tEnd, true) && between(barEnd, tStart, tEnd, true) && barStart != tEnd) {
                        // Allows one segment to move flush against the edge of another
                        return true;
                    } else {
                        if (between(barStart, tStart, tEnd, false) || between(barEnd, tStart, tEnd, false))  return true;
                        if (!between(tStart, barEnd, barStart, false) && !between(tEnd, barEnd, barStart, false) && barStart != tEnd) {
                            // Allows one segment to move flush against the edge of another
                            return true;
                        } else if (!between(tStart, barEnd, barStart, true) || !between(tEnd, barEnd, barStart, true))
                            return true;
                    }
                } else if (barStart > barEnd && tStart > tEnd)   {
                    if (!between(barStart, tEnd, tStart, false) && !between(barEnd, tEnd, tStart, false) && barStart != tEnd) {
                        // Allows one segment to move flush against the edge of another
                        return true;
                    } else {
                        if (!between(barStart, tEnd, tStart, true) || !between(barEnd, tEnd, tStart, true))  return true;
                        if (!between(tStart, barEnd, barStart, false) && !between(tEnd, barEnd, barStart, false) && barStart != tEnd) {
                            // Allows one segment to move flush against the edge of another
                            return true;
                        } else if (!between(tStart, barEnd, barStart, true) || !between(tEnd, barEnd, barStart, true))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * There is no lower bound here. Callers keep newLevel above 0; randomMoves checks nextLevel >
     * 0.
     */
    public void changeLevel(Segment seg, int newLevel)    {

        // Don't allow to go higher than total board level
        if (newLevel > numLevels )   return;

        // Only allow moving by at most one level
        if (Math.abs(seg.level - newLevel) > 1.0f)  return;

        // We're clear, so re-position segment
        seg.level = newLevel;

        // Unhook this segment from previous links (they will potentially no longer match)
        if (seg.next != null)   {
            seg.next.prev = null;
            seg.next = null;
        }
        if (seg.prev != null)   {
            seg.prev.next = null;
            seg.prev = null;
        }
        // Find segments which are now 'next' to this one
        boolean segNextHasBeenJoined = false;
        boolean segPrevHasBeenJoined = false;
        Segment workingSeg = seg;
        // After each merge the list has changed, so the pass restarts from the beginning with the
        // merged segment as workingSeg. The flags stop a side that has already merged from merging
        // again.
        searchLoop:
        while (!(segNextHasBeenJoined && segPrevHasBeenJoined))   {
            for (Segment temp : allSegments) {
                if (temp == workingSeg) continue;   // We are trying to move this segment
                if (temp.level == newLevel) {
                    // Found segments on our current level
                    if (workingSeg.endAngle == temp.startAngle && !segNextHasBeenJoined) {
                        // Only interlink segments if permalinks allowed for those segments colour
                        if (lockEdges && workingSeg.nextMatchId == temp.prevMatchId && workingSeg.colour == temp.colour) {
                            // The segments match, so merge them
                            workingSeg = handlePermaLink(workingSeg, temp);
                            // Relinks the whole board so the new merged segment gets next/prev
                            // links to its neighbours.
                            doInitialConnections();
                            segNextHasBeenJoined = true;
                            MainApplication.playSound(MainApplication.Sound.LOCK);
                            // The list has changed, so start the search again
                            continue searchLoop;
                        } else {
                            // Link the segments together
                            workingSeg.next = temp;
                            temp.prev = workingSeg;
                        }
                    } else if (workingSeg.startAngle == temp.endAngle && !segPrevHasBeenJoined) {
                        // Only interlink segments if permalinks allowed for those segments colour
                        if (lockEdges && workingSeg.prevMatchId == temp.nextMatchId && workingSeg.colour == temp.colour) {
                            // The segments match, so merge them
                            workingSeg = handlePermaLink(temp, workingSeg);
                            doInitialConnections();
                            segPrevHasBeenJoined = true;
                            MainApplication.playSound(MainApplication.Sound.LOCK);
                            // The list has changed, so start the search again
                            continue searchLoop;
                        } else {
                            // Link the segments together
                            workingSeg.prev = temp;
                            temp.next = workingSeg;
                        }
                    }
                }
            }
            // A full pass with no merge ends the search. Links made during that pass stay in
            // place.
            segNextHasBeenJoined = true;
            segPrevHasBeenJoined = true;
        }
        // Need to do this as two segments may have been merged
        doInitialConnections();
        // Request that the view is updated
        boardUI.invalidate();

    }

    public boolean checkForCompletion() {
        // Any segment off its startLevel fails at once. Otherwise every segment on each level from
        // 0 to numLevels must close a ring of matching links. With no segments, this returns true.
        boolean fail = false;
        boolean win = true;
        Iterator<Segment> j;
        outerLoop:
        for (int l = 0; l<=numLevels; l++) {
            j = allSegments.iterator();
            // See if every segment is on the level where it started
            while (j.hasNext()) {
                Segment current = j.next();
                if (current.level == current.startLevel) {
                    // Clear to check for links
                } else {
                    fail = true;
                    break outerLoop;
                }
                if (current.level == l) {
                    // Segment is on test level test for links
                    if (checkLinks(current)) {
                        continue;
                    } else {
                        Log.v("TAG", ">>>>>>>>>. FAiLED for level: " + l);
                        win = false;
                    }
                }
            }
        }
        if (fail)
            return false;
        else
            return win;
    }

    private boolean checkLinks(Segment initial) {
        // A segment whose edges match each other is complete on its own
        if (initial.prevMatchId == initial.nextMatchId) {
            return true;
        }
        // Follows next pointers and requires the same colour and matching ids at each join. The
        // check passes only when the walk returns to initial. A null next means the ring is open,
        // which fails.
        Segment test = initial.next;
        Segment current = initial;
        Log.v("TAG", "Looking at " + current);
        if (test == null)   {
            Log.v("TAG", ">>>>> " + initial + " next was null");
        } else {
            Log.v("TAG", "Next = " + test);
        }
        while (test != null)   {
            if (test.colour != current.colour) {
                Log.v("TAG", "Not same colour: " + current + "  " + test);
                return false;    // Not same colour so fail
            }
            if (current.nextMatchId != test.prevMatchId)   {
                Log.v("TAG", "Edges don't match: " + current + " " + current.nextMatchId + " != " + test + " " + test.prevMatchId);
                return false;
            }
            if (test == initial)    {
                // We have looped all the way around to the start
                return true;
            }
            if (current.next == null)  {
                Log.v("TAG", ">>+>> " + current + " next was null");
            }
            current = test;
            test = test.next;
        }
        return false;
    }

    public void doInitialConnections()
    {
        Segment test;
        Iterator<Segment> segIterator;
        Iterator<Segment> innerIterator;
        segIterator = allSegments.iterator();
        // For each pair of segments on the same integer level, if one's end angle equals the
        // other's start, they are linked in both directions. Existing links between segments that
        // no longer touch are not cleared. The work is roughly n * n * levels.
        while (segIterator.hasNext())   {
            // Look at all segments
            test = segIterator.next();
            // Work outwards (levels are 0 based)
            for (int i = 0; i<=numLevels; i++)  {
                // Write segments on current level, we can safely overwrite in later stages
                if (test.level == i)    {
                    innerIterator = allSegments.iterator();
                    while (innerIterator.hasNext()) {
                        Segment inner = innerIterator.next();
                        if (inner.level == i && test != inner)  {
                            if (test.startAngle == inner.endAngle)  {
                                test.prev = inner;
                                inner.next = test;
                            } else if (inner.startAngle == test.endAngle)    {
                                test.next = inner;
                                inner.prev = test;
                            }
                        }
                    }
                }
            }
        }
    }

    // Make random moves on the board
    public void randomMoves()    {
        // Shuffles the board by running 22,000,000 moves through the same code paths as touch
        // input. Each merge or link inside them plays its sound. Draws use Math.random, not rand.
        int numSegments = allSegments.size();
        // Generate  moves at random
        for (int i = 0; i < 22000000; i++)   {
            // Pick a segment at random to move
            Segment sToMove = allSegments.get((int)(Math.random() * numSegments));
            // Pick some direction
            int newAngle;
            if (Math.random() > 0.5)    {
                // The offset is an even number from 0 to 8 degrees.
                newAngle = sToMove.startAngle + (int)((Math.random() * 5)  * 2);
            } else {
                newAngle = sToMove.startAngle - (int)((Math.random() * 5)  * 2);
            }
            // Set new angle on 5 degree boundaries
            newAngle = (newAngle/Constants.MIN_ANGLE_RESOLUTION) * Constants.MIN_ANGLE_RESOLUTION;
            if (newAngle < 0) newAngle += 360;
            if (newAngle >=360) newAngle -= 360;
            updateSegmentStartAngle(sToMove, newAngle, Direction.BOTH);

            // Pick a level to move to (use bias to move segments towards the middle level)
            int direction = (int)Math.signum(numLevels / 2 - (int)sToMove.startLevel);
            boolean moveOut;
            if (direction < 0)    {
                moveOut = Math.random() > 0.7;
            } else {
                moveOut = Math.random() > 0.3;
            }
            if (Math.random() > 0.5) {
                int nextLevel = (int)sToMove.level + (moveOut ? 1 : -1);
                // Keeps segments off the centre circle (level 0) and inside the board.
                if (nextLevel > 0 && nextLevel <= numLevels)    {
                    if (!overlapSegment(sToMove, nextLevel)) {
                        changeLevel(sToMove, nextLevel);
                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    ////// Utility methods

    private boolean between(int value, int left, int right, boolean inclusive)
    {
        // With inclusive set, both bounds count as inside. Otherwise value must lie strictly
        // between them. No wrap-around is handled here; callers swap the bounds for segments that
        // wrap.
        if (inclusive)  {
            if (value >= left && value <=right)
                return true;
        } else {
            if (value > left && value < right)
                return true;
        }
        return false;
    }

    /**
     * One correction is enough for the difference of two angles in 0..359, which lies in
     * -359..359. Example: 350 - 10 = 340 becomes -20, and 10 - 350 = -340 becomes 20. The sign
     * tells the direction; positive is treated as clockwise.
     */
    private int normaliseAngle(int angle)
    {
        // Return the angle between 180 and -180
        if (angle < -180)   {
            angle += 360;
        } else if (angle > 180) {
            angle -= 360;
        }
        return angle;
    }

}
