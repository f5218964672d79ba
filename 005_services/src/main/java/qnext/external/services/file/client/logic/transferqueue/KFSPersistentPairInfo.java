package qnext.external.services.file.client.logic.transferqueue;

public class KFSPersistentPairInfo {
}
