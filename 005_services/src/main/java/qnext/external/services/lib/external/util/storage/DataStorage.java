package qnext.external.services.lib.external.util.storage;

public class DataStorage {
}
