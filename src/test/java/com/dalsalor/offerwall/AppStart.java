package com.dalsalor.offerwall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app from its launcher activity with the server replacement
 * running, lets it settle, prints what the screen shows and writes target/screen.png.
 * Not part of the default test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Host host = new Host().launch().run(Long.getLong("start.millis", 8000));
        System.out.println(host.screen());
        host.png("target/screen.png");
        System.out.println("screen written to target/screen.png");
    }
}
