package red.chat.whatsroulette.Activities;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application for the tests: a desktop JVM can't load Fresco's Android libraries,
 * so Fresco starts again with native code off, after the app's own start.
 */
public class TestRouletteAPP extends RouletteAPP {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
