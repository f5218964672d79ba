/*
 * Holds one Style and one Transform for its whole life; the setters pass the argument to copyFrom
 * or setTransform on those instances rather than swapping them, so objects returned by the getters
 * stay current.
 */
package qnext.external.services.lib.image.style;

public class GraphicsState {

  private Style style = new Style();
  private Transform transform = new Transform();

  // package access
  void setStyle(Style style) {
    this.style.copyFrom(style);
  }

  // package access
  Style getStyle() {
    return style;
  }

  // package access
  void setTransform(Transform transform) {
    this.transform.setTransform(transform);
  }

  // package access
  Transform getTransform() {
    return transform;
  }

}
