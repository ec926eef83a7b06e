// Stand-in for the ControlP5 library: a bar that opens the list of its items below it.
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public class DropdownList extends Controller<DropdownList> {

  final ArrayList<String> items = new ArrayList<>();
  float itemHeight = 10, barHeight = 10;
  boolean open;

  DropdownList(PApplet app, String name) { super(app, name); }

  public DropdownList setItemHeight(float itemHeight) { this.itemHeight = itemHeight; return this; }

  public DropdownList setBarHeight(float barHeight) { this.barHeight = barHeight; return this; }

  // The value a click sends is the item's index.
  public DropdownList addItem(String item, Object value) { items.add(item); return this; }

  public DropdownList addItems(List<String> list) { items.addAll(list); return this; }

  // Open, the list takes the height given to setSize below the bar.
  boolean inside(int mx, int my) {
    return mx >= x && mx < x + w && my >= y && my < y + barHeight + (open ? h : 0);
  }

  void press(int mx, int my) {
    int i = (int) ((my - y - barHeight) / itemHeight);
    if (open && my >= y + barHeight && i < items.size()) {
      setLabel(items.get(i));
      value = i;
      broadcast();
    }
    open = !open;
  }

  void draw() {
    app.noStroke();
    app.fill(0, 45, 90);
    app.rect(x, y, w, barHeight);
    app.fill(255);
    app.textAlign(PApplet.LEFT, PApplet.CENTER);
    app.text(label, x + 4, y + barHeight / 2);
    for (int i = 0; open && i < items.size() && (i + 1) * itemHeight <= h; i++) {
      float iy = y + barHeight + i * itemHeight;
      app.fill(0, 116, 217);
      app.rect(x, iy, w, itemHeight - 1);
      app.fill(255);
      app.text(items.get(i), x + 4, iy + itemHeight / 2);
    }
  }
}
