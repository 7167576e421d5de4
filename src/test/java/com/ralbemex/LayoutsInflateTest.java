/*
 * Inflates every layout listed in R.layout into a fresh FrameLayout of a set-up FragmentActivity.
 * Each failure is collected with the field's name, so one run reports all broken layouts together
 * instead of stopping at the first.
 */
package com.ralbemex;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralbemex.chazhengxin.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of R inflates, with the project's own views in it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            // A new parent for each layout, so views attached by an earlier layout do not stay in
            // the tree.
            FrameLayout parent = new FrameLayout(activity);
            try {
                inflater.inflate(f.getInt(null), parent, true);
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue(failed.size() + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
