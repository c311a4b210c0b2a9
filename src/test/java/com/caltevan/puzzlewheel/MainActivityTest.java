/*
 * Drives MainActivity under Robolectric through whole game flows: first run, dragging, completing
 * levels, the locking notice at level 21, the last level, reset, magnify, show solution, print and
 * pause or restart. Most tests seed preferences with saveGame, then call start, then send touches
 * at screen points worked out from the private levelWidth and CENTRE_RADIUS. Sounds are observed
 * by recording each data source a media player is given. Timed transitions are stepped by
 * advancing the main looper's clock with idleFor.
 */
package com.caltevan.puzzlewheel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.puzzlewheel.board.BoardUI;
import com.caltevan.puzzlewheel.board.InternalBoard;
import com.caltevan.puzzlewheel.components.Segment;
import com.caltevan.puzzlewheel.custom.GreyableImageButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each data source handed to a media player, in order; tests compare the last entry with
     * sound(id).
     */
    private final List<DataSource> sounds = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BoardUI boardUI;

    @Before
    public void setUp() {
        // One Application per test here, one per process on a device: drop the last test's preferences
        ReflectionHelpers.setStaticField(MainApplication.class, "prefs", null);
        // The shadow media player asks this provider about each data source it is set up with, so
        // adding it here records which sound the app played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /**
     * setup runs create, start and resume; idling the main looper then runs work posted during
     * startup before a test reads or touches the board.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        boardUI = activity.findViewById(R.id.board_ui);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Tears the activity down as leaving the app does, then builds a new one, so only what reached
     * preferences carries over.
     */
    private void restart() {
        controller.pause().stop().destroy();
        start();
    }

    /**
     * Advances the main looper's clock, running delayed callbacks due within that time, such as
     * the pauses after a level is completed.
     */
    private void idleFor(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Segment> segments() {
        // Reads the live list from the private board, so segment objects taken from it reflect
        // later touches.
        InternalBoard board = ReflectionHelpers.getField(boardUI, "board");
        return board.getSegments();
    }

    // Where each segment lies, in order
    private static String describe(List<Segment> segments) {
        StringBuilder out = new StringBuilder();
        for (Segment s : segments) {
            // Only angles and level go in, so two layouts describe alike when every segment lies
            // in the same place, whatever their other fields.
            out.append(s.startAngle).append('-').append(s.endAngle).append('@').append(s.level).append(' ');
        }
        return out.toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private DataSource sound(int id) {
        // Builds the android.resource form of a raw sound, so it can be compared with the recorded
        // data sources.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.caltevan.puzzlewheel/" + id));
    }

    private static List<Segment> parse(String layout) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Segment> type, so Gson
        // builds Segment objects rather than maps.
        return new Gson().fromJson(layout, new TypeToken<ArrayList<Segment>>() {}.getType());
    }

    // The solution of the first 3-level puzzle with its first inner segments (on level 2) moved in to level 1
    private static List<Segment> solutionWithInner(int count) {
        // init must run before solution is read; [0][0] is 3-level puzzle 0, the same puzzle
        // saveGame names.
        Configurations.init();
        List<Segment> layout = parse(Configurations.solution[0][0]);
        for (int i = 0; i < count; i++) {
            // Level 1 is empty in every solution, so each segment moved there is off its home
            // level; count 0 returns the solution unchanged.
            layout.get(i).level = 1;
        }
        return layout;
    }

    // The same with its first two segments moved in to level 1 and a gap between them
    private static List<Segment> solutionWithInnerGap(int gap) {
        List<Segment> layout = solutionWithInner(2);
        // The second segment turns on by gap degrees, opening a gap of that size between the two;
        // the drag tests below trace this with gaps of 25 and 20.
        layout.get(1).updateStart(layout.get(1).startAngle + gap);
        return layout;
    }

    // A game past the first run, as onPause leaves it
    private static void saveGame(int level, int score, boolean lockEdges, List<Segment> layout) {
        // Writes the keys the activity reads when it starts; initial_run false marks the game as
        // past its first run, and the puzzle is fixed at 3 levels, number 0.
        AppPreferences prefs = MainApplication.getPreferences();
        prefs.put("initial_run", false);
        prefs.put("current_game_level", level);
        prefs.put("CURRENT_GAME_SCORE", score);
        prefs.put("current_state", new Gson().toJson(layout));
        prefs.put("current_level_number", 3);
        prefs.put("current_puzzle_number", 0);
        prefs.put("current_lock_edges", lockEdges);
    }

    private boolean touch(int action, int level, double angle) {
        float levelWidth = ReflectionHelpers.getField(boardUI, "levelWidth");
        float centreRadius = ReflectionHelpers.getStaticField(BoardUI.class, "CENTRE_RADIUS");
        // Aims at the middle of the ring: CENTRE_RADIUS plus (level - 0.5) level widths, so level
        // 2 is at CENTRE_RADIUS + 1.5 widths.
        double radius = centreRadius + levelWidth * (level - 0.5);
        double radians = Math.toRadians(angle);
        // Angle 0 points right of centre; screen y grows downward, so larger angles go clockwise
        // on screen.
        MotionEvent event = MotionEvent.obtain(0, 0, action, (float) (boardUI.getWidth() / 2.0 + radius * Math.cos(radians)),
                (float) (boardUI.getHeight() / 2.0 + radius * Math.sin(radians)), 0);
        // The result tells whether the board took the event, which tests use to see when input is
        // blocked.
        return boardUI.dispatchTouchEvent(event);
    }

    // Drags the segment under (level, angle) round by degrees, in moves of 10, then to toLevel, and lets go.
    // Each move goes 2 degrees past its mark, as the board snaps down to 5 degrees.
    private void drag(int level, int angle, int degrees, int toLevel) {
        int grabAngle = angle;
        touch(MotionEvent.ACTION_DOWN, level, grabAngle);
        // For degrees 25 the moves reach 10, 20 and 25; for -15 they reach -10 and -15. For 0 no
        // turn is sent, so only the level changes.
        for (int moved = 0; moved != degrees; ) {
            moved += Integer.signum(degrees) * Math.min(10, Math.abs(degrees - moved));
            touch(MotionEvent.ACTION_MOVE, level, grabAngle + moved + 2);
        }
        // A level change is a last move on the target ring at the same angle, before letting go
        // there.
        if (toLevel != level) touch(MotionEvent.ACTION_MOVE, toLevel, grabAngle + degrees + 2);
        touch(MotionEvent.ACTION_UP, toLevel, grabAngle + degrees + 2);
    }

    // Saves a game one move from solved at this level, starts it and makes that move
    private void completeLevel(int level, int score, boolean lockEdges) {
        // The single segment on level 1 is all that is off home, so dragging it back out at its
        // middle should solve the board.
        saveGame(level, score, lockEdges, solutionWithInner(1));
        start();
        drag(1, middle(segments().get(0)), 0, 2);
    }

    private static int middle(Segment segment) {
        // Middle of the arc, with wrap: for 340 to 20 the span is (20 - 340 + 360) % 360 = 40,
        // giving 340 + 20 = 360, which touch handles through cos and sin.
        return segment.startAngle + ((segment.endAngle - segment.startAngle + 360) % 360) / 2;
    }

    @Test
    public void firstRunShowsInstructionsUntilNextAndIsRemembered() {
        start();
        assertTrue(activity.getApplication() instanceof MainApplication);
        assertEquals(View.VISIBLE, visibility(R.id.txt_instructions));
        assertEquals(View.VISIBLE, visibility(R.id.txt_next));
        assertEquals(View.INVISIBLE, visibility(R.id.ll_buttons));
        assertEquals(3, boardUI.getNumLevels());
        // No puzzle number was saved before the first run, so the chosen one is read from the
        // board, and the start layout must equal that entry of row 0.
        int puzzle = ReflectionHelpers.getField(ReflectionHelpers.getField(boardUI, "board"), "puzzleNumber");
        assertEquals(describe(parse(Configurations.starting[0][puzzle])), describe(segments()));
        // While the instructions show, the board refuses touch.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 2, 0));

        activity.findViewById(R.id.txt_next).performClick();
        assertEquals(View.GONE, visibility(R.id.txt_instructions));
        assertEquals(View.VISIBLE, visibility(R.id.ll_buttons));
        assertEquals(View.VISIBLE, visibility(R.id.cl_info));
        assertTrue(touch(MotionEvent.ACTION_DOWN, 2, 0));
        // A press and release without moving leaves the layout unchanged, and the restart must
        // then rebuild exactly that layout from preferences.
        touch(MotionEvent.ACTION_UP, 2, 0);

        String layout = describe(segments());
        restart();
        // The instructions stay hidden after restart, so leaving the first run was saved.
        assertEquals(View.GONE, visibility(R.id.txt_instructions));
        assertEquals(layout, describe(segments()));
    }

    @Test
    public void dragTurnsASegmentInSnapsUntilItStopsAndLinksAtANeighbour() {
        saveGame(1, 0, false, solutionWithInnerGap(25));
        start();
        Segment moving = segments().get(0);
        Segment neighbour = segments().get(1);
        int startAngle = moving.startAngle;

        // With a 25 degree gap, a turn of 10 leaves 15 free, so the segment moves the whole 10,
        // meets nothing and plays no sound.
        drag(1, middle(moving), 10, 1);
        assertEquals((startAngle + 10) % 360, moving.startAngle);
        assertTrue(sounds.isEmpty());

        // Asking for 20 more exceeds the 15 left, so it stops with its end on the neighbour's
        // start, links both ways and taps.
        drag(1, middle(moving), 20, 1);
        assertEquals(neighbour.startAngle, moving.endAngle);
        assertEquals(neighbour, moving.next);
        assertEquals(moving, neighbour.prev);
        assertEquals(sound(R.raw.tap), sounds.get(sounds.size() - 1));
    }

    @Test
    public void dragMovesASegmentToTheNextLevelUnlessItWouldOverlap() {
        saveGame(1, 0, false, solutionWithInner(2));
        start();
        Segment inner = segments().get(0);
        Segment blocked = segments().get(2);

        // The first segment goes back out to its empty place on level 2. Segment 2 still sits on
        // its home level 2, and its move out to level 3 is expected to be refused as an overlap.
        drag(1, middle(inner), 0, 2);
        assertEquals(2, inner.level, 0);
        drag(2, middle(blocked), 0, 3);
        assertEquals(2, blocked.level, 0);
    }

    @Test
    public void completingALevelScoresAndStartsTheNextBoard() {
        // Level 4 at score 100; the test expects 150 once the level is solved.
        completeLevel(4, 100, false);

        assertEquals(View.VISIBLE, visibility(R.id.txt_completed));
        assertEquals(sound(R.raw.completed), sounds.get(sounds.size() - 1));
        assertEquals("150", text(R.id.txt_score));
        // While the completed message shows, touches are refused.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 2, 0));
        // The next board, with 4 levels, is in place after 2.1 seconds; the level text and input
        // return only after 4 more.
        idleFor(2100);
        assertEquals(4, boardUI.getNumLevels());
        idleFor(4000);
        assertEquals("5 / 40", text(R.id.txt_level));
        assertEquals(View.INVISIBLE, visibility(R.id.txt_completed));
        assertTrue(touch(MotionEvent.ACTION_DOWN, 2, 0));
        // pause saves, so the new score and level number can be read back from preferences.
        controller.pause();
        assertEquals(150, MainApplication.getPreferences().getInt("CURRENT_GAME_SCORE", 0));
        assertEquals(5, MainApplication.getPreferences().getInt("current_game_level", 0));
    }

    @Test
    public void levelTwentyOneShowsTheLockingNoticeThenMatchingSegmentsFuse() {
        // Solving level 20 leads into level 21, where the notice about fusing appears after the
        // delays and blocks touch until Next.
        completeLevel(20, 0, false);
        idleFor(6000);
        assertEquals(View.VISIBLE, visibility(R.id.txt_instructions));
        assertTrue(text(R.id.txt_instructions).contains("fuse"));
        assertFalse(touch(MotionEvent.ACTION_DOWN, 2, 0));
        activity.findViewById(R.id.txt_next).performClick();
        assertEquals(View.GONE, visibility(R.id.txt_instructions));

        controller.pause().stop().destroy();
        // Leaving after the notice must have saved locking as on.
        assertTrue(MainApplication.getPreferences().getBoolean("current_lock_edges", false));
        // A fresh save at level 21 with locking on and a 20 degree gap: turning 20 closes it
        // exactly, the edges match and the colour is shared, so the two fuse and the latch sound
        // plays.
        saveGame(21, 0, true, solutionWithInnerGap(20));
        start();
        int count = segments().size();
        Segment first = segments().get(0);
        drag(1, middle(first), 20, 1);
        assertEquals(count - 1, segments().size());
        assertEquals(sound(R.raw.latch), sounds.get(sounds.size() - 1));
    }

    @Test
    public void finishingLevelFortyShowsTheFinalScoreAndStartsANewGame() {
        // Level 40 at score 1950 with locking on: the final score shown contains 2000, and level
        // and score go back to 1 and 0.
        completeLevel(40, 1950, true);
        idleFor(6000);
        assertEquals(View.VISIBLE, visibility(R.id.txt_final_score));
        assertTrue(text(R.id.txt_final_score).contains("2000"));
        assertEquals("1 / 40", text(R.id.txt_level));
        assertEquals("0", text(R.id.txt_score));
        activity.findViewById(R.id.txt_next).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.txt_final_score));

        // The new game was saved, so a restart keeps level 1 and score 0.
        restart();
        assertEquals("1 / 40", text(R.id.txt_level));
        assertEquals("0", text(R.id.txt_score));
    }

    @Test
    public void resetAsksFirstThenYesCostsFiftyAndRestoresTheStart() {
        saveGame(3, 200, false, solutionWithInner(1));
        start();
        String layout = describe(segments());

        // Reset asks first, hiding the buttons and blocking the board until answered.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.txt_reset));
        assertEquals(View.INVISIBLE, visibility(R.id.ll_buttons));
        assertFalse(touch(MotionEvent.ACTION_DOWN, 2, 0));
        // No leaves the score and layout as they were.
        activity.findViewById(R.id.txt_no).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.txt_reset));
        assertEquals("200", text(R.id.txt_score));
        assertEquals(layout, describe(segments()));

        activity.findViewById(R.id.btn_reset).performClick();
        // Yes costs 50 points, 200 becoming 150, and restores puzzle 0's starting layout from
        // Configurations, not the layout that was saved.
        activity.findViewById(R.id.txt_yes).performClick();
        assertEquals("150", text(R.id.txt_score));
        assertEquals(describe(parse(Configurations.starting[0][0])), describe(segments()));
        assertTrue(touch(MotionEvent.ACTION_DOWN, 2, 0));
    }

    @Test
    public void magnifyZoomsInAndOutAndItsIconShowsTheNextAction() {
        saveGame(1, 0, false, solutionWithInner(0));
        start();
        float levelWidth = ReflectionHelpers.getField(boardUI, "levelWidth");
        // Magnify animates, so 500 ms of looper time lets it finish, after which each ring must be
        // more than 1.9 times as wide.
        activity.findViewById(R.id.btn_magnify).performClick();
        idleFor(500);
        assertTrue((float) ReflectionHelpers.getField(boardUI, "levelWidth") > 1.9f * levelWidth);
        // The icon names the next action: minus once zoomed in, plus once back out.
        assertEquals(R.drawable.ic_magnify_minus, icon(R.id.btn_magnify));
        activity.findViewById(R.id.btn_magnify).performClick();
        idleFor(500);
        assertEquals(levelWidth, ReflectionHelpers.getField(boardUI, "levelWidth"), 0.01f);
        assertEquals(R.drawable.ic_magnify_plus, icon(R.id.btn_magnify));

        // A board wider than tall fits its height
        boardUI.layout(0, 0, 400, 200);
        // Outer radius is CENTRE_RADIUS plus all rings' widths; on 400 by 200 it must fit within
        // half the 200 height.
        float outerRadius = (float) ReflectionHelpers.getField(boardUI, "levelWidth") * boardUI.getNumLevels()
                + (float) ReflectionHelpers.getStaticField(BoardUI.class, "CENTRE_RADIUS");
        assertTrue(outerRadius <= 100);
    }

    @Test
    public void showSolutionTogglesTheViewAndItsIconNamesTheNext() {
        saveGame(1, 0, false, solutionWithInner(0));
        start();
        // Each click flips showSolution, and the icon names what the next click shows: current
        // while the solution is on, solution while it is off.
        activity.findViewById(R.id.btn_state).performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(boardUI, "showSolution"));
        assertEquals(R.drawable.ic_current, icon(R.id.btn_state));
        activity.findViewById(R.id.btn_state).performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(boardUI, "showSolution"));
        assertEquals(R.drawable.ic_solution, icon(R.id.btn_state));
    }

    @Test
    public void printLogsTheBoardAsJson() {
        saveGame(1, 0, false, solutionWithInner(1));
        start();
        // Clearing the log first makes the last TAG entry the one this click wrote, and it must
        // parse to the live layout.
        ShadowLog.clear();
        activity.findViewById(R.id.btn_print).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TAG");
        assertEquals(describe(segments()), describe(parse(logs.get(logs.size() - 1).msg)));
    }

    @Test
    public void pauseAndRestartKeepThePuzzleLevelScoreAndLocking() {
        saveGame(7, 300, true, solutionWithInner(1));
        start();
        // Turning 30 degrees makes the layout differ from the save, so finding it after restart
        // shows the new state was written.
        drag(1, middle(segments().get(0)), 30, 1);
        String layout = describe(segments());
        assertNotEquals(describe(solutionWithInner(1)), layout);

        // A pause and resume that does not destroy the activity keeps the board as it was.
        controller.pause().resume();
        assertEquals(layout, describe(segments()));
        restart();
        assertEquals(layout, describe(segments()));
        assertEquals("7 / 40", text(R.id.txt_level));
        assertEquals("300", text(R.id.txt_score));
        // lockEdges is private on the board, so reflection reads it.
        assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(boardUI, "board"), "lockEdges"));
    }

    @Test
    public void imageButtonsLookPressedWhileHeldClickOnReleaseAndGreyWhenDisabled() {
        saveGame(1, 0, false, solutionWithInner(0));
        start();
        ImageView magnify = activity.findViewById(R.id.btn_magnify);
        // A press inside the button sets a colour filter to look pressed, but the click waits for
        // release.
        magnify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotEquals(null, magnify.getDrawable().getColorFilter());
        assertEquals(R.drawable.ic_magnify_plus, icon(R.id.btn_magnify));
        // Release inside clicks, so magnify zooms in and the icon turns to minus.
        magnify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(null, magnify.getDrawable().getColorFilter());
        assertEquals(R.drawable.ic_magnify_minus, icon(R.id.btn_magnify));
        // Released off the button: no click
        magnify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // x of -50 lies outside the view, so this release only clears the pressed look; no click,
        // and the icon stays minus.
        magnify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -50, 1, 0));
        assertEquals(null, magnify.getDrawable().getColorFilter());
        assertEquals(R.drawable.ic_magnify_minus, icon(R.id.btn_magnify));

        GreyableImageButton reset = activity.findViewById(R.id.btn_reset);
        // Disabled draws at 40 percent alpha; enabling again restores full alpha.
        reset.setEnabled(false);
        assertEquals(0.4f, reset.getAlpha(), 0);
        reset.setEnabled(true);
        assertEquals(1f, reset.getAlpha(), 0);
    }
}
