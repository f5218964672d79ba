package com.qnext.skin;

/**
 * Stand-in for the host client: the look a component takes from the skin.
 */
public class ComponentTemplate
{
    private final ComponentAttributes attributes = new ComponentAttributes();

    public ComponentAttributes getAttributes()
    {
        return attributes;
    }
}
