/*
 * Drives MyActivity as a device would and reports what shows beside the screen. Every input method
 * dispatches its event and then settles. While the game loop runs, settling waits for two more
 * posted frames and then drains the main looper, so the game thread has acted before the caller
 * checks state. launch builds a fresh controller, activity and accelerometer and resets the report
 * counters. restart pairs it with close, which tears down only a running activity. report compares
 * toasts, started intents, sound playbacks, banner visibility and finishing against what it
 * printed before.
 */
package com.garmenia.games.bubbledodge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as a device does it: launches MyActivity in Robolectric with an accelerometer,
 * hands it touches, tilts, keys, lifecycle, network and storage, idles the main looper after each,
 * and tells what a player would see or hear beside the screen.
 */
public final class Host {

  ActivityController<MyActivity> controller;
  MyActivity activity;
  private Sensor accelerometer;
  /**
   * Remembered so that each launch applies the last network state to the new activity's
   * connectivity service.
   */
  private boolean online = true;
  private boolean running;
  private boolean bannerShown;
  private boolean finished;
  private int toastsSeen;
  /**
   * Playbacks already reported for each sound, indexed like GameConstants.soundResources; cleared
   * on every launch.
   */
  private final int[] soundsSeen = new int[GameConstants.soundResources.length];

  public Host() {
    // launch does not touch the storage state, so a later setSdCard choice survives restart.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    launch();
  }

  private void launch() {
    controller = Robolectric.buildActivity(MyActivity.class);
    activity = controller.get();
    accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // Registered before setup, so the sensor is already present during the activity's create and
    // resume callbacks.
    shadowOf(activity.getSystemService(SensorManager.class)).addSensor(accelerometer);
    setOnline(online);
    // setup runs the activity through create, start and resume until it is visible.
    controller.setup();
    running = true;
    // Assumed shown at launch, so report prints a banner line only when visibility later changes.
    bannerShown = true;
    finished = false;
    Arrays.fill(soundsSeen, 0);
    idle();
  }

  /** Lets the game take what it was given: two frames while its loop runs, then the main looper. */
  private void settle() {
    // Without a running loop no frames arrive, so only the looper is drained.
    if (MyActivity.game.view.running) {
      DeviceSurface surface = surface();
      int frames = surface.frames;
      // The count is read after dispatch, so the second new frame was begun after the input
      // arrived; the first may have started before it. A timeout is ignored, and the looper is
      // drained anyway.
      await(() -> surface.frames >= frames + 2, 5000);
    }
    idle();
  }

  /** Runs what the game posted to the main thread. */
  public void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  public void waitFor(long ms) {
    // A condition that never holds turns await into a timed wait that still drains the main looper
    // about every 10 ms.
    await(() -> false, ms);
  }

