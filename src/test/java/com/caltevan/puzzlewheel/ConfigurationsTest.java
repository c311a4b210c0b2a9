/*
 * Checks every generated puzzle by loading both its solution and its starting layout through the
 * preferences path a resumed game uses, then comparing the two boards. The solution must count as
 * complete and the start must not. Segments are paired by index, which relies on init writing both
 * JSON lists from one segment list in one order. Per segment, the fields a shuffle leaves alone
 * must agree, while position may differ.
 */
package com.caltevan.puzzlewheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltevan.puzzlewheel.board.BoardUI;
import com.caltevan.puzzlewheel.board.InternalBoard;
import com.caltevan.puzzlewheel.components.Segment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationsTest {

    @Before
    public void setUp() {
        // Nulls the static preferences field so values written by an earlier test cannot leak into
        // this one.
        ReflectionHelpers.setStaticField(MainApplication.class, "prefs", null);
    }

    // Loads a puzzle the way a resume does: the layout, level count and puzzle number from preferences
    private static InternalBoard load(int numLevels, int puzzle, String layout) {
        // loadCurrentPuzzleState reads these three keys, so all three must be written before it is
        // called.
        MainApplication.getPreferences().put("current_state", layout);
        MainApplication.getPreferences().put("current_level_number", numLevels);
        MainApplication.getPreferences().put("current_puzzle_number", puzzle);
        BoardUI boardUI = new BoardUI(RuntimeEnvironment.getApplication());
        boardUI.loadCurrentPuzzleState();
        // The board is a private field of BoardUI, so it is read by reflection.
        return ReflectionHelpers.getField(boardUI, "board");
    }

    @Test
    public void everyPuzzleIsSolvedByItsSolutionAndNotAtItsStart() {
        // init returns at once when the arrays already exist, so calling it here is harmless if
        // another test ran it first.
        Configurations.init();
        for (int numLevels = 3; numLevels <= 7; numLevels++) {
            for (int puzzle = 0; puzzle < 30; puzzle++) {
                // Row numLevels - 3 maps 3 levels to row 0 and 7 levels to row 4, as init fills
                // the arrays.
                InternalBoard solved = load(numLevels, puzzle, Configurations.solution[numLevels - 3][puzzle]);
                InternalBoard started = load(numLevels, puzzle, Configurations.starting[numLevels - 3][puzzle]);
                assertTrue(solved.checkForCompletion());
                assertFalse(started.checkForCompletion());

                List<Segment> solution = solved.getSegments();
                List<Segment> starting = started.getSegments();
                assertEquals(solution.size(), starting.size());
                for (int i = 0; i < solution.size(); i++) {
                    Segment a = solution.get(i);
                    Segment b = starting.get(i);
                    assertEquals(a.colour, b.colour);
                    assertEquals(a.prevMatchId, b.prevMatchId);
                    assertEquals(a.nextMatchId, b.nextMatchId);
                    // Shuffling changes level and angle only, so colour, match ids and home level
                    // must agree index by index. The delta of 0 is there because startLevel is
                    // compared as a floating value.
                    assertEquals(a.startLevel, b.startLevel, 0);
                    // Span is compared modulo 360 so a segment crossing zero still matches; for
                    // 340 to 10 it is (10 - 340 + 360) % 360 = 30.
                    assertEquals((a.endAngle - a.startAngle + 360) % 360, (b.endAngle - b.startAngle + 360) % 360);
                    // After thousands of random turns, every angle must still be kept within 0 to
                    // 359.
                    assertTrue(a.startAngle >= 0 && a.startAngle < 360 && a.endAngle >= 0 && a.endAngle < 360);
                    // Neither layout may have a segment that overlaps another on the level it now
                    // sits on.
                    assertFalse(solved.overlapSegment(a, (int) a.level));
                    assertFalse(started.overlapSegment(b, (int) b.level));
                }
            }
        }
    }
}
