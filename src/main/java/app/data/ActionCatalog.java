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

    public static final AppInfo ITEM_1 = new AppInfo(1039, "Screen record", null);
    public static final AppInfo ITEM_2 = new AppInfo(1020, "Screenshot", null);
    public static final AppInfo ITEM_3 = new AppInfo(1010, "Flashlight", null);
    public static final AppInfo ITEM_4 = new AppInfo(1035, "Camera", null);
    public static final AppInfo ITEM_5 = new AppInfo(1050, "Clock", null);
    public static final AppInfo ITEM_6 = new AppInfo(1051, "Calculator", null);

    /**
     * All six actions, in slot order; also the panel's list until the user saves one.
     */
    public static ArrayList<AppInfo> getPopupActions() {
        return new ArrayList<>(Arrays.asList(ITEM_1, ITEM_2, ITEM_3, ITEM_4, ITEM_5, ITEM_6));
    }

    /**
     * The actions that work without an app to open.
     */
    public static ArrayList<AppInfo> getGestureActions() {
        return new ArrayList<>(Arrays.asList(ITEM_1, ITEM_2, ITEM_3));
    }

    /**
     * The icon of an action; an app or an unknown id gets the add icon.
     */
    public static int getIcon(int actionId) {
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
