package qnext.external.services.base.config.wizard.navigation;

/**
 * Marks the objects that lead through the pages of a configuration dialog or wizard.
 */
public interface ConfigNavigator
{
}
