// Stand-in for PatternLockView's listener (com.andrognito.patternlockview), which no registry
// serves. Names as the app's callers write them; written from lockscreen/ callers.
package com.andrognito.patternlockview.e;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface a_2 {

    /** Drawing started: the first dot was touched. */
    void b();

    /** A dot was added; the pattern so far. */
    void b(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the whole drawn pattern. */
    void a(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void a();
}
