package com.talbeto.mathbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the host does: the launcher activity that the manifest names, until the screen
 * it asks for.
 */
class Avvio {

    static MainActivity avviaApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String nome = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(nome);
        Activity splash = Robolectric.buildActivity(classe, launcher).setup().get();
        return Robolectric.buildActivity(MainActivity.class, prossimaSchermata(splash)).setup().get();
    }

    /** Lets background work and the main looper run until the activity asks for another screen. */
    static Intent prossimaSchermata(Activity activity) throws Exception {
        long limite = System.currentTimeMillis() + 10_000;
        Intent prossima;
        while ((prossima = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("no screen started");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return prossima;
    }
}
