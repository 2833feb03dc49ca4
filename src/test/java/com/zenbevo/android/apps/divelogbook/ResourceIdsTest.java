package com.zenbevo.android.apps.divelogbook;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    @Test
    public void literalIdsResolveToTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("unit_system", app.getString(0x7f100099));
        assertEquals(R.string.key_pref_unit_system, 0x7f100099);
    }
}
