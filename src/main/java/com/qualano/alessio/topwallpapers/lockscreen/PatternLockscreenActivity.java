/*
 * Records a new unlock pattern in two passes. The first completed pattern of two or more dots is
 * kept when Ok is pressed. The second drawing must equal it, and then Ok stores it through
 * LockScreenPrefs and closes the activity. savedPattern holds the first pass and decides what Ok
 * does.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.background.haloinc.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class PatternLockscreenActivity extends AppCompatActivity {

    /**
     * Null until the first Ok; after that every completed pattern is compared against it.
     */
    private List<PatternLockView.Dot> savedPattern = null;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_lockscreen);

        toolbar = findViewById(com.background.haloinc.R.id.toolbar);

        setSupportActionBar(toolbar);
        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Button okButton = findViewById(com.background.haloinc.R.id.ok_button_patterlock);

        final PatternLockView patternLockView = findViewById(com.background.haloinc.R.id.pattern_lock_view);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onCleared() {
                okButton.setEnabled(false);
            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // A one-dot pattern never enables Ok; in the second pass a different pattern shows
                // the wrong-pattern message and keeps Ok disabled.
                if (pattern.size() > 1) {
                    if (savedPattern == null || savedPattern.equals(pattern)) {
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                        pattern.clear();
                        Snackbar.make(findViewById(com.background.haloinc.R.id.myCoordinatorLayout), com.background.haloinc.R.string.wrong_patter, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    okButton.setEnabled(false);
                }
            }

            @Override
            public void onStarted() {
                okButton.setEnabled(false);
            }

            @Override
            public void onProgress(List<PatternLockView.Dot> pattern) {}
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the second press the first-pass pattern, which the second drawing matched, is
                // saved; on the first press the drawn pattern is kept, the view is cleared and the
                // button is relabelled Ok for the confirming pass.
                if (savedPattern != null) {
                    LockScreenPrefs.savePattern(
                            getApplicationContext(),
                            savedPattern
                    );
                    finish();
                }
                else {
                    savedPattern = patternLockView.getPattern();
                    patternLockView.clearPattern();
                    okButton.setEnabled(false);
                    okButton.setText(android.R.string.ok);
                }
            }
        });
    }
}
