/*
 * Maps stored modes to styles by position: ordinal(2) is 1, DOWN_AND_UP, and values(2) keeps the
 * first two styles.
 */
package common;

/** The notification's three styles, by the stored mode: 1 speed, 2 down and up, 3 down only. */
public enum IconStyle {
    SPEED, DOWN_AND_UP, DOWN_ONLY;

    public static int ordinal(int mode) {
        return mode - 1;
    }

    public static IconStyle[] values(int count) {
        return java.util.Arrays.copyOf(values(), count);
    }
}