  /** Waits until the condition holds, at most timeoutMs; tells whether it held. */
  public boolean await(BooleanSupplier condition, long timeoutMs) {
    // The condition is checked after each idle, so it sees what the game posted to the main
    // thread; even with a zero timeout it is checked once.
    long end = System.currentTimeMillis() + timeoutMs;
    while (true) {
      idle();
      if (condition.getAsBoolean()) {
        return true;
      }
      if (System.currentTimeMillis() > end) {
        return false;
      }
      sleep(10);
    }
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Rethrown unchecked so that callers need no throws clause.
      throw new IllegalStateException(e);
    }
  }

  private void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are both now, and the meta state is 0. The event is recycled after
    // dispatch, so no handler may keep a reference to it.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    activity.dispatchTouchEvent(event);
    event.recycle();
    settle();
  }

  public void press(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
  }

  public void release(float x, float y) {
    touch(MotionEvent.ACTION_UP, x, y);
  }

  public void tap(float x, float y) {
    // Each half settles on its own, so the game handles the press and the release in separate
    // frames.
    press(x, y);
    release(x, y);
  }

  public void hold(float x, float y, long ms) {
    press(x, y);
    // The press lasts in real time, and the main looper keeps being drained meanwhile.
    waitFor(ms);
    release(x, y);
  }

  /** An accelerometer reading with x = value, lying flat otherwise. */
  public void tilt(float value) {
    // The 9.81 on z is gravity; y stays 0.
    shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {value, 0f, 9.81f}).build());
    settle();
  }

  public void back() {
    // Down then up, both through the activity's dispatch, the way a key press arrives on a device.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    settle();
  }

  public void pause() {
    // Lifecycle calls only drain the looper; they do not wait for frames.
    controller.pause();
    idle();
  }

  public void resume() {
    controller.resume();
    idle();
  }

  /** The activity ends and a new one starts; stored preferences stay. */
  public void restart() {
    close();
    launch();
  }

  /** Ends the activity, if it still runs. */
  public void close() {
    // The running flag makes close idempotent, so the test teardown's close after an explicit one
    // does nothing.
    if (running) {
      running = false;
      // The activity is paused, stopped and destroyed in that order, as a finishing activity goes
      // through them.
      controller.pause().stop().destroy();
      idle();
    }
  }

  public void setOnline(boolean online) {
    this.online = online;
    NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
    NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
    // Only the mobile type is set, marked available, with both its state and its detailed state
    // following the flag.
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
        ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
  }

  public void setSdCard(boolean mounted) {
    ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
  }

  private static DeviceSurface surface() {
    // Looked up on every call rather than kept, because launch builds a new activity.
    return Shadow.extract(MyActivity.game.view);
  }

  /** The device takes the surface back between the game's check and its lock, once. */
  public void loseSurface() {
    surface().lose();
    settle();
  }

  /** The last frame on the screen. */
  public Bitmap frame() {
    return surface().frame();
  }

  public void shot(String file) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Needs at least one posted frame, since frame() is null before the first post.
      frame().compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  /** How often the sound of that index (1 to 5) has played since the launch. */
  public int played(int index) {
    // The index is 1-based and column 1 holds the resource id that playbacks are keyed by. For
    // example, played(3) reads soundResources[2][1].
    int resource = GameConstants.soundResources[index - 1][1];
    while (true) {
      try {
        return shadowOf(MyActivity.game.sounds.soundPool).getResourcePlaybacks(resource).size();
      } catch (ConcurrentModificationException e) {
        // the loop thread played a sound meanwhile; read again
      }
    }
  }

  public boolean bannerShown() {
    return activity.adView.getVisibility() == View.VISIBLE;
  }

  /** Prints what changed beside the screen since the last report. */
  public void report(PrintStream out) {
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    // toastsSeen carries over between calls, so each toast prints once; its text is read from the
    // shadow's field by reflection.
    for (; toastsSeen < toasts.size(); toastsSeen++) {
      out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
    }
    ShadowActivity.IntentForResult started;
    // Each started intent is taken off the shadow's queue as it is read, so it prints only once.
    while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
      Intent intent = started.intent;
      // A chooser carries the real intent in EXTRA_INTENT, whose action and stream are printed as
      // well; any other intent adds nothing.
      Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
      out.println("  started: " + intent.getAction() + " " + intent.getData() + " request " + started.requestCode
          + (inner == null ? "" : " with " + inner.getAction() + " " + inner.getParcelableExtra(Intent.EXTRA_STREAM)));
    }
    // Sounds and the banner need the current game and activity, so they are skipped once close has
    // ended the activity.
    if (running) {
      for (int i = 0; i < soundsSeen.length; i++) {
        // One line is printed per new playback. If sound 2 had 1 reported and now has 3, two lines
        // follow and the stored count becomes 3.
        for (int now = played(i + 1); soundsSeen[i] < now; soundsSeen[i]++) {
          out.println("  sound: " + activity.getResources().getResourceEntryName(GameConstants.soundResources[i][1]));
        }
      }
      if (bannerShown != bannerShown()) {
        bannerShown = !bannerShown;
        out.println("  banner: " + (bannerShown ? "shown" : "hidden"));
      }
    }
    // Printed once per launch, because launch clears finished.
    if (!finished && activity.isFinishing()) {
      finished = true;
      out.println("  finished");
    }
  }
}
