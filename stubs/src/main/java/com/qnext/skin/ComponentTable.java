package com.qnext.skin;

/**
 * Stand-in for the host client: a Table template.
 */
public class ComponentTable extends ComponentTemplate
{
}
