/*
 * Draws a circular puzzle of concentric rings ("levels") made of coloured arc segments held by an
 * InternalBoard, and lets the user drag segments around a ring and between rings. Touch handling
 * turns a screen position into a ring number and an angle from the centre. It then passes
 * rotations and level changes to the board, and on release asks the board whether the puzzle is
 * complete, reporting through StateListener. calculateSizes derives the radii used by both drawing
 * and hit-testing from the view size, the level count and the magnification, so it must run again
 * whenever any of those changes. A new round animates segments from their solution layout to their
 * scrambled layout before the level is announced as started.
 */
package com.caltevan.puzzlewheel.board;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.caltevan.puzzlewheel.Constants;
import com.caltevan.puzzlewheel.components.Segment;

import java.util.List;
import java.util.Random;

public class BoardUI extends View implements View.OnTouchListener {
    /**
     * levelStarted fires when the startup animation timer ends; levelCompleted fires on a touch
     * release when the board reports completion. Both are called without a null check, so a
     * listener must be set first.
     */
    public interface StateListener {
        void levelStarted();
        void levelCompleted();
    }

    private static final int STROKE_WIDTH = 3;
    private static final float OUTER_CIRCLE_WIDTH = 8;
    /**
     * drawArcSegment clamps every sweep to this value, so a whole-ring segment is drawn as an arc
     * just short of a full turn.
     */
    private static final float CIRCLE_LIMIT = 359.9999f;
    /**
     * Not final: calculateSizes overwrites it with one twentieth of the smaller scaled view
     * dimension. Because it is static, the value is shared by every BoardUI instance.
     */
    private static float CENTRE_RADIUS = 10;

    private static final int BLUE = Color.argb(255,0,150,255);
    private static final int RED = Color.argb(255,220,0,0);
    private static final int YELLOW = Color.argb(255,250,230,0);
    private static final int MAGENTA = Color.argb(255,100,20,255);
    private static final int GREEN = Color.argb(255,0,220,110);
    private static final int GREY = Color.argb(255,180,180,180);
    private static final int BLACK = Color.argb(255,10,10,10);

    private static final int CLEAR_BACK = Color.argb(0,255,255,255);
    private static final int BLUE_BACK = Color.argb(20,0,150,255);
    private static final int RED_BACK = Color.argb(20,220,0,0);
    private static final int YELLOW_BACK = Color.argb(20,250,230,0);
    private static final int MAGENTA_BACK = Color.argb(20,100,20,255);
    private static final int GREEN_BACK = Color.argb(20,0,220,110);
    private static final int GREY_BACK = Color.argb(20,180,180,180);
    private static final int BLACK_BACK = Color.argb(20,10,10,10);

    private static final int RED_D_EDGE = Color.argb(255,150,0,0);
    private static final int RED_L_EDGE = Color.argb(255,255,0,0);
    private static final int BLUE_D_EDGE = Color.argb(255,0,0,150);
    private static final int BLUE_L_EDGE = Color.argb(255,0,0,255);
    private static final int GREEN_D_EDGE = Color.argb(255,0,150,0);
    private static final int GREEN_L_EDGE = Color.argb(255,0,255,0);
    private static final int ORANGE_D_EDGE = Color.argb(255,140,90,0);
    private static final int ORANGE_L_EDGE = Color.argb(255,255,157,0);
    private static final int MAGENTA_D_EDGE = Color.argb(255,140,0,90);
    private static final int MAGENTA_L_EDGE = Color.argb(255,255,0,157);
    private static final int BLACK_EDGE = Color.argb(255,0,0,0);
    private static final int WHITE_EDGE = Color.argb(255,255,255,255);
    /**
     * Indexed directly by a segment's prevMatchId and nextMatchId in draw, so those ids must fall
     * within its sixteen entries.
     */
    private static final int[] EDGE_SELECTION = {RED_D_EDGE,BLUE_L_EDGE,GREEN_D_EDGE,ORANGE_L_EDGE,
                                                MAGENTA_D_EDGE,BLACK_EDGE,RED_L_EDGE,BLUE_D_EDGE,
                                                GREEN_L_EDGE,ORANGE_D_EDGE,MAGENTA_L_EDGE,WHITE_EDGE,
                                                BLUE,RED,YELLOW,MAGENTA};


