package com.caltevan.puzzlewheel;

/**
 * Holds fixed values shared by the app; it has static members only.
 */
public class Constants {

    public static final int MIN_ANGLE_RESOLUTION = 5; // Minimum angular resolution

}
