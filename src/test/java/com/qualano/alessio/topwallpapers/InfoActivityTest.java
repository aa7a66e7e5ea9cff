/*
 * Checks the info screen's title and that each of its four rows starts an ACTION_VIEW intent for
 * its own page.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.background.haloinc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info screen opens and each row starts a view of its page. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    @Test
    public void eachRowOpensItsPage() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("Info", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Parallel arrays: row i must open page i.
        int[] rows = {R.id.rate_us_btn, R.id.copyright_row, R.id.information_row, R.id.privacy_policy_row};
        String[] pages = {"market://details?id=com.background.haloinc", "https://app.example/copyright/",
                "https://info.app.example/", "https://app.example/privacy-policy/"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // Taking the intent consumes it, so each loop round reads the intent of its own click.
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }
}