    private boolean useEdgeMarkers = true;

    /**
     * Indexed by level number, so entries 0 and 1 are transparent. Both tables hold nine entries,
     * which limits drawing to eight levels.
     */
    private static int[] FRONT_SELECTION = new int[]{ CLEAR_BACK,CLEAR_BACK,MAGENTA,YELLOW,BLUE,RED,GREEN,GREY,BLACK };
    private int[] BACK_SELECTION = new int[]{ CLEAR_BACK,CLEAR_BACK,MAGENTA_BACK,YELLOW_BACK,BLUE_BACK,RED_BACK,GREEN_BACK,GREY_BACK,BLACK_BACK };

    private InternalBoard board;
    private Segment selectedSegment;

    private float centreX, centreY, levelWidth;
    private int selectedSegmentStartAngle;
    private double actionDownAngle;
    /**
     * The fixed seed makes setupLevel produce the same sequence of layouts each time the process
     * starts. Because the generator is static and shared, each layout depends on how many calls
     * came before it.
     */
    private static Random generator = new Random(44);
    private boolean showSolution = false;
    /**
     * While true, onTouch returns false, so touches are not consumed and no segment moves.
     */
    public boolean ignoreInput = false;
    private StateListener listener;
    private float availableWidth, availableHeight;
    private float magnification = 1;

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public BoardUI(Context context) {
        super(context);
        init();
    }

    public BoardUI(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoardUI(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BoardUI(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void printBoard() {
        board.printBoard();
    }

    public void saveCurrentPuzzleState() {
        board.saveCurrentPuzzleState();
    }

    public void loadCurrentPuzzleState() {
        board.loadCurrentPuzzleState();
        // Connections are recomputed from the restored segment positions before the redraw.
        board.doInitialConnections();
        this.invalidate();
    }

    private void init() {
        board = new InternalBoard(this);
        this.setOnTouchListener(this);
    }

    public void initToLevel(int level) {
        board.initialise(level);
        this.invalidate();
    }

    public void resetBoard() {
        board.resetBoard();
        this.invalidate();
    }

    public int getNumLevels() {
        return board.getNumLevels();
    }

    /**
     * After a two-second pause, edge markers are hidden and the board is rebuilt with the new
     * level count. Sizes are recalculated before the startup animation because levelWidth depends
     * on the level count.
     */
    public void transitionBoardToNextRound(final int newNumLevels) {
        ignoreInput = true;
        new CountDownTimer(2000,1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                useEdgeMarkers = false;
                invalidate();
                board.initialise(newNumLevels);
                calculateSizes();
                board.doInitialConnections();
                startupView();
            }
        }.start();
    }

    /**
     * Cuts one ring into segments on a 20-degree grid, each one to four steps long. Example: start
     * 20 with numSegments 2 gives the first segment 20 to 60. After a reset the counter only
     * advances on the next step, so the following segments span one step more than their drawn
     * count: numSegments 1 at 60 gives 60 to 100. The closing call covers whatever remains back to
     * start.
     */
    public static void setupLevel(InternalBoard board, int level) {
        int numSegments = generator.nextInt(4) + 1;
        // Integer division maps 0..44 to a start of 0, 20 or 40 degrees.
        int start = generator.nextInt(45)/20*20;
        int lastAngle, colour, currentSegmentId = 1;
        lastAngle = start;
        int numSegInLevel = 0;
        for (int angle = start; angle<start+360; angle+=20) {
            if (numSegInLevel==numSegments) {
                colour = FRONT_SELECTION[level];
                // Arguments are evaluated left to right, so the segment receives id k and k+1 as
                // its linked id. The closing call below passes 1, wrapping the chain back to the
                // first segment.
                board.addSegment(lastAngle % 360,angle % 360,level,colour,currentSegmentId++,
                                    currentSegmentId);
                numSegments = generator.nextInt(4) + 1;
                lastAngle = angle;
                numSegInLevel = 0;
            } else {
                numSegInLevel++;
            }
        }
        colour = FRONT_SELECTION[level];
        board.addSegment(lastAngle % 360,start,level,colour,currentSegmentId,1);
    }

    private void startupView() {
        // Pairs solution and current segments by list index, so both lists must line up one to
        // one.
        List<Segment> solSegs = board.getSolutionSegments();
        List<Segment> currSegs = board.getSegments();
        // The first frames show the solution layout. The flag is cleared when the angle animators
        // start after their 1.5-second delay, from which point the current segments are drawn as
        // they move.
        showSolution = true;
        for (int i=0; i<solSegs.size(); i++) {
            final Segment fromSolution = solSegs.get(i);
            final Segment departureSegment = currSegs.get(i);
            // Interpolates linearly from the solution angle to the current one, so the segment
            // ends exactly at its scrambled position. A pair such as 350 to 10 sweeps back through
            // 340 degrees rather than crossing zero.
            ValueAnimator anim = ValueAnimator.ofInt(fromSolution.startAngle,departureSegment.startAngle);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    departureSegment.updateStart(val);
                    invalidate();
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    showSolution = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.setDuration(2000);
            anim.setStartDelay(1500);
            anim.start();

            ValueAnimator levelAnim = ValueAnimator.ofFloat(fromSolution.level,departureSegment.level);
            levelAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Level is a float, so during this animation a segment is drawn between two
                    // ring radii.
                    departureSegment.level = (float)animation.getAnimatedValue();
                    invalidate();
                }
            });
            levelAnim.setDuration(2000);
            levelAnim.setStartDelay(1000);
            levelAnim.start();
        }

