/*
 * Reads every public field of R.layout by reflection and inflates each id in a Holo Light themed
 * context, using a throwaway FrameLayout parent without attaching. A layout that throws while
 * inflating fails the test with its own name in the message. The three names in UNUSED are
 * skipped.
 */
package com.velrotro.haierfreezer;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /** R.java names these, but no code inflates them, so res/ holds no file for them. */
    private static final List<String> UNUSED = Arrays.asList(
            "activity_check_plan_map", "check_plan_list_item", "search_result_null");

    @Test
    public void everyLayoutInflatesInTheAppTheme() throws Exception {
        // The theme wrapper lets ?attr references in the layouts resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Holo_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field field : R.layout.class.getFields()) {
            if (UNUSED.contains(field.getName())) continue;
            try {
                // Passing a parent lets the root's layout_* attributes be read; with attachToRoot
                // false, the inflated root itself is returned.
                assertNotNull(inflater.inflate(field.getInt(null), new FrameLayout(context), false));
            } catch (Throwable t) {
                // Catches any Throwable, errors included, so every failure reports which layout
                // caused it.
                throw new AssertionError("layout " + field.getName() + " does not inflate", t);
            }
        }
    }
}
