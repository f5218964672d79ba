package qnext.external.services.common.gui;

public class IconLabel {
}
