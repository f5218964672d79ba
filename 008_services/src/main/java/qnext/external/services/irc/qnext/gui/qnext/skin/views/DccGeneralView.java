package qnext.external.services.irc.qnext.gui.qnext.skin.views;

import com.qnext.skin.InstanceCheckBox;
import com.qnext.skin.InstanceTextField;

import javax.swing.JLabel;

/**
 * View of the general DCC settings: text fields for the numbers and the address, check boxes for
 * the switches.
 */
public class DccGeneralView extends SkinView {

    /**
     * Field initializers run in declaration order, so the label and control pairs are added to the
     * view in this order.
     */
    private final InstanceTextField timeout = field("Timeout (s)");

    private final InstanceTextField localAddress = field("Local address");

    private final InstanceTextField firstPort = field("First port");

    private final InstanceTextField lastPort = field("Last port");

    private final InstanceTextField packetSize = field("Packet size");

    private final InstanceCheckBox passive = box("Passive");

    private final InstanceCheckBox firewall = box("Behind a firewall");

    private final InstanceCheckBox resume = box("Resume");

    private final InstanceCheckBox autoAcceptChat = box("Accept chats");

    private final InstanceCheckBox autoAcceptFiles = box("Accept files");

    private InstanceTextField field(String label) {
        add(new JLabel(label));
        InstanceTextField field = new InstanceTextField();
        field.setColumns(8);
        add(field);
        return field;
    }

    private InstanceCheckBox box(String label) {
        InstanceCheckBox box = new InstanceCheckBox();
        box.setText(label);
        add(box);
        return box;
    }

    private static int number(InstanceTextField field) {
        try {
            // Blanks around the number are trimmed before parsing.
            return Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            // Empty text, text that is not a number, or a value beyond the int range all read as
            // 0. So an invalid timeout or packet size is handed on as 0.
            return 0;
        }
    }

    public int getTimeout() { return number(timeout); }
    public void setTimeout(int value) { timeout.setText(Integer.toString(value)); }
    public String getLocalAddress() { return localAddress.getText(); }
    public void setLocalAddress(String value) { localAddress.setText(value); }
    /**
     * The ports pass through as raw text, unlike the timeout and packet size.
     */
    public String getFirstPort() { return firstPort.getText(); }
    public void setFirstPort(String value) { firstPort.setText(value); }
    public String getLastPort() { return lastPort.getText(); }
    public void setLastPort(String value) { lastPort.setText(value); }
    public int getPacketSize() { return number(packetSize); }
    public void setPacketSize(int value) { packetSize.setText(Integer.toString(value)); }
    public boolean getPassiveEnabled() { return passive.isSelected(); }
    public void setPassiveEnabled(boolean value) { passive.setSelected(value); }
    public boolean getFirewallEnabled() { return firewall.isSelected(); }
    public void setFirewallEnabled(boolean value) { firewall.setSelected(value); }
    public boolean getResumeEnabled() { return resume.isSelected(); }
    public void setResumeEnabled(boolean value) { resume.setSelected(value); }
    public boolean getAutoAcceptChat() { return autoAcceptChat.isSelected(); }
    public void setAutoAcceptChat(boolean value) { autoAcceptChat.setSelected(value); }
    public boolean getAutoAcceptFiles() { return autoAcceptFiles.isSelected(); }
    public void setAutoAcceptFiles(boolean value) { autoAcceptFiles.setSelected(value); }
}
