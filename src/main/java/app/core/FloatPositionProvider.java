package app.core;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The Provider behind StoragePaths.apkProviderUri: saves the floating button position across
 * processes. call("method_get_float_btn_position") returns x_pos/y_pos (-1 if never saved), and
 * call("method_update_float_btn_position", extras{x_pos,y_pos}) saves them.
 */
public class FloatPositionProvider extends BaseContentProvider {
    private static final String GET = "method_get_float_btn_position";
    private static final String UPDATE = "method_update_float_btn_position";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Mode 0 is MODE_PRIVATE. Other processes reach this file only through the provider's
        // call.
        SharedPreferences prefs = getContext().getSharedPreferences("float_btn_position", 0);
        Bundle result = new Bundle();
        if (GET.equals(method)) {
            result.putInt("x_pos", prefs.getInt("x_pos", -1));
            result.putInt("y_pos", prefs.getInt("y_pos", -1));
        } else if (UPDATE.equals(method) && extras != null) {
            // A key missing from extras is stored as -1, which GET then reports as never saved.
            prefs.edit().putInt("x_pos", extras.getInt("x_pos", -1)).putInt("y_pos", extras.getInt("y_pos", -1)).apply();
        }
        // An unknown method, or UPDATE without extras, returns an empty Bundle.
        return result;
    }
}
