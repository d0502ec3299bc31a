package com.galbeza.vybe;

import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.galbeza.vybe.views.ViewContacts;

import java.lang.reflect.Field;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Taps the first row, as the user starts a selection, and gives the action mode's menu. */
    static Menu startContactSelection(ViewContacts contacts) {
        ListView list = contacts.listViewContacts;
        list.performItemClick(list.getChildAt(0), 0, 0);
        try {
            Field field = ViewContacts.class.getDeclaredField("actionMode");
            field.setAccessible(true);
            return ((ActionMode) field.get(contacts)).getMenu();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