        // 3.5 seconds matches the 1.5-second start delay plus the 2-second angle animation, so
        // markers return and the level starts once the movement is finished.
        new CountDownTimer(3500,1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                useEdgeMarkers = true;
                invalidate();
                listener.levelStarted();
            }
        }.start();
    }

    /**
     * Animates magnification between 1 and 2 over 200 ms, recomputing sizes on every frame. At 2,
     * CENTRE_RADIUS and levelWidth double while the centre stays fixed, so the wheel grows beyond
     * the view around the same point.
     */
    public void magnifyView(boolean zoomIn) {
        calculateSizes();
        invalidate();

        float[] magValues;
        if (zoomIn) {
            magValues = new float[]{1, 2};
        } else {
            magValues = new float[]{2,1};
        }
        ValueAnimator anim = ValueAnimator.ofFloat(magValues);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                magnification = (float)animation.getAnimatedValue();
                calculateSizes();
                invalidate();
            }
        });
        anim.setDuration(200);
        anim.start();
    }

    public void showSolution(boolean show) {
        showSolution = show;
        this.invalidate();
    }

    public void setLockEdges(boolean lockEdges) {
        board.setLockEdges(lockEdges);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        centreX = w/2f;
        centreY = h/2f;
        calculateSizes();
    }

    /**
     * Example: a 1000x800 view at magnification 1 gives 997x797, so CENTRE_RADIUS is 39.85.
     * Subtracting both outer-ring widths gives 981x781. With four levels, levelWidth is (781 -
     * 79.7) / 8 = 87.66, which puts the outer ring at radius 390.5, half of 781.
     */
    private void calculateSizes() {
        availableWidth = getWidth() - STROKE_WIDTH;
        availableHeight = getHeight() - STROKE_WIDTH;
        availableWidth *= magnification;
        availableHeight *= magnification;

        float available = (availableWidth > availableHeight) ? availableHeight : availableWidth;
        CENTRE_RADIUS = available/20;

        float numLevels = board.getNumLevels();

        availableWidth -= 2 * OUTER_CIRCLE_WIDTH;
        availableHeight -= 2 * OUTER_CIRCLE_WIDTH;
        available = (availableWidth > availableHeight) ? availableHeight : availableWidth;

        levelWidth = (available - 2 * CENTRE_RADIUS) / (2 * numLevels);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // White backing disc, one pixel inside the outermost ring, so the ring outlines drawn last
        // sit on its edge.
        canvas.drawCircle(centreX, centreY, levelWidth * board.getNumLevels() - 1 + CENTRE_RADIUS, paint);

        for (int i=1; i<=board.getNumLevels(); i++) {
            // Draw background segments
            paint.setColor(BACK_SELECTION[i]);
            // The 360-degree sweep is clamped in drawArcSegment; the start of 45 only sets where
            // that tiny gap falls.
            drawArcSegment(canvas,centreX,centreY,levelWidth*(i-1)+CENTRE_RADIUS,levelWidth*i+CENTRE_RADIUS,
                    45,360,paint,paint);
        }

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(40);
        canvas.drawCircle(centreX, centreY, CENTRE_RADIUS, paint);

        List<Segment> segments;
        if (showSolution) {
            segments = board.getSolutionSegments();
        } else {
            segments = board.getSegments();
        }

        float edgeWidth = 0.25f*levelWidth;
        for (Segment segment : segments) {
            paint.setColor(segment.colour);
            int start = segment.startAngle;
            int end = segment.endAngle;
            // Handles segments that wrap past zero: start 340 and end 20 become -20 and 20, a
            // 40-degree sweep. Equal start and end give zero, which is treated as a full ring.
            if (end<start) start-=360;
            float angle = end - start;
            float segStart = levelWidth*(segment.level-1) + CENTRE_RADIUS;
            float segEnd = levelWidth*segment.level + CENTRE_RADIUS;
            if (angle==0) angle = 360;
            drawArcSegment(canvas,centreX,centreY,segStart,segEnd,start,angle,paint,paint);


            // add edge indicators
            if (useEdgeMarkers) {
                // Markers are 5-degree slivers at each end, inset by a quarter of levelWidth from
                // both ring edges. They are skipped when both link ids are equal.
                if (segment.prevMatchId != segment.nextMatchId) {
                    paint.setColor(EDGE_SELECTION[segment.prevMatchId]);
                    drawArcSegment(canvas, centreX, centreY, segStart+edgeWidth, segEnd-edgeWidth, start, 5, paint, paint);
                    paint.setColor(EDGE_SELECTION[segment.nextMatchId]);
                    drawArcSegment(canvas, centreX, centreY, segStart+edgeWidth, segEnd-edgeWidth, end-5, 5, paint, paint);
                }
            }
        }

        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        for (int i=1; i<=board.getNumLevels(); i++) {
            // Only the outermost outline gets the thicker stroke, since it is the last circle
            // drawn.
            if (i==board.getNumLevels())
                paint.setStrokeWidth(OUTER_CIRCLE_WIDTH);
            canvas.drawCircle(centreX, centreY, levelWidth * i + CENTRE_RADIUS, paint);

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float xPos, yPos, relX, relY;
        int level;
        double touchAngle;

        int newAngle;

        if (ignoreInput) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xPos = event.getX();
            yPos = event.getY();

            relX = xPos - centreX;
            relY = yPos - centreY;
            // Example: distance 200 with CENTRE_RADIUS 39.85 and levelWidth 87.66 gives 1.83,
            // truncated to 1, so level 2. A touch inside the centre disc gives a small negative
            // value, which the cast truncates toward zero; while CENTRE_RADIUS is below
            // levelWidth, that maps to level 1.
            level = (int) ((Math.sqrt(relX * relX + relY * relY) - CENTRE_RADIUS) / levelWidth) + 1;
            // Screen y grows downward, so angles increase clockwise from the positive x-axis,
            // matching the Canvas arc angles used in draw. Negative results are shifted into
            // 0..360.
            actionDownAngle = Math.atan2(relY, relX) * (180 / Math.PI);
            if (actionDownAngle < 0) actionDownAngle += 360;
            selectedSegment = board.getSegment(level, (int) actionDownAngle);
            if (selectedSegment == null) {
                return true;
            }
            // Later moves are measured from the touch-down angle, so the segment keeps its offset
            // under the finger.
            selectedSegmentStartAngle = selectedSegment.startAngle;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            selectedSegment = null;
            // Completion is checked on every release, even if nothing moved.
            if (board.checkForCompletion()) {
                Log.v("TAG", "******** PUZZLE COMPLETE!!!!!!!!!!! ********");
                listener.levelCompleted();
            } else {
                Log.v("TAG", "Not complete");
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedSegment == null) return true;
            xPos = event.getX();
            yPos = event.getY();

            relX = xPos - centreX;
            relY = yPos - centreY;
            touchAngle = Math.atan2(relY, relX) * (180 / Math.PI);
            if (touchAngle < 0) touchAngle += 360;

            double adjustAngle = touchAngle - actionDownAngle;
            // The start angle lies in 0..359 and the adjustment in (-360, 360), so one correction
            // of 360 brings the sum back into range. Example: start 350, touch down at 10, finger
            // now at 40 gives 380, which becomes 20.
            newAngle = (int) (selectedSegmentStartAngle + adjustAngle);
            if (newAngle < 0) newAngle += 360;
            if (newAngle >= 360) newAngle -= 360;

            // Snap the new angle down to a multiple of 5 degrees.
            // Do not allow the segment position to change by more than 15 degrees
            // in a single move event.
            newAngle = (newAngle / Constants.MIN_ANGLE_RESOLUTION) * Constants.MIN_ANGLE_RESOLUTION;
            // Measures the shorter way round the circle: 355 to 5 gives a raw 350, which becomes
            // 10. A larger jump leaves the segment in place; later events still measure from the
            // touch-down angle, so the segment follows again once the finger is back within range.
            int angleDiff = Math.abs(newAngle-selectedSegment.startAngle);
            if (angleDiff>180)
                angleDiff = Math.abs(angleDiff - 360);
            if (angleDiff>15) return true;

            // send updateSegmentStartAngle in the board to process this movement
            if (oldNewAngle != newAngle) // prevents overlapping moves firing multiple board updates
                board.updateSegmentStartAngle(selectedSegment, newAngle, InternalBoard.Direction.BOTH);
            // Stored even when unchanged. The field is not reset on touch-down, so a new gesture's
            // first move to the same angle as the previous gesture's last update sends no board
            // update.
            oldNewAngle = newAngle;

            // The level is recomputed from the current distance, so dragging outward or inward
            // asks the board to move the segment to another ring.
            level = (int) ((Math.sqrt(relX * relX + relY * relY) - CENTRE_RADIUS) / levelWidth) + 1;

            // send changeLevel in board to process this movement
            if (selectedSegment.level!=level && !board.overlapSegment(selectedSegment,level)) // ensure connection segments not overlapped
                board.changeLevel(selectedSegment,level);


        }
        return true;
    }

    /**
     * Starts at -1, which no snapped angle equals, so the first move ever handled always reaches
     * the board.
     */
    private int oldNewAngle = -1;

    /**
     * Builds an annular sector: a radial line from the inner to the outer radius at startAngle,
     * the outer arc along the sweep, a line back to the inner radius, then the inner arc run
     * backwards. arcTo joins each arc to the current point with a line, and filling closes the
     * path implicitly. Each non-null paint draws the same path.
     */
    private static void drawArcSegment(Canvas canvas, float cx, float cy, float radiusIn, float radiusOut,
                                       float startAngle, float sweepAngle, Paint fillPaint, Paint framePaint) {

        if (sweepAngle>CIRCLE_LIMIT) sweepAngle = CIRCLE_LIMIT;
        if (sweepAngle<-CIRCLE_LIMIT) sweepAngle = -CIRCLE_LIMIT;

        final RectF oval = new RectF();
        oval.set(cx - radiusOut, cy - radiusOut, cx + radiusOut, cy + radiusOut);
        final RectF iOval = new RectF();
        iOval.set(cx - radiusIn, cy - radiusIn, cx + radiusIn, cy + radiusIn);
        Path fp = new Path();
        double angle = Math.toRadians(startAngle);
        fp.moveTo((float) (cx + radiusIn * java.lang.Math.cos(angle)), (float) (cy + radiusIn * java.lang.Math.sin(angle)));
        fp.lineTo((float) (cx + radiusOut * java.lang.Math.cos(angle)), (float) (cy + radiusOut * java.lang.Math.sin(angle)));
        fp.arcTo(oval, startAngle, sweepAngle);
        angle = Math.toRadians(startAngle + sweepAngle);
        fp.lineTo((float) (cx + radiusIn * java.lang.Math.cos(angle)), (float) (cy + radiusIn * java.lang.Math.sin(angle)));
        fp.arcTo(iOval, startAngle + sweepAngle, -sweepAngle);
        if (fillPaint!=null)
            canvas.drawPath(fp, fillPaint);
        if (framePaint!=null)
            canvas.drawPath(fp, framePaint);
    }

}
