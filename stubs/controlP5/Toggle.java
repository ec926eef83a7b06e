// Stand-in for the ControlP5 library: a toggle flips on each press.
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller<Toggle> {

  Toggle(PApplet app, String name) { super(app, name); }

  public Toggle setValue(boolean on) { return setValue(on ? 1 : 0); }

  void press(int mx, int my) { setValue(value == 0); }

  void draw() {
    app.noStroke();
    app.fill(value == 0 ? app.color(0, 45, 90) : app.color(0, 170, 255));
    app.rect(x, y, w, h);
    app.fill(255);
    app.textAlign(PApplet.LEFT, PApplet.TOP);
    app.text(label, x, y + h + 3);
  }
}
