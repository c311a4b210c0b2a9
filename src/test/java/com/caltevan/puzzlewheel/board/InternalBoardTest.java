/*
 * Tests InternalBoard's rules directly on hand-built segments: turning and stopping at neighbours
 * across zero, overlap checks, fusing when edges lock, and completion. setUp gives a 3-level board
 * and empties its segment list, so each test holds only the segments it adds. A segment whose end
 * is below its start wraps past zero, as with 340 to 10.
 */
package com.caltevan.puzzlewheel.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltevan.puzzlewheel.Configurations;
import com.caltevan.puzzlewheel.components.Segment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InternalBoardTest {

    /**
     * Colour values need only differ, since fusing compares them.
     */
    private static final int RED = 1;
    private static final int BLUE = 2;
    private InternalBoard board;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        Configurations.init();
        board = new InternalBoard(new BoardUI(RuntimeEnvironment.getApplication()));
        board.initialise(3);
        // The board keeps its 3 levels but no segments, so indexes in each test count only what
        // add created.
        board.getSegments().clear();
    }

    private Segment add(int start, int end, int level, int colour, int prevMatchId, int nextMatchId) {
        // addSegment appends, so the new segment is the last element.
        board.addSegment(start, end, level, colour, prevMatchId, nextMatchId);
        List<Segment> segments = board.getSegments();
        return segments.get(segments.size() - 1);
    }

    @Test
    public void turningAcrossZeroStopsAtTheNextSegmentAndLinksToIt() {
        Segment moving = add(330, 350, 2, RED, 1, 2);
        Segment next = add(20, 60, 2, RED, 5, 6);
        board.updateSegmentStartAngle(moving, 345, InternalBoard.Direction.BOTH);
        // With span 20, start 355 puts the end at 15, still 5 short of next at 20, so no link yet.
        board.updateSegmentStartAngle(moving, 355, InternalBoard.Direction.BOTH);
        assertEquals(15, moving.endAngle);
        assertNull(moving.next);

        // Start 5 would push the end to 25, past next's start at 20, so the turn stops at 0 to 20
        // and links both ways.
        board.updateSegmentStartAngle(moving, 5, InternalBoard.Direction.BOTH);
        assertEquals(0, moving.startAngle);
        assertEquals(20, moving.endAngle);
        assertEquals(next, moving.next);
        assertEquals(moving, next.prev);

        // Turning back counter-clockwise into a segment stops at its end and links there
        Segment previous = add(300, 340, 2, RED, 7, 8);
        board.updateSegmentStartAngle(moving, 350, InternalBoard.Direction.BOTH);
        // From start 350, asking for 335 would run into previous, which ends at 340, so the start
        // stops there and links that side.
        board.updateSegmentStartAngle(moving, 335, InternalBoard.Direction.BOTH);
        assertEquals(340, moving.startAngle);
        assertEquals(previous, moving.prev);
        assertEquals(moving, previous.next);
    }

    @Test
    public void overlapIsRefusedButTouchingIsAllowed() {
        add(20, 60, 2, RED, 1, 2);
        add(340, 10, 3, RED, 1, 2);
        // Blue segments lie on level 1 and are tested against the level passed. Against 20 to 60
        // on level 2: 40 to 80 overlaps, 60 to 100 only touches at 60, 350 to 30 wraps into it,
        // and 330 to 20 ends at its start.
        assertTrue(board.overlapSegment(add(40, 80, 1, BLUE, 1, 2), 2));
        assertFalse(board.overlapSegment(add(60, 100, 1, BLUE, 1, 2), 2));
        assertTrue(board.overlapSegment(add(350, 30, 1, BLUE, 1, 2), 2));
        assertFalse(board.overlapSegment(add(330, 20, 1, BLUE, 1, 2), 2));
        // Against 340 to 10 on level 3: 0 to 30 overlaps, 10 to 50 only touches at 10, and 300 to
        // 350 overlaps by 10.
        assertTrue(board.overlapSegment(add(0, 30, 1, BLUE, 1, 2), 3));
        assertFalse(board.overlapSegment(add(10, 50, 1, BLUE, 1, 2), 3));
        assertTrue(board.overlapSegment(add(300, 350, 1, BLUE, 1, 2), 3));
    }

    // Turns a segment clockwise into another one and tells how many segments are left
    private int collide(boolean lockEdges, int colour, int prevMatchId) {
        board.getSegments().clear();
        board.setLockEdges(lockEdges);
        Segment moving = add(0, 40, 2, RED, 1, 2);
        add(60, 100, 2, colour, prevMatchId, 3);
        board.updateSegmentStartAngle(moving, 10, InternalBoard.Direction.BOTH);
        // From 0 to 40, start 25 would put the end at 65, past the other's start at 60, so the two
        // meet; moving's nextMatchId 2 matches a prevMatchId of 2.
        board.updateSegmentStartAngle(moving, 25, InternalBoard.Direction.BOTH);
        return board.getSegments().size();
    }

    @Test
    public void segmentsFuseOnlyWithLockingMatchingEdgesAndOneColour() {
        // The fused segment runs from the stop at 20 to the other's end at 100, keeping moving's
        // prev id and the other's next id.
        assertEquals(1, collide(true, RED, 2));
        Segment fused = board.getSegments().get(0);
        assertEquals(20, fused.startAngle);
        assertEquals(100, fused.endAngle);
        assertEquals(1, fused.prevMatchId);
        assertEquals(3, fused.nextMatchId);

        // Each failure alone prevents fusing: edge id 4 against 2, a different colour, or locking
        // off all leave two segments.
        assertEquals(2, collide(true, RED, 4));
        assertEquals(2, collide(true, BLUE, 2));
        assertEquals(2, collide(false, RED, 2));
    }

    @Test
    public void completionNeedsEveryRingClosedAndEverySegmentHome() {
        Segment first = add(0, 180, 2, RED, 1, 2);
        Segment second = add(180, 0, 2, RED, 2, 1);
        // Two halves close the ring on level 2 with ids matching at both joins; neighbours are
        // linked before completion is checked.
        board.doInitialConnections();
        assertTrue(board.checkForCompletion());

        // A segment whose home level differs from its level fails completion.
        second.startLevel = 3;
        assertFalse(board.checkForCompletion());

        second.startLevel = 2;
        board.changeLevel(first, 1);
        // Going out a level and back with the halves still touching leaves the board complete
        // again.
        board.changeLevel(first, 2);
        assertTrue(board.checkForCompletion());
        // Ending first at 170 leaves a 10 degree gap before second, so after the same moves the
        // ring is not closed.
        first.endAngle = 170;
        board.changeLevel(first, 1);
        board.changeLevel(first, 2);
        assertFalse(board.checkForCompletion());
    }
}
