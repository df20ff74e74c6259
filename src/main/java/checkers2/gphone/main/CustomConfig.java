/*
 * Fixed game identifiers, plus the millisecond choices for whole-game and per-turn timers.
 */
package checkers2.gphone.main;

public class CustomConfig {
    public static final String GAME_ID          = "3";
    public static final String GAME_NAME        = "Checkers";
    public static final String PACKAGE_NAME     = "checkers2.gphone.main";

    // time set
    public static final int[] GAMEPLAY_TIMER    = {5*60*1000, 10*60*1000, 15*60*1000, 30*60*1000};
    /**
     * Per-turn choices of 19, 29, 59 and 99 seconds.
     */
    public static final int[] TURN_TIMER        = {19*1000, 29*1000, 59*1000, 99*1000};
}
