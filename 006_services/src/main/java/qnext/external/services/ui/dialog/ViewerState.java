package qnext.external.services.ui.dialog;

/** 
 * State kept by a skin viewer between its uses.
 */
public interface ViewerState {
}
