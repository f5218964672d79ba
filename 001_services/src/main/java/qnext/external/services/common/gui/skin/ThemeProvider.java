/*
 * Declares getters for three theme strings and three integer IDs numbered 1 to 3.
 */
package qnext.external.services.common.gui.skin;

public interface ThemeProvider {

    int PRIMARY_ID = 1;
    int SECONDARY_ID = 2;
    int TERTIARY_ID = 3;

    String getPrimaryTheme();

    String getSecondaryTheme();

    String getTertiaryTheme();
}
