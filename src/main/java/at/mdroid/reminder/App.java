package at.mdroid.reminder;

/**
 * State shared by the app's screens for as long as the process lives.
 */
public class App {

    /**
     * Stored by ordinal (see ReminderPreferences), so the order must stay; 0 is the default.
     */
    public enum ThemeColor {
        YELLOW, GREEN, PINK, PURPLE, BLUE, YELLOW_LIGHT, GREEN_LIGHT, PINK_LIGHT, PURPLE_LIGHT, BLUE_LIGHT
    }

    /* The theme colour in use; null until AppDateUtils.applyTheme first reads the stored one */
    public static ThemeColor selectedColor;
    /* The stored theme colour at the first applyTheme call */
    public static ThemeColor initialThemeColor;
    /* The theme colour before the settings screen was opened */
    public static ThemeColor previousTheme;
    /* Whether MainActivity exists, so DeleteReceiver can hand a deletion to it */
    public static boolean mainActivityRunning;
}
