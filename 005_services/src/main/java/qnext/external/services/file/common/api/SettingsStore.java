package qnext.external.services.file.common.api;

/**
 * Declares no methods, so any class may implement it without adding code.
 */
public interface SettingsStore {
}
