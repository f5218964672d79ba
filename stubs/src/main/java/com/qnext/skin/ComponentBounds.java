package com.qnext.skin;

/**
 * Stand-in for the host client: a component's bounds as expressions: pixels, or "Parent.Width" / "Parent.Height" (any case)
 * with an optional "+n" / "-n".
 */
public class ComponentBounds
{
    private String x = "0", y = "0", width = "Parent.Width", height = "Parent.Height";
    private boolean zeroWidth, zeroHeight;
    boolean set;

    public void setX(String x)
    {
        this.x = x;
        set = true;
    }

    public void setY(String y)
    {
        this.y = y;
        set = true;
    }

    public void setWidth(String width)
    {
        this.width = width;
        set = true;
    }

    public void setHeight(String height)
    {
        this.height = height;
        set = true;
    }

    public void setAdjustZeroWidth(boolean adjust)
    {
        zeroWidth = adjust;
    }

    public void setAdjustZeroHeight(boolean adjust)
    {
        zeroHeight = adjust;
    }

    /** The bounds of the component within a parent of the given size; a zero width or height to adjust is what its content needs. */
    java.awt.Rectangle resolve(int pw, int ph, java.awt.Component c)
    {
        int w = eval(width, pw, ph), h = eval(height, pw, ph);
        return new java.awt.Rectangle(eval(x, pw, ph), eval(y, pw, ph), zeroWidth && w == 0 ? c.getPreferredSize().width : w,
            zeroHeight && h == 0 ? c.getPreferredSize().height : h);
    }

    private static int eval(String e, int pw, int ph)
    {
        e = e.replace(" ", "").toLowerCase().replace("parent.width", String.valueOf(pw)).replace("parent.height", String.valueOf(ph));
        int sum = 0;
        for (String t : e.replace("-", "+-").split("\\+"))
            if (!t.isEmpty())
                sum += Integer.parseInt(t);
        return sum;
    }
}
