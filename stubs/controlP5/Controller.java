// Stand-in for the ControlP5 library: what every control shares.
package controlP5;

import java.lang.reflect.Method;

import processing.core.PApplet;
import processing.core.PFont;

public abstract class Controller<T extends Controller<T>> {

  final PApplet app;
  final String name;
  String label;
  float x, y, w, h, value;
  PFont font;

  Controller(PApplet app, String name) {
    this.app = app;
    this.name = name;
    label = name;
  }

  @SuppressWarnings("unchecked")
  T self() { return (T) this; }

  public T setLabel(String label) { this.label = label; return self(); }

  public T setPosition(float x, float y) { this.x = x; this.y = y; return self(); }

  public T setSize(float w, float h) { this.w = w; this.h = h; return self(); }

  public T setFont(PFont font) { this.font = font; return self(); }

  public T setValue(float v) {
    if (v != value) {
      value = v;
      broadcast();
    }
    return self();
  }

  boolean inside(int mx, int my) { return mx >= x && mx < x + w && my >= y && my < y + h; }

  abstract void press(int mx, int my);

  void drag(int mx, int my) {}

  abstract void draw();

  // Llama al método del sketch con el nombre del control, en el tipo que toma
  void broadcast() {
    // Only a sketch method with the control's name and one parameter is called; unlike ControlP5,
    // this stub never calls a controlEvent(ControlEvent) method.
    for (Method m : app.getClass().getMethods()) {
      Class<?>[] t = m.getParameterTypes();
      if (!m.getName().equals(name) || t.length != 1) continue;
      try {
        m.invoke(app, t[0] == boolean.class ? (Object) (value != 0)
                    : t[0] == int.class ? (Object) (int) value : (Object) value);
      } catch (ReflectiveOperationException e) {
        e.printStackTrace();
      }
    }
  }
}
