package qnext.external.services.ui;

/**
The interface for accessing UI related resources. It combines different types of
resources in a single interface.
*/

public interface ResourceProvider extends UIResources, UserDisplayProvider, EmoticonProvider {

}
