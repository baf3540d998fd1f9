/*
 * Configures Robolectric so that the app runs on real framework code where Robolectric's fakes
 * would get in the way. The class-loader configuration leaves org.apache.http classes
 * uninstrumented. getExtraShadows adds shadows for every test method: bare ones for TabActivity,
 * TabHost and TabSpec, one that denies SDK-sandbox activity intents, one that routes fragment tags
 * to support-v4, and one that spreads a provider's widget updates to each of its widgets.
 */
package ru.dorrelor.caralarm;

import android.app.FragmentController;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TabHost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric as the app's host: the device's own parts that the test host lacks or fakes.
 * httpclient's org.apache.http classes are taken instead of the framework's copies; the real
 * TabActivity and TabHost start the tabs; support-v4's FragmentActivity reads its own fragment tags;
 * the home screen shows the widget's updates.
 */
public class CaRunner extends RobolectricTestRunner {

    public CaRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps the sandbox class loader from instrumenting this package, so
        // its classes load as plain classes from the test classpath.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        // These shadows take the place of Robolectric's default shadows for the same classes in
        // every test this runner drives.
        return new Class<?>[]{RealTabActivity.class, RealTabHost.class, RealTabSpec.class,
                NoSandboxActivities.class, SupportFragmentTags.class, HomeScreen.class};
    }

    /** The home screen shows a provider's update on each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The provider form of the call is redirected to the per-id form with all of the
            // provider's widget ids, so the update is recorded for each widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * This shadow has no superclass and no methods, so every TabSpec call reaches the framework's
     * own code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * It applies from API 34 to a hidden class looked up by name. Answering false means that no
     * intent is taken as a sandbox activity, so activities start the normal way.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** The platform takes every fragment tag for its own fragments; support-v4 r7 reads them itself. */
    @Implements(FragmentController.class)
    public static class SupportFragmentTags {
        /**
         * This is the intercepted controller itself, used to call its real method when the context
         * is not a support activity.
         */
        @RealObject
        private FragmentController real;

        @Implementation
        protected View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // A support FragmentActivity answers first with its own onCreateView. A null result
            // there leaves the inflater to build the view as usual.
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).onCreateView(name, context, attrs);
            }
            // @Direct calls the real FragmentController method and bypasses this shadow. Other
            // activities keep the platform's fragment handling, and the call does not loop back
            // into onCreateView here.
            return reflector(Reflector.class, real).onCreateView(parent, name, context, attrs);
        }

        @ForType(FragmentController.class)
        interface Reflector {
            @Direct
            View onCreateView(View parent, String name, Context context, AttributeSet attrs);
        }
    }
}
