/*
 * Checks the debug settings screen. Editing the domain preference must rewrite the static
 * SUPrefs.domain and show a notice dialog. Checking the memory box must add a window whose
 * memory_usage text starts with "Memory usage: ", and unchecking it must remove that window at
 * once. overlayText reads the windows the shadow window manager holds.
 */
package com.obrotia.android.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.R;
import com.obrotia.android.app.TestSupport;
import com.obrotia.android.app.activity.DebugSettingsActivity;
import com.obrotia.api.SUPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The debug settings: the API domain and the memory-usage overlay. */
@RunWith(AppTestRunner.class)
public class DebugSettingsTest {

    /**
     * Captured when JUnit builds the test instance, which happens before the test changes the
     * static domain.
     */
    private final String domain = SUPrefs.domain;

    @After
    public void tearDown() {
        // Restores the static domain so the changed value does not leak into later tests.
        SUPrefs.domain = domain;
        TestSupport.tearDown();
    }

    @Test
    public void domainSettingPointsTheApiElsewhereAndMemoryOverlayFollowsItsBox() throws Exception {
        DebugSettingsActivity activity = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();

        ((EditTextPreference) activity.findPreference(activity.getString(R.string.debug_setting_category_domain)))
                .setText("staging.service.example");
        assertEquals("staging.service.example", SUPrefs.domain);
        // The most recently created dialog is taken as the notice triggered by the domain change.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertTrue(notice.isShowing());

        // GET_TASKS is granted before the box is checked, so the overlay can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.GET_TASKS");
        CheckBoxPreference memory = (CheckBoxPreference) activity.findPreference(
                activity.getString(R.string.debug_setting_category_memory));
        memory.setChecked(true);
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE));
        // The overlay text can appear later, so this polls until it does.
        TestSupport.waitFor(() -> overlayText(windows).startsWith("Memory usage: "));

        memory.setChecked(false);
        // Checked with no wait, so the overlay window must be gone as soon as the box is
        // unchecked.
        assertEquals("", overlayText(windows));
    }

    /** The memory overlay's text, or "" when no overlay window is shown. */
    private static String overlayText(ShadowWindowManagerImpl windows) {
        // Scans every attached view; the first one holding a memory_usage TextView gives the
        // result.
        for (View view : windows.getViews()) {
            TextView text = view.findViewById(R.id.memory_usage);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return "";
    }
}
