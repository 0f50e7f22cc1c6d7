package com.dalnoren.wangliao;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each starts as a fresh phone against the running backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshPhone() {
        Host.reset();
    }
}
