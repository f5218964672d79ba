package qnext.wizard.newzone;

/**
 * Stand-in for the host client: the new-zone wizard as the zones see it, the data it collects for
 * the zone being created and its page moves. An interface, as the zones' wizards (003 KWizard,
 * 004 SkinWizard) implement it.
 */
public interface CreateWizard
{
  String getData();

  void setData(String data);

  String getServerData();

  void setServerData(String serverData);

  void performNext();

  void performBack();

  void setHeader(String header);

  void setHeaderIcon(javax.swing.ImageIcon icon);

  void centerOn(java.awt.Component parent);
}
