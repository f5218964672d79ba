package qnext.external.services.common.gui.skin;

public abstract class SkinActionHandler {
}
