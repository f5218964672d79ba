package qnext.external.services.common.gui.skin;

public class SkinToolbar {
}
