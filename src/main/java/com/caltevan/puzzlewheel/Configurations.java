package com.caltevan.puzzlewheel;

import com.caltevan.puzzlewheel.board.BoardUI;
import com.caltevan.puzzlewheel.board.InternalBoard;
import com.caltevan.puzzlewheel.components.Segment;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

/**
 * Holds the puzzles as JSON lists of Segment: row numLevels - 3 for boards of 3 to 7 levels, 30
 * puzzles in each. solution[row][n] and starting[row][n] hold the same segments in the same order.
 * It has static members only.
 */
public class Configurations {

    public static String[][] solution;
    public static String[][] starting;

    private static final int NUM_PUZZLES = 30;
    private static final int MIN_MOVES = 2000;

    /**
     * Builds the puzzles once. The seeds are fixed, so a saved puzzle number names the same
     * puzzle on every run.
     */
    public static void init() {
        if (solution != null) return;
        solution = new String[5][NUM_PUZZLES];
        starting = new String[5][NUM_PUZZLES];
        Random random = new Random(21);
        Gson gson = new Gson();
        for (int numLevels = 3; numLevels <= 7; numLevels++) {
            for (int puzzle = 0; puzzle < NUM_PUZZLES; puzzle++) {
                // Level 1 stays empty in the solution: it is the room that lets segments move
                InternalBoard board = new InternalBoard(null);
                for (int level = 2; level <= numLevels; level++) {
                    BoardUI.setupLevel(board, level);
                }
                List<Segment> segments = board.getSegments();
                solution[numLevels - 3][puzzle] = gson.toJson(segments);
                shuffle(board, segments, numLevels, random);
                starting[numLevels - 3][puzzle] = gson.toJson(segments);
            }
        }
    }

    // Random moves as touch allows them: a turn of 5 to 15 degrees or a step to the next level in
    // or out, each refused where it would overlap another segment. It goes on until some segment
    // is off its home level, so no start is already solved.
    private static void shuffle(InternalBoard board, List<Segment> segments, int numLevels, Random random) {
        int moves = 0;
        boolean offHome = false;
        while (moves < MIN_MOVES || !offHome) {
            Segment seg = segments.get(random.nextInt(segments.size()));
            if (random.nextBoolean()) {
                int oldStartAngle = seg.startAngle;
                seg.updateStart(oldStartAngle + (random.nextInt(3) + 1) * (random.nextBoolean() ? Constants.MIN_ANGLE_RESOLUTION : -Constants.MIN_ANGLE_RESOLUTION));
                if (board.overlapSegment(seg, (int) seg.level)) {
                    seg.updateStart(oldStartAngle);
                    continue;
                }
            } else {
                int newLevel = (int) seg.level + (random.nextBoolean() ? 1 : -1);
                if (newLevel < 1 || newLevel > numLevels || board.overlapSegment(seg, newLevel)) continue;
                seg.level = newLevel;
            }
            moves++;
            if (moves < MIN_MOVES) continue;
            offHome = false;
            for (Segment s : segments) {
                offHome |= s.level != s.startLevel;
            }
        }
    }
}
