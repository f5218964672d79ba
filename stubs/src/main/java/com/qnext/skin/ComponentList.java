package com.qnext.skin;

/**
 * Stand-in for the host client: a List template.
 */
public class ComponentList extends ComponentTemplate
{
}
