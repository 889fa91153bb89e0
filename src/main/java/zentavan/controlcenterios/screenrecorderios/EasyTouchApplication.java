package zentavan.controlcenterios.screenrecorderios;

import android.app.Application;

import app.common.PermissionUtils;
import app.common.PrefsUtils;
import app.data.ActionCatalog;
import app.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * State shared across the app: the torch flag and the panel's saved action list.
 */
public class EasyTouchApplication extends Application {

    /**
     * Set by ControlCenterService's torch callback, read by FlashlightController.
     */
    public boolean flashlightOn;

    /**
     * Stays empty until loadActionList runs, and getActionList returns this empty list before
     * then.
     */
    private ArrayList<AppInfo> actionList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The language picked in LanguageDialog, saved under "language", holds after a restart.
        PermissionUtils.applyLanguage(this);
    }

    /**
     * Reads the panel's list saved as "list_main"; the catalog's actions while none is saved.
     */
    public void loadActionList() {
        String saved = PrefsUtils.getString("list_main", this);
        // The catalog list is set first, so a missing value or a parse failure leaves it in use.
        actionList = ActionCatalog.getPopupActions();
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            ArrayList<AppInfo> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // id is required: a missing one throws, and the whole saved list is dropped. Any
                // other missing field becomes null.
                AppInfo appInfo = new AppInfo(item.getInt("id"), item.optString("title", null), item.optString("package", null));
                appInfo.setIconUrl(item.optString("icon", null));
                items.add(appInfo);
            }
            // Replaced only after every entry has parsed, so a failure never leaves a partial
            // list.
            actionList = items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<AppInfo> getActionList() {
        // This is the live list, not a copy.
        return actionList;
    }

    /**
     * Saves the list as JSON under key; "list_main" also becomes the list in use.
     */
    public void saveList(String key, ArrayList<AppInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AppInfo appInfo : list) {
                JSONObject item = new JSONObject();
                item.put("id", appInfo.getActionId());
                // put drops a null value, and optString gives null back for it.
                item.put("title", appInfo.getTitle());
                item.put("package", appInfo.getPackageName());
                item.put("icon", appInfo.getIconUrl());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is saved on failure, and the list in use stays as it was.
            return;
        }
        PrefsUtils.putString(key, array.toString(), this);
        if ("list_main".equals(key)) {
            // A copy, so later in-place edits to the caller's list, as PanelSlotAdapter makes,
            // take effect only when saved again.
            actionList = new ArrayList<>(list);
        }
    }

    /**
     * Names of the theme drawables.
     */
    public ArrayList<String> getThemes() {
        // Built fresh on each call, so callers may change it.
        return new ArrayList<>(Arrays.asList("theme_1", "theme_2", "theme_3"));
    }
}
