/*
 * Test Application that prepares Firebase and Fresco for the JVM around RouletteAPP's own
 * onCreate.
 */
package red.chat.whatsroulette.Activities;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric's application for the tests. Robolectric doesn't create the manifest's content
 * providers, so this creates Firebase's init provider before the app starts, as Android does. A
 * desktop JVM can't load Fresco's Android libraries, so Fresco starts again with native code off.
 */
public class TestRouletteAPP extends RouletteAPP {
    @Override
    public void onCreate() {
        // Done before super.onCreate so that Firebase is initialised when the app's own setup
        // runs.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        SoLoader.setInTestMode();
        super.onCreate();
        // Shut down first so that the second initialize replaces the configuration super.onCreate
        // set up.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
