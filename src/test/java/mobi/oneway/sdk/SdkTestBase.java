/*
 * Gives every Robolectric test that extends it a ready SDK: JUnit runs configureSdk before the
 * subclass's own @Before methods, so those already see app set and the SDK configured with the
 * privacy flag on.
 */
package mobi.oneway.sdk;

import android.app.Application;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;

/** Configures the SDK on this test's application, with every privacy flag on. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;

    @Before
    public void configureSdk() {
        app = RuntimeEnvironment.getApplication();
        OnewaySdk.configure(app, "test-app");
        PrivacyConfig.getInstance().setAllowAllOptionalInfo(true);
    }
}
