/*
 * Reads the file named by the steps system property and runs each line that is not blank and not a
 * # comment as one Host call, chosen by its first word. The host's report is printed after the
 * launch and after every step, so each echoed step is followed by its side effects. An unknown
 * word throws and ends the run; the host is closed at the end.
 */
package com.garmenia.games.bubbledodge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the game in Robolectric, its host here, from a file of steps, one a line:
 * mvn -q test -Dtest=Play -Dsteps=FILE. The steps are listed in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

  @Test
  public void play() throws Exception {
    Host host = new Host();
    host.report(System.out);
    for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
      // Trimming first means a blank line splits into one empty word, which the next check skips.
      String[] word = line.trim().split("\\s+");
      if (word[0].isEmpty() || word[0].startsWith("#")) {
        continue;
      }
      System.out.println("> " + line.trim());
      switch (word[0]) {
        case "tap": host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
        case "hold": host.hold(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Long.parseLong(word[3])); break;
        case "tilt": host.tilt(Float.parseFloat(word[1])); break;
        case "wait": host.waitFor(Long.parseLong(word[1])); break;
        case "back": host.back(); break;
        case "pause": host.pause(); break;
        case "resume": host.resume(); break;
        case "restart": host.restart(); break;
        case "offline": host.setOnline(false); break;
        case "online": host.setOnline(true); break;
        // Any word other than on unmounts the card.
        case "sdcard": host.setSdCard(word[1].equals("on")); break;
        case "shot": host.shot(word[1]); break;
        default: throw new IllegalArgumentException("unknown step: " + line);
      }
      host.report(System.out);
    }
    host.close();
  }
}
