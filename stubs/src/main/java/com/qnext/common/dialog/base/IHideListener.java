package com.qnext.common.dialog.base;

/**
 * Stand-in for the host client: told when a dialog has hidden.
 */
public interface IHideListener
{
    void hidden(AbstractShowable source);
}
