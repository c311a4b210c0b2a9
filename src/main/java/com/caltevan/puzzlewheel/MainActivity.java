/*
 * Runs the puzzle screen by wiring the board view, the buttons and the text overlays, and by
 * handling the board's StateListener callbacks. onResume reads the level, score and first-run flag
 * from the shared preferences, then either starts the tutorial board or restores the saved puzzle,
 * and onPause writes them back. levelCompleted awards points, advances the level and prepares the
 * next board, turning edge locking on from level 21. levelStarted may show an interstitial ad,
 * then shows the locking notice at level 21 or the final score at level 41. ignoreInput on the
 * board is set while a blocking overlay is up.
 */
package com.caltevan.puzzlewheel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.puzzlewheel.board.BoardUI;
import com.caltevan.puzzlewheel.custom.ImageViewButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity implements BoardUI.StateListener {

    private BoardUI boardUI;
    private TextView txtInstructions;
    private TextView txtNext;
    private View llButtons;
    private TextView txtLevel;
    private TextView txtScore;
    /**
     * Toggled by the magnify button and passed to the board; the button icon shows the opposite
     * action, so the minus icon appears while magnified.
     */
    private boolean magnify = false;
    /**
     * Toggled by the state button; while true the board shows the solution and the icon offers a
     * way back to the current state.
     */
    private boolean solution = false;
    private TextView txtFinalScore;
    private TextView txtCompleted;
    /**
     * Level shown as "n / 40". It is read in onResume and written in onPause, and levelStarted
     * sets it back to 1 once it reaches END_AT_LEVEL.
     */
    private int currentGameLevel = 1;
    /**
     * Gains 50 per completed level and loses 50 per confirmed reset, so it can drop below zero.
     */
    private int currentScore = 0;
    private View clInfo;
    /**
     * Preference keys for the level, the score and the first-run flag.
     */
    private static final String CURRENT_GAME_SCORE = "CURRENT_GAME_SCORE";
    private static final String CURRENT_GAME_LEVEL = "current_game_level";
    private static final String INITIAL_RUN = "initial_run";

    private InterstitialAd mInterstitialAd;

    /**
     * Levels from this one on lock edges, and the level equal to it also opens with an explanation
     * overlay.
     */
    private static final int START_LOCKING_AT_LEVEL = 21;
    /**
     * One past the last playable level of 40; reaching it shows the final score and restarts the
     * game.
     */
    private static final int END_AT_LEVEL = 41;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise the mobile ads SDK
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Setup an interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        Configurations.init();
        Typeface defaultTypeface = Typeface.createFromAsset(getAssets(), "TruenoBd.ttf");
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "TruenoBdOl.ttf");
        setContentView(R.layout.activity_main);
        Button btnPrint = findViewById(R.id.btn_print);
        final ImageViewButton btnReset = findViewById(R.id.btn_reset);
        final ImageViewButton btnMagnify = findViewById(R.id.btn_magnify);
        final ImageViewButton btnState = findViewById(R.id.btn_state);
        txtInstructions = findViewById(R.id.txt_instructions);
        txtNext = findViewById(R.id.txt_next);
        clInfo = findViewById(R.id.cl_info);
        txtLevel = findViewById(R.id.txt_level);
        txtScore = findViewById(R.id.txt_score);
        txtFinalScore = findViewById(R.id.txt_final_score);
        final TextView txtYes = findViewById(R.id.txt_yes);
        final TextView txtNo = findViewById(R.id.txt_no);
        final TextView txtReset = findViewById(R.id.txt_reset);
        txtCompleted = findViewById(R.id.txt_completed);
        llButtons = findViewById(R.id.ll_buttons);

        txtInstructions.setTypeface(defaultTypeface);
        TextView txtTitle_level = findViewById(R.id.txt_title_level);
        txtTitle_level.setTypeface(titleTypeface);
        TextView txtTitle_score = findViewById(R.id.txt_title_score);
        txtTitle_score.setTypeface(titleTypeface);
        txtNext.setTypeface(titleTypeface);
        txtLevel.setTypeface(titleTypeface);
        txtScore.setTypeface(titleTypeface);
        txtYes.setTypeface(titleTypeface);
        txtNo.setTypeface(titleTypeface);
        txtReset.setTypeface(titleTypeface);
        txtCompleted.setTypeface(titleTypeface);
        txtFinalScore.setTypeface(titleTypeface);

        // Registers this activity for levelCompleted and levelStarted from the board.
        boardUI = findViewById(R.id.board_ui);
        boardUI.setListener(this);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardUI.printBoard();
            }
        });

        // Defaults to true when the key was never written, so a fresh install starts with the
        // instructions.
        boolean initialRun = MainApplication.getPreferences().getBoolean(INITIAL_RUN, true);

        // The reset prompt and the completion texts start hidden; the reset button and
        // levelCompleted reveal them.
        txtYes.setVisibility(View.INVISIBLE);
        txtNo.setVisibility(View.INVISIBLE);
        txtReset.setVisibility(View.INVISIBLE);
        txtCompleted.setVisibility(View.INVISIBLE);
        txtFinalScore.setVisibility(View.INVISIBLE);

        // On first run the board ignores input and edges stay unlocked until Next closes the
        // instructions.
        if (initialRun) {
            boardUI.ignoreInput = true;
            boardUI.setLockEdges(false);
            txtInstructions.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.INVISIBLE);
            clInfo.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
            txtInstructions.setText("Move the coloured segments around and between the rings so that each ring has one colour and each segment " +
                    "edge colour matches. Each coloured ring should be in its home position; the background of the ring. Display the solution if you are unsure.");
        }
        else {
            boardUI.ignoreInput = false;
            txtInstructions.setVisibility(View.GONE);
            llButtons.setVisibility(View.VISIBLE);
            clInfo.setVisibility(View.VISIBLE);
            txtNext.setVisibility(View.GONE);
        }

        // Confirms a reset. It costs 50 points, brings back the buttons and input, and resets the
        // board.
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llButtons.setVisibility(View.VISIBLE);
                txtYes.setVisibility(View.INVISIBLE);
                txtNo.setVisibility(View.INVISIBLE);
                txtReset.setVisibility(View.INVISIBLE);
                boardUI.ignoreInput = false;
                currentScore -= 50;
                txtScore.setText(currentScore + "");
                boardUI.resetBoard();
            }
        });
        // Cancels the reset prompt without changing the score or the board.
        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llButtons.setVisibility(View.VISIBLE);
                txtYes.setVisibility(View.INVISIBLE);
                txtNo.setVisibility(View.INVISIBLE);
                txtReset.setVisibility(View.INVISIBLE);
                boardUI.ignoreInput = false;
            }
        });
        // Closes whichever overlay is up: the first-run instructions, the level 21 notice or the
        // final score. Each of these sets the first-run flag to false.
        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getPreferences().put(INITIAL_RUN, false);
                txtInstructions.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                clInfo.setVisibility(View.VISIBLE);
                txtFinalScore.setVisibility(View.INVISIBLE);
                txtNext.setVisibility(View.GONE);
                boardUI.ignoreInput = false;
            }
        });
        btnMagnify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magnify = !magnify;
                boardUI.magnifyView(magnify);
                btnMagnify.setImageResource(magnify ? R.drawable.ic_magnify_minus : R.drawable.ic_magnify_plus);
            }
        });
        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solution = !solution;
                boardUI.showSolution(solution);
                btnState.setImageResource(solution ? R.drawable.ic_current : R.drawable.ic_solution);
            }
        });
        // Only asks for confirmation. Board input stays blocked until Yes or No is tapped.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llButtons.setVisibility(View.INVISIBLE);
                txtYes.setVisibility(View.VISIBLE);
                txtNo.setVisibility(View.VISIBLE);
                txtReset.setVisibility(View.VISIBLE);
                boardUI.ignoreInput = true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to level 1 when nothing has been saved yet.
        currentGameLevel = MainApplication.getPreferences().getInt(CURRENT_GAME_LEVEL, 1);
        txtLevel.setText(currentGameLevel + " / 40");

        // While the first-run flag is set, every resume rebuilds the board with initToLevel(3)
        // instead of loading the saved puzzle state.
        if (MainApplication.getPreferences().getBoolean(INITIAL_RUN, true)) {
            boardUI.initToLevel(3);
        }
        else {
            boardUI.loadCurrentPuzzleState();
        }

        // Load a request
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The score is read here rather than in onCreate, so it matches what the last onPause
        // stored.
        currentScore = MainApplication.getPreferences().getInt(CURRENT_GAME_SCORE, 0);
        txtScore.setText(currentScore + "");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving the board, level and score here lets progress survive the activity being stopped
        // or destroyed.
        boardUI.saveCurrentPuzzleState();
        MainApplication.getPreferences().put(CURRENT_GAME_LEVEL, currentGameLevel);
        MainApplication.getPreferences().put(CURRENT_GAME_SCORE, currentScore);
    }

    @Override
    public void levelCompleted() {

        MainApplication.playSound(MainApplication.Sound.COMPLETED);
        txtCompleted.setVisibility(View.VISIBLE);
        llButtons.setVisibility(View.INVISIBLE);
        // The score is saved at once, but the new level is only saved in the next onPause.
        currentScore += 50;
        txtScore.setText(currentScore + "");
        MainApplication.getPreferences().put(CURRENT_GAME_SCORE, currentScore);
        currentGameLevel++;

        // Picks the offset passed to transitionBoardToNextRound from the new level. The steps 3 to
        // 7 over levels 1–20 repeat for 21–40, and 41 gets 3. For example, finishing level 12
        // gives level 13 and an offset of 5, and finishing level 20 gives level 21 and an offset
        // of 3. Any level not listed keeps the default 7.
        int solutionOffset = 7;
        switch (currentGameLevel) {
            case 1:
            case 2:
            case 3:
            case 4: solutionOffset = 3; break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: solutionOffset = 4; break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: solutionOffset = 5; break;
            case 15:
            case 16:
            case 17: solutionOffset = 6; break;
            case 18:
            case 19:
            case 20: solutionOffset = 7; break;
            case 21:
            case 22:
            case 23:
            case 24: solutionOffset = 3; break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29: solutionOffset = 4; break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34: solutionOffset = 5; break;
            case 35:
            case 36:
            case 37: solutionOffset = 6; break;
            case 38:
            case 39:
            case 40: solutionOffset = 7; break;
            case 41: solutionOffset = 3; break;

        }

        // Must be set before the transition, so the next board already uses the rule for its
        // level.
        if (currentGameLevel >= START_LOCKING_AT_LEVEL) {
            boardUI.setLockEdges(true);
        }
        else {
            boardUI.setLockEdges(false);
        }
        boardUI.transitionBoardToNextRound(solutionOffset);
    }

    @Override
    public void levelStarted() {

        // Check if an interstitial should be shown
        double rand = Math.random();
        Log.v("TAG", "Rand = " + rand);
        // Math.random is uniform in [0, 1), so an ad is attempted about 58% of the time, and only
        // from level 3 on. If no ad has loaded yet the chance is skipped and nothing waits.
        if (rand > 0.42 && currentGameLevel > 2) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.v("TAG", "The interstitial wasn't loaded yet.");
            }
        }

        // Request a new interstitial
        // Reloads after every check, so an ad may be ready for the next round.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The first locking level stops input and explains fusing. Next then closes the overlay.
        if (currentGameLevel == START_LOCKING_AT_LEVEL) {
            boardUI.ignoreInput = true;
            txtCompleted.setVisibility(View.INVISIBLE);
            txtInstructions.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.INVISIBLE);
            clInfo.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
            txtLevel.setText(currentGameLevel + " / 40");
            txtInstructions.setText("From now on if two segments of the same colour with matching edges touch, the two segments fuse together.");
        }
        else if (currentGameLevel == END_AT_LEVEL) {
            boardUI.ignoreInput = true;
            txtCompleted.setVisibility(View.INVISIBLE);
            txtFinalScore.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.INVISIBLE);
            clInfo.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.VISIBLE);
            txtLevel.setText(currentGameLevel + "");
            txtFinalScore.setText("Congratulations!\nFinal Score: " + currentScore);
            // The game restarts at level 1 with a score of 0 and no locking. These values are
            // persisted by the next onPause.
            currentGameLevel = 1;
            currentScore = 0;
            boardUI.setLockEdges(false);
            txtLevel.setText(currentGameLevel + " / 40");
            txtScore.setText(currentScore + "");
        }
        else {
            // For an ordinary level, input and the buttons come back and the level label moves on.
            boardUI.ignoreInput = false;
            txtCompleted.setVisibility(View.INVISIBLE);
            llButtons.setVisibility(View.VISIBLE);
            txtLevel.setText(currentGameLevel + " / 40");
        }
    }
}
