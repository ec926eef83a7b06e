// Stand-in for the ControlP5 library, which no registry serves: only what Dashboard calls.
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class ControlP5 {

  final PApplet app;
  final ArrayList<Controller<?>> controllers = new ArrayList<>();
  Controller<?> active;

  public ControlP5(PApplet app) {
    this.app = app;
    // draw() corre tras el draw() del sketch en cada frame
    app.registerMethod("draw", this);
    app.registerMethod("mouseEvent", this);
  }

  public DropdownList addDropdownList(String name) { return add(new DropdownList(app, name)); }

  public Toggle addToggle(String name) { return add(new Toggle(app, name)); }

  public Button addButton(String name) { return add(new Button(app, name)); }

  public Slider addSlider(String name) { return add(new Slider(app, name)); }

  <T extends Controller<?>> T add(T c) {
    controllers.add(c);
    return c;
  }

  public void draw() {
    app.pushStyle();
    for (Controller<?> c : controllers) {
      if (c.font != null) app.textFont(c.font);
      c.draw();
    }
    app.popStyle();
  }

  public void mouseEvent(MouseEvent e) {
    int x = e.getX(), y = e.getY();
    if (e.getAction() == MouseEvent.PRESS) {
      active = null;
      for (Controller<?> c : controllers) if (active == null && c.inside(x, y)) active = c;
      if (active != null) active.press(x, y);
    } else if (e.getAction() == MouseEvent.DRAG && active != null) {
      active.drag(x, y);
    } else if (e.getAction() == MouseEvent.RELEASE) {
      // A release here only drops the active controller and tells no controller, unlike ControlP5,
      // where controllers get the release and a button fires on it by default, not on press.
      active = null;
    }
  }
}
