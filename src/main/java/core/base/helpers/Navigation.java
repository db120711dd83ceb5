package core.base.helpers;

public class Navigation {
    private static int selectedItem;

    public static void setSelectedItem(int id) {
        selectedItem = id;
    }
}
