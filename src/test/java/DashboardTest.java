/*
 * Runs Dashboard against a pseudo-terminal that socat creates, so the dashboard's real serial code
 * reads telemetry the test writes and the test reads back the commands the dashboard writes. Each
 * test gets a fresh port in startBoard and loses it in stopBoard. feed() ends every batch with a
 * Temp line and waits for it, so the checks after it see the earlier lines already parsed, given
 * they are read in order. sent() takes an exact byte count and then checks that nothing else
 * follows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.serial.Serial;

// socat plays the M0-V board: its stdin reaches the dashboard, its stdout is what the dashboard sends.
class DashboardTest {

  Dashboard d = new Dashboard();
  Process board;
  Path link;

  @BeforeEach
  void startBoard() throws Exception {
    // A new temp directory per test, so the link socat creates never clashes with an earlier run.
    link = Files.createTempDirectory("m0v").resolve("tty");
    board = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "STDIO").start();
    // socat creates the link after it starts; wait up to 100 × 50 ms = 5 s so openSerialPort has a
    // device to open.
    for (int i = 0; i < 100 && !Files.exists(link); i++) Thread.sleep(50);
    d.openSerialPort(link.toString());
  }

  @AfterEach
  void stopBoard() {
    // Some tests set the port to null themselves.
    if (d.port != null) d.port.stop();
    board.destroy();
  }

  // Sends the lines and a last "Temp: 7.5", then waits until the dashboard has read them all.
  void feed(String lines) throws Exception {
    board.getOutputStream().write((lines + "Temp: 7.5\n").getBytes(StandardCharsets.UTF_8));
    board.getOutputStream().flush();
    for (int i = 0; i < 100 && d.temp != 7.5f; i++) Thread.sleep(50);
    // Fails if the last line was not read within 5 s.
    assertEquals(7.5f, d.temp);
  }

  // What the dashboard sent, n bytes, then nothing more within 300 ms.
  String sent(int n) throws Exception {
    InputStream in = board.getInputStream();
    byte[] b = new byte[n];
    int got = 0;
    for (int i = 0; i < 100 && got < n; i++) {
      // read can return fewer bytes than asked for, so got advances the offset until n bytes have
      // come.
      if (in.available() > 0) got += in.read(b, got, n - got);
      else Thread.sleep(50);
    }
    Thread.sleep(300);
    // A quiet 300 ms with nothing waiting shows no extra or repeated command was sent.
    assertEquals(0, in.available());
    return new String(b, 0, got, StandardCharsets.UTF_8);
  }

  @Test
  void telemetryLinesFillThePanels() throws Exception {
    feed("Pitch: 1.5\nPitch: 1.5 Roll: -2.25 Yaw: 30\nAccel: 0.5 -0.25 1.0\nGyro: 1.6 -2.4 0.3\n");
    assertArrayEquals(new float[] {1.5f, -2.25f, 30}, new float[] {d.pitch, d.roll, d.yaw});
    assertArrayEquals(new float[] {0.5f, -0.25f, 1}, new float[] {d.ax_g, d.ay_g, d.az_g});
    // Raw counts are g × 16384: 0.5 gives 8192, −0.25 gives −4096.
    assertArrayEquals(new int[] {8192, -4096, 16384}, new int[] {d.ax, d.ay, d.az});
    assertEquals(List.of(List.of(8192), List.of(-4096), List.of(16384), List.of(0.5f), List.of(-0.25f), List.of(1f)),
                 List.of(d.histAx, d.histAy, d.histAz, d.histAxG, d.histAyG, d.histAzG));
    // Gyro values are expected rounded to the nearest integer: 1.6 gives 2, −2.4 gives −2, 0.3
    // gives 0.
    assertArrayEquals(new int[] {2, -2, 0}, new int[] {d.gx, d.gy, d.gz});
    // While the test holds d's lock, the serial reader is expected to block before appending, so
    // histAx still holds one sample after 300 ms.
    synchronized (d) { // as draw() holds it while it reads a history
      board.getOutputStream().write("Accel: 1 1 1\n".getBytes(StandardCharsets.UTF_8));
      board.getOutputStream().flush();
      Thread.sleep(300);
      assertEquals(List.of(8192), d.histAx);
    }
  }

  @Test
  void irCodesKeepTheLastFive() throws Exception {
    feed("IR raw: 0xA1\nIR raw: 0xA2\nIR raw: 0xA3\nIR raw: 0xA4\nIR raw: 0xA5\nIR raw: 0x20DF10EF\n");
    // Six codes arrive and only the last five stay, so A1 is dropped; the 0x prefix is removed.
    assertEquals(List.of("A2", "A3", "A4", "A5", "20DF10EF"), d.irCodes);
  }

  @Test
  void servoSlidersSendBothAngles() throws Exception {
    d.servo1Angle(45.9f);
    // 45.9 becomes 45; 90 is servo 2's angle before any change, and both angles go out in every
    // command.
    assertEquals("S,45,90\n", sent(8));
    d.servo2Angle(120);
    assertEquals("S,45,120\n", sent(9));
  }

  @Test
  void motorCommandsCarryVelocityTimeAndMotor() throws Exception {
    // Commands sent within the first 50 ms are held for draw(), as the last motor test shows.
    Thread.sleep(60); // millis() counts from the sketch's start
    d.motorTime(2500);
    d.motorVelocity(-100.5f);
    // Two calls give one 14-byte command: −100.5 becomes −100, and motor 0 is the default.
    assertEquals("M,-100,2500,0\n", sent(14));
    d.motorSelect(2);
    assertEquals("M,-100,2500,2\n", sent(14));
  }

  @Test
  void calibrarSendsCAndRestartsTheOverlay() throws Exception {
    d.calibrating = false;
    d.calibrar(0);
    assertEquals("C", sent(1));
    assertTrue(d.calibrating);
  }

  @Test
  void historiesKeepTheLast200Samples() throws Exception {
    StringBuilder lines = new StringBuilder();
    for (int i = 1; i <= 201; i++) lines.append("Accel: " + i + " " + i + " " + i + "\n");
    feed(lines.toString());
    // 201 samples into a 200-sample history drop the first, so the oldest left are 2 g and 3 g,
    // that is 32768 and 49152.
    for (List<?> h : List.of(d.histAx, d.histAy, d.histAz)) assertEquals(List.of(32768, 49152), h.subList(0, 2));
    for (List<?> h : List.of(d.histAxG, d.histAyG, d.histAzG)) assertEquals(List.of(2f, 3f), h.subList(0, 2));
    for (List<?> h : List.of(d.histAx, d.histAy, d.histAz, d.histAxG, d.histAyG, d.histAzG)) assertEquals(200, h.size());
  }

  @Test
  void motorCommandWithin50msWaitsForDraw() throws Exception {
    Thread.sleep(60);
    d.motorVelocity(10);
    d.motorVelocity(20);
    // The second call comes within 50 ms of the first, so only the first is sent at once; 1000 is
    // the default time.
    assertEquals("M,10,1000,0\n", sent(12));
    assertThrows(NullPointerException.class, d::draw); // no window: draw() stops at background()
    // The held command is expected to be sent by draw() before it reaches background().
    assertEquals("M,20,1000,0\n", sent(12));
  }

  @Test
  void withNoPortNothingIsSent() {
    d.port.stop();
    d.port = null;
    d.calibrating = false;
    d.calibrar(0);
    d.servo1Angle(10);
    d.servo2Angle(10);
    d.motorVelocity(10);
    // calibrating stays false, so calibrar returned without starting the overlay.
    assertFalse(d.calibrating);
  }

  @Test
  void serialPortOutOfTheListOpensNothing() {
    d.port.stop();
    d.port = null;
    // −1 and the list length are one below and one past the valid indices.
    d.serialPort(-1);
    d.serialPort(Serial.list().length);
    assertNull(d.port);
  }
}
