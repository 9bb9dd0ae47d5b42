package com.norradex.kaleemat;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless device (in-memory record store),
 * and drives it as the phone does: commands by their labels, keys.
 */
public final class Emulator {
  /**
   * Every wait below gives up after 10000 ms (10 s).
   */
  private static final long TIMEOUT = 10000;
  /**
   * Only the first start boots the headless emulator; later starts in the same JVM restart the
   * MIDlet on that same emulator.
   */
  private static boolean booted;

  /** A new start of the MIDlet; with the settings saved so far, or with none. */
  public static synchronized Kaleemat start(boolean keepSettings) throws Exception {
    // With no saved settings the MIDlet starts from its defaults; a store that does not exist
    // throws, which is ignored here.
    if (!keepSettings) {
      try {
        RecordStore.deleteRecordStore("settings");
      } catch (Exception none) {
      }
    }
    // Kept so that a start which leaves the previous instance current is caught below.
    Object before = MIDletBridge.getCurrentMIDlet();
    if (!booted) {
      booted = true;
      Headless.main(new String[] {"--usesystemclassloader", Kaleemat.class.getName()});
    } else {
      ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }
    Object midlet = MIDletBridge.getCurrentMIDlet();
    if (midlet == before || !(midlet instanceof Kaleemat)) {
      throw new IllegalStateException("MIDlet did not start: " + midlet);
    }
    return (Kaleemat) midlet;
  }

  public static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Waits until the display shows the given screen. */
  public static Displayable awaitScreen(Displayable screen) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT;
    // Compares by identity and polls every 20 ms.
    while (display().getCurrent() != screen) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("not shown: " + screen + ", showing " + display().getCurrent());
      }
      Thread.sleep(20);
    }
    return screen;
  }

  /** Waits until the display shows a screen other than the given one. */
  public static Displayable awaitOther(Displayable screen) throws InterruptedException {
    long end = System.currentTimeMillis() + TIMEOUT;
    // Null counts as nothing shown yet, so awaitOther(null) waits for the first screen of a new
    // start.
    while (display().getCurrent() == screen || display().getCurrent() == null) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("still showing " + screen);
      }
      Thread.sleep(20);
    }
    return display().getCurrent();
  }

  /** Presses keys on the current screen and waits until the screen has handled them. */
  public static void key(int... codes) throws InterruptedException {
    for (int code : codes) {
      display().keyPressed(code);
    }
    // callSerially runs its Runnable in order with the event stream, so when it runs the keys
    // pressed above have been handled.
    final Object done = new Object();
    // The flag keeps a run that ends before wait() begins from being missed; after TIMEOUT the
    // method returns without failing.
    final boolean[] ran = new boolean[1];
    display().getDisplay().callSerially(new Runnable() {
      public void run() {
        synchronized (done) {
          ran[0] = true;
          done.notifyAll();
        }
      }
    });
    synchronized (done) {
      if (!ran[0]) {
        done.wait(TIMEOUT);
      }
    }
  }

  /** Picks the command of the given label on the current screen. */
  public static void command(String label) {
    // Labels must match exactly; the first match wins, and the command goes to the screen shown at
    // the start.
    Displayable d = display().getCurrent();
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label)) {
        display().commandAction(c, d);
        return;
      }
    }
    throw new AssertionError("no command '" + label + "' on " + d.getTitle());
  }

  /**
   * Reads private state by reflection; only fields declared in the object's own class are found,
   * not inherited ones.
   */
  public static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Waits until the searching thread has nothing left to do. */
  public static void awaitIdle(Kaleemat app) throws Exception {
    Thread worker = (Thread) field(app, "worker");
    Thread.sleep(100); // a worker just notified still reads as waiting until it wakes
    long end = System.currentTimeMillis() + TIMEOUT;
    while (System.currentTimeMillis() < end) {
      // Only WAITING with no search requested counts as idle; a running worker, one in a timed
      // wait or a request not yet taken keeps this loop waiting.
      if (worker.getState() == Thread.State.WAITING && !((Boolean) field(app, "searchRequested")).booleanValue()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("search did not end");
  }
}
