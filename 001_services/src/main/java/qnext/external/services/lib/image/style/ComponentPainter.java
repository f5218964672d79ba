package qnext.external.services.lib.image.style;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Paints a simple SVG drawing: groups, rect, circle, ellipse, line, polyline, polygon and path
 * (M, L, H, V, C, Q, Z, absolute and relative), with the style and transform attributes.
 */
public class ComponentPainter
{
	private final InputStream in;
	private Element root;
	private Dimension preferredSize = new Dimension(100, 100);

	public ComponentPainter(InputStream in)
	{
		this.in = in;
	}

	/**
	 * Reads the drawing from the stream given at construction.
	 */
	public void load() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		// Keeps the parser from fetching an external DTD named in the doctype, so loading does not
		// depend on the network.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		double[] box = null;
		// viewBox is x, y, width, height. Its width and height stand in for missing width or
		// height attributes; without it 100 is used.
		if(0 != root.getAttribute("viewBox").length())
		{
			box = NumberListParser.parseDoubles(root.getAttribute("viewBox"));
		}
		// length drops a unit, and the cast truncates: "99.7px" gives 99.
		int width = (int)length(root.getAttribute("width"), null == box ? 100 : box[2]);
		int height = (int)length(root.getAttribute("height"), null == box ? 100 : box[3]);
		preferredSize = new Dimension(width, height);
	}

	public Dimension getPreferredSize()
	{
		// A copy, so callers cannot change the stored size.
		return new Dimension(preferredSize);
	}

	public void paint(Graphics2D g)
	{
		// Nothing is drawn until load has succeeded.
		if(null == root)
		{
			return;
		}
		// Only the transform is restored afterwards; the antialiasing hint stays set on g.
		AffineTransform saved = g.getTransform();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		GraphicsState state = new GraphicsState();
		paintChildren(g, root, state);
		g.setTransform(saved);
	}

	private void paintChildren(Graphics2D g, Element parent, GraphicsState parentState)
	{
		for(Node n = parent.getFirstChild(); null != n; n = n.getNextSibling())
		{
			if(n instanceof Element)
			{
				paintElement(g, (Element)n, parentState);
			}
		}
	}

	private void paintElement(Graphics2D g, Element e, GraphicsState parentState)
	{
		GraphicsState state = new GraphicsState();
		// Each element starts from its parent's style and transform, so groups hand both down. The
		// parent's state is not modified here.
		state.setStyle(parentState.getStyle());
		Transform transform = new Transform();
		transform.setTransform(parentState.getTransform());
		// Parent first, then the element's own, so the element's transform applies to its points
		// first.
		transform.concatenate(parseTransform(e.getAttribute("transform")));
		state.setTransform(transform);
		Style style = new Style();
		style.copyFrom(state.getStyle());
		// Presentation attributes are parsed before the style attribute, as SVG lets style
		// override them.
		String[] presentation = {"fill", "stroke", "stroke-width", "stroke-opacity", "stroke-dasharray"};
		for(int i = 0; i < presentation.length; i++)
		{
			if(0 != e.getAttribute(presentation[i]).length())
			{
				style.parseStyle(presentation[i] + ":" + e.getAttribute(presentation[i]));
			}
		}
		if(0 != e.getAttribute("style").length())
		{
			style.parseStyle(e.getAttribute("style"));
		}
		state.setStyle(style);

		String name = e.getTagName();
		// A group draws nothing itself; its children get the merged state.
		if("g".equals(name))
		{
			paintChildren(g, e, state);
			return;
		}
		Shape shape = toShape(e, name);
		// Unknown tags are skipped together with their children.
		if(null == shape)
		{
			return;
		}
		AffineTransform saved = g.getTransform();
		// g.transform appends to g's current transform. The saved one is restored after drawing.
		g.transform(state.getTransform());
		g.setColor(state.getStyle().getFillColor());
		// A line encloses no area, so it is only stroked; every other shape is filled, then
		// stroked.
		if(false == shape instanceof Line2D)
		{
			g.fill(shape);
		}
		g.setColor(state.getStyle().getStrokeColor());
		g.setStroke(state.getStyle().getStroke());
		g.draw(shape);
		g.setTransform(saved);
	}

	private Shape toShape(Element e, String name)
	{
		if("rect".equals(name))
		{
			// Missing attributes count as 0.
			return new Rectangle2D.Double(number(e, "x"), number(e, "y"), number(e, "width"), number(e, "height"));
		}
		if("circle".equals(name))
		{
			double r = number(e, "r");
			// Bounding box of the circle: cx 10, cy 10, r 5 gives (5, 5, 10, 10).
			return new Ellipse2D.Double(number(e, "cx") - r, number(e, "cy") - r, 2 * r, 2 * r);
		}
		if("ellipse".equals(name))
		{
			double rx = number(e, "rx");
			double ry = number(e, "ry");
			return new Ellipse2D.Double(number(e, "cx") - rx, number(e, "cy") - ry, 2 * rx, 2 * ry);
		}
		if("line".equals(name))
		{
			return new Line2D.Double(number(e, "x1"), number(e, "y1"), number(e, "x2"), number(e, "y2"));
		}
		if("polyline".equals(name) || "polygon".equals(name))
		{
			double[] p = NumberListParser.parseDoubles(e.getAttribute("points"));
			GeneralPath path = new GeneralPath();
			// Points are read as x,y pairs; an odd last number is ignored.
			for(int i = 0; i + 1 < p.length; i += 2)
			{
				if(0 == i)
				{
					path.moveTo((float)p[i], (float)p[i + 1]);
				}
				else
				{
					path.lineTo((float)p[i], (float)p[i + 1]);
				}
			}
			if("polygon".equals(name))
			{
				path.closePath();
			}
			return path;
		}
		if("path".equals(name))
		{
			return parsePath(e.getAttribute("d"));
		}
		return null;
	}

	/**
	 * Path data; each command letter is followed by its numbers, repeated commands may omit the
	 * letter.
	 */
	static GeneralPath parsePath(String d)
	{
		GeneralPath path = new GeneralPath();
		// Spaces go around every command letter and before a minus that follows a digit, so
		// "M10-5L20,0" splits into M 10 -5 L 20 0.
		StringTokenizer tokens = new StringTokenizer(d.replaceAll("([A-Za-z])", " $1 ").replaceAll("(\\d)-", "$1 -"), " ,\t\n\r", false);
		// Starts as M, so data that begins with numbers is read as a move.
		char command = 'M';
		double x = 0;
		double y = 0;
		double startX = 0;
		double startY = 0;
		String pending = null;
		while(null != pending || tokens.hasMoreTokens())
		{
			String token = null != pending ? pending : tokens.nextToken();
			pending = null;
			if(Character.isLetter(token.charAt(0)))
			{
				command = token.charAt(0);
				// Z takes no numbers and moves the pen back to the start of the subpath.
				if('Z' == command || 'z' == command)
				{
					path.closePath();
					x = startX;
					y = startY;
					continue;
				}
				// The first number after a letter is read here. A repeated command without its
				// letter reaches the switch with that number as the token.
				token = tokens.nextToken();
			}
			boolean relative = Character.isLowerCase(command);
			// Lowercase commands are relative to the current point.
			double ox = relative ? x : 0;
			double oy = relative ? y : 0;
			double a = Double.parseDouble(token);
			switch(Character.toUpperCase(command))
			{
			case 'M':
				x = ox + a;
				y = oy + Double.parseDouble(tokens.nextToken());
				path.moveTo((float)x, (float)y);
				startX = x;
				startY = y;
				// Further pairs after a move are lines, relative if the move was, as SVG defines.
				command = relative ? 'l' : 'L';
				break;
			case 'L':
				x = ox + a;
				y = oy + Double.parseDouble(tokens.nextToken());
				path.lineTo((float)x, (float)y);
				break;
			case 'H':
				x = ox + a;
				path.lineTo((float)x, (float)y);
				break;
			case 'V':
				y = (relative ? y : 0) + a;
				path.lineTo((float)x, (float)y);
				break;
			case 'C':
			{
				double y1 = oy + Double.parseDouble(tokens.nextToken());
				double x2 = ox + Double.parseDouble(tokens.nextToken());
				double y2 = oy + Double.parseDouble(tokens.nextToken());
				double x3 = ox + Double.parseDouble(tokens.nextToken());
				double y3 = oy + Double.parseDouble(tokens.nextToken());
				// The first control point's x is the number already read into a.
				path.curveTo((float)(ox + a), (float)y1, (float)x2, (float)y2, (float)x3, (float)y3);
				x = x3;
				y = y3;
				break;
			}
			case 'Q':
			{
				double y1 = oy + Double.parseDouble(tokens.nextToken());
				double x2 = ox + Double.parseDouble(tokens.nextToken());
				double y2 = oy + Double.parseDouble(tokens.nextToken());
				path.quadTo((float)(ox + a), (float)y1, (float)x2, (float)y2);
				x = x2;
				y = y2;
				break;
			}
			default:
				break;
			}
		}
		return path;
	}

	/**
	 * A transform list such as "translate(10,20) scale(2) rotate(45)".
	 */
	static AffineTransform parseTransform(String text)
	{
		AffineTransform result = new AffineTransform();
		// Splitting on ")" leaves "name(args" parts. ", scale(2" has its leading comma stripped
		// from the name.
		StringTokenizer parts = new StringTokenizer(text, ")", false);
		while(parts.hasMoreTokens())
		{
			String part = parts.nextToken().trim();
			int open = part.indexOf('(');
			if(open < 0)
			{
				continue;
			}
			String name = part.substring(0, open).trim().replaceAll("^,", "").trim();
			// Each operation is applied after the ones before it. So "translate(10,20) scale(2)"
			// scales a point first, then moves it, as in SVG.
			double[] v = NumberListParser.parseDoubles(part.substring(open + 1));
			if("translate".equals(name))
			{
				// With one number, translate moves only along x, and scale scales both axes alike.
				result.translate(v[0], v.length > 1 ? v[1] : 0);
			}
			else if("scale".equals(name))
			{
				result.scale(v[0], v.length > 1 ? v[1] : v[0]);
			}
			else if("rotate".equals(name))
			{
				// rotate(a, cx, cy) turns about (cx, cy). Angles are in degrees.
				if(v.length > 2)
				{
					result.rotate(Math.toRadians(v[0]), v[1], v[2]);
				}
				else
				{
					result.rotate(Math.toRadians(v[0]));
				}
			}
			else if("matrix".equals(name) && v.length == 6)
			{
				// SVG's a b c d e f are in the order this constructor takes. Other counts are
				// ignored.
				result.concatenate(new AffineTransform(v));
			}
		}
		return result;
	}

	private static double number(Element e, String name)
	{
		// DOM getAttribute gives an empty string for a missing attribute, so it counts as 0.
		return length(e.getAttribute(name), 0);
	}

	private static double length(String value, double defaultValue)
	{
		if(null == value || 0 == value.length())
		{
			return defaultValue;
		}
		// Trailing lowercase units or % are dropped: "12px" gives 12, "50%" gives 50. Any other
		// text throws NumberFormatException.
		return Double.parseDouble(value.replaceAll("[a-z%]+$", ""));
	}
}
