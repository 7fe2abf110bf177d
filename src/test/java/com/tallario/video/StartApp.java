package com.tallario.video;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The start: runs the app under Robolectric from its launcher, prints the screen it reaches and writes its PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity screen = Host.follow(Host.launch(null), 6000);
        Host.pump(2000);
        System.out.println("Reached " + screen.getClass().getName());
        System.out.println(Host.tree(screen.getWindow().getDecorView()));
        File png = new File("target/start.png");
        Host.png(screen, png);
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
