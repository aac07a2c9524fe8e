package resource;

/**
 * Finds the app's own resources by type and name, as RTB.ResourceHelper does.
 */
public class ResourceHelper {

    public static int getResId(String type, String name) {
        return RTB.ResourceHelper.getResId(type, name);
    }
}
