/*
 * Holds a fill color, a stroke color and a stroke for drawing, and can build them from a style
 * string of name:value pairs separated by semicolons. parseStyle reads stroke, stroke-width,
 * stroke-dasharray, stroke-opacity and fill, and each pair changes only its own part. Order
 * matters: stroke-opacity keeps the color set before it, and a later stroke replaces that color
 * with an opaque one. parseColor accepts "none", "#rrggbb", "RGB(r,g,b)" or one of sixteen color
 * names.
 */
package qnext.external.services.lib.image.style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.StringTokenizer;

public class Style {

  /**
   * Default fill is fully transparent, so nothing is filled unless a fill is given.
   */
  private Color fillColor = new Color(0.0F, 0.0F, 0.0F, 0.0F);
  private Color strokeColor = Color.black;
  /**
   * Width 1, butt caps, round joins, miter limit 10, no dashes.
   */
  private BasicStroke stroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10);

  public Style(String style) {
    parseStyle(style);
  }

  public Style() { }

  // package style access yo.
  Color getFillColor() {
    return fillColor;
  }

  // package style access yo.
  Color getStrokeColor() {
    return strokeColor;
  }

  // package style access yo.
  BasicStroke getStroke() {
    return stroke;
  }

  // package style access yo.
  void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }

  // package style access yo.
  void setStrokeColor(Color strokeColor) {
    this.strokeColor = strokeColor;
  }

  // package style access yo.
  void setStroke(BasicStroke stroke) {
    this.stroke = stroke;
  }

  // package style access yo.
  void copyFrom(Style copyFrom) {
    this.fillColor = copyFrom.getFillColor();
    this.strokeColor = copyFrom.getStrokeColor();
    this.stroke = copyFrom.getStroke();
  }

  void parseStyle(String style) {
    StringTokenizer valueTokenizer;
    String attributeName;
    String attributeValue;
    String[] colorNames = {"aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon", "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow"};
    int[] colorValues = {0x00FFFF, 0xFFFFFF, 0x0000FF, 0xFF00FF, 0x808080, 0x008000, 0x00FF00, 0x800000, 0x000080, 0x008080, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0x000000, 0xFFFF00};
    // Names and values come out as alternating tokens, so "stroke:red;fill:none" yields stroke,
    // red, fill, none.
    StringTokenizer tokenizer = new StringTokenizer(style, ":;", false);
    while (tokenizer.hasMoreElements()) {
      attributeName = tokenizer.nextToken().trim();
      if (attributeName.equals("stroke")) {
        // A name with no value after it makes nextToken throw NoSuchElementException.
        attributeValue = tokenizer.nextToken().trim();
        strokeColor = parseColor(attributeValue);
      }
      else if (attributeName.equals("stroke-width")) {
        attributeValue = tokenizer.nextToken().trim();
        Float strokeWidth = new Float(attributeValue);
        // BasicStroke is immutable, so a new one is built that keeps cap, join, miter limit and
        // dashes and changes only the width.
        stroke = new BasicStroke(strokeWidth.floatValue(),
                                 stroke.getEndCap(),
                                 stroke.getLineJoin(),
                                 stroke.getMiterLimit(),
                                 stroke.getDashArray(),
                                 stroke.getDashPhase());
      }
      else if (attributeName.equals("stroke-dasharray")) {
        attributeValue = tokenizer.nextToken().trim();
        float [] floatList = NumberListParser.parseFloats(attributeValue);
        // Keeps the current width, cap, join and miter limit, takes the parsed dash lengths, and
        // sets the dash phase to 1.
        stroke = new BasicStroke(stroke.getLineWidth(),
                                 stroke.getEndCap(),
                                 stroke.getLineJoin(),
                                 stroke.getMiterLimit(),
                                 floatList,
                                 1);
      }
      else if (attributeName.equals("stroke-opacity")) {
        attributeValue = tokenizer.nextToken().trim();
        // Opacity from 0 to 1 is scaled to 0 to 255; for example 0.5 gives 127.5, which intValue
        // cuts to 127, and a value outside that range makes the Color constructor throw
        // IllegalArgumentException.
        float alpha = new Float(attributeValue).floatValue() * 255;
        Float fill = new Float(alpha);
        strokeColor = new Color(strokeColor.getRed(),
                                strokeColor.getGreen(),
                                strokeColor.getBlue(),
                                fill.intValue());
      }
      else if (attributeName.equals("fill")) {
        // Not trimmed here because parseColor trims its argument.
        attributeValue = tokenizer.nextToken();
        fillColor = parseColor(attributeValue);
      }
    }
  }

  Color parseColor(String numString) {
    int intValue = 0;
    Color fill = Color.black;
    StringTokenizer valueTokenizer = null;
    String attributeName;
    String attributeValue;
    String[] colorNames = {"aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon", "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow"};
    // Names and values are matched by index, so both arrays must keep the same order and length.
    int[] colorValues = {0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x808080, 0x008000, 0x00FF00, 0x800000, 0x000080, 0x808000, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00};
    numString = numString.trim();
    if (numString.equals("none")) {
      fill = new Color(0.0F, 0.0F, 0.0F, 0.0F);
    }
    else if (numString.startsWith("#")) {
      // "#FF8000" parses to 0xFF8000; Color(int) ignores any alpha bits, so the result is opaque.
      intValue = Integer.valueOf(numString.substring(1), 16).intValue();
      fill = new Color(intValue);
    }
    else if (numString.startsWith("RGB")) {
      valueTokenizer = null;
      // "RGB(255, 128, 0)" splits into "RGB", "255", " 128", " 0"; index 0 is skipped, and the
      // rest give 255*0x10000 + 128*0x100 + 0 = 0xFF8000.
      valueTokenizer = new StringTokenizer(numString, "(),", false);
      String next;
      for (int index = 0; index < 4; index++) {
        next = valueTokenizer.nextToken().trim();
        switch (index) {
        case 1:
          intValue = Integer.valueOf(next, 10).intValue() * 0x10000;
          break;
        case 2:
          intValue += Integer.valueOf(next, 10).intValue() * 0x100;
          break;
        case 3:
          intValue += Integer.valueOf(next, 10).intValue();
          break;
        default:
          break;
        }
      }
      fill = new Color(intValue);
    }
    else {
      // A name not in the table leaves intValue at 0, so it gives opaque black.
      for (int index = 0; index < 16; index++) {
        if (colorNames[index].equals(numString)) {
          intValue = colorValues[index];
        }
      }
      fill = new Color(intValue);
    }
    return fill;
  }

  @Override
  public String toString() {
    // Stroke color, then fill color, then stroke, each in its own toString form.
    return strokeColor + " " + fillColor + " " + stroke;
  }

}
