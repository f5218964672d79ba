package com.qnext.skin;

/**
 * Stand-in for the host client: an item (of a combo box or menu) with its value.
 */
public class FrameItem extends FrameComponent
{
    private String value;

    public FrameItem()
    {
    }

    public FrameItem(String text, String value)
    {
        setText(text);
        this.value = value;
    }

    /** The numeric value of the item (0 when it has none). */
    public int getValue()
    {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    @Override
    public String toString()
    {
        return getText();
    }
}
