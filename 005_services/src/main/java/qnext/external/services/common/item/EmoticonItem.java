package qnext.external.services.common.item;

public class EmoticonItem {
}
