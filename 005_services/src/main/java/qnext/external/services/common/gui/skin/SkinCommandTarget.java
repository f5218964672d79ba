package qnext.external.services.common.gui.skin;

/**
 * Receives the commands of a skinned window's buttons and menus.
 */
public interface SkinCommandTarget {
}
