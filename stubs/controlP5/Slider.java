// Stand-in for the ControlP5 library: a slider maps the mouse's x over its width onto its range.
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {

  float min, max = 1;

  Slider(PApplet app, String name) { super(app, name); }

  public Slider setRange(float min, float max) { this.min = min; this.max = max; return this; }

  void press(int mx, int my) { drag(mx, my); }

  void drag(int mx, int my) { setValue(PApplet.constrain(PApplet.map(mx, x, x + w, min, max), min, max)); }

  void draw() {
    app.noStroke();
    app.fill(0, 45, 90);
    app.rect(x, y, w, h);
    app.fill(0, 116, 217);
    app.rect(x, y, PApplet.map(value, min, max, 0, w), h);
    app.fill(255);
    app.textAlign(PApplet.LEFT, PApplet.CENTER);
    app.text((int) value, x + 4, y + h / 2);
    app.text(label, x + w + 6, y + h / 2);
  }
}
