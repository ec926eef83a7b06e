// Stand-in for the ControlP5 library: a button fires on each press.
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

  Button(PApplet app, String name) { super(app, name); }

  void press(int mx, int my) { broadcast(); }

  void draw() {
    app.noStroke();
    app.fill(0, 116, 217);
    app.rect(x, y, w, h);
    app.fill(255);
    app.textAlign(PApplet.CENTER, PApplet.CENTER);
    app.text(label, x + w / 2, y + h / 2);
  }
}
