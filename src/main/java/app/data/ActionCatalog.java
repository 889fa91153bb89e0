package app.data;

import app.model.AppInfo;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The actions a panel slot can hold besides an app. Each list is built anew, so callers may
 * change it.
 */
public class ActionCatalog {

    /**
     * These ids are the cases in getIcon; changing one here needs the matching case changed there
     * too.
     */
    public static final AppInfo SCREEN_RECORD = new AppInfo(1039, "Screen record", null);
    public static final AppInfo SCREENSHOT = new AppInfo(1020, "Screenshot", null);
    public static final AppInfo FLASHLIGHT = new AppInfo(1010, "Flashlight", null);
    public static final AppInfo CAMERA = new AppInfo(1035, "Camera", null);
    public static final AppInfo CLOCK = new AppInfo(1050, "Clock", null);
    public static final AppInfo CALCULATOR = new AppInfo(1051, "Calculator", null);

    /**
     * All six actions, in slot order; also the panel's list until the user saves one.
     */
    public static ArrayList<AppInfo> getPopupActions() {
        return new ArrayList<>(Arrays.asList(SCREEN_RECORD, SCREENSHOT, FLASHLIGHT, CAMERA, CLOCK, CALCULATOR));
    }

    /**
     * The actions that work without an app to open.
     */
    public static ArrayList<AppInfo> getGestureActions() {
        // A subset of the popup actions, in the same order.
        return new ArrayList<>(Arrays.asList(SCREEN_RECORD, SCREENSHOT, FLASHLIGHT));
    }

    /**
     * The icon of an action; an app or an unknown id gets the add icon.
     */
    public static int getIcon(int actionId) {
        // Matches only the ids of the constants above; any other id, an app's included, falls to
        // the add icon.
        switch (actionId) {
            case 1039:
                return R.drawable.action_record;
            case 1020:
                return R.drawable.action_screenshot;
            case 1010:
                return R.drawable.action_flash;
            case 1035:
                return R.drawable.action_camera;
            case 1050:
                return R.drawable.action_clock;
            case 1051:
                return R.drawable.action_calculator;
            default:
                return R.drawable.action_add;
        }
    }
}
