package resource;

import com.common.common.UserApp;

/**
 * Reads the app's string resources by name; "" when there is none of that name.
 */
public class ResourceReader {

    public static String getString(String name) {
        int id = ResourceHelper.getResId("string", name);
        return id == 0 ? "" : UserApp.curApp().getString(id);
    }
}
