package qnext.external.services.file.common.data.search;

public class SearchState {
}
