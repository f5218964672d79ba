package qnext.external.services.common.gui.panels.skinned;

public abstract class SkinnedComponentIds {
}
