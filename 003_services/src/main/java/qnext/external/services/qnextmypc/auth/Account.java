/*
 * Keeps one user's login record: the owner id, a 16-byte password digest, an optional plaintext
 * password, an email address and a SharedItemSet that holds the control rights and shared
 * applications. Every constructor first runs validateUsername on the owner's name. The
 * password-based constructors digest the password through DigestUtil and then check the
 * confirmation. writeXml lets the SharedItemSet write its part before appending the hex digest and
 * email, and parseXml reads the same layout back. The static helpers validate names and passwords,
 * compare digests and copy accounts with selected values replaced.
 */
package qnext.external.services.qnextmypc.auth;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.core.data.util.text.TextCodec;
import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.DigestUtil;

public class Account implements qnext.external.services.core.data.util.xml.XmlSerializable {
    /**
     * Digest length in bytes; hashesEqual accepts only arrays of exactly this size, and copyHash
     * copies at most this many.
     */
    private static final int HASH_SIZE = 16;
    private final UserId owner;
    /**
     * Plaintext is kept only by the password-taking constructors and stays empty for accounts
     * built from a digest or from XML; copyAccount branches on whether it is empty.
     */
    private String password = "";
    /**
     * Starts as 16 zero bytes, so a shorter digest passed to copyHash leaves the tail zeroed;
     * parseXml replaces the array with the decoded one.
     */
    private byte[] passwordHash = new byte[HASH_SIZE];
    private String email = "";
    private SharedItemSet sharedItems = new SharedItemSet();

    private static final boolean DEBUG = false;
    /**
     * Inclusive length bounds shared by the username and password checks, so 6 to 16 characters
     * pass; MAX_LENGTH is also the cut-off in encodePassword.
     */
    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;
    /**
     * Appended in encodePassword to passwords shorter than MIN_SECRET_LENGTH, e.g. "abc" becomes
     * "abc_QMyPC".
     */
    private static final String PAD_SUFFIX = "_QMyPC";

    /**
     * Printable ASCII range '!' (0x21) to '~' (0x7E); a space, or anything else outside this
     * range, fails isPrintableAscii.
     */
    private static char MIN_CHAR = '!';
    private static char MAX_CHAR = '~';
    private static char PAD_CHAR = '_';
    private static final int MIN_SECRET_LENGTH = 6;
    private static final String PASSWORD_TAG = "PWD";
    private static final String EMAIL_TAG = "email";
    private static final int HASH_BYTES = 16;

    /**
     * Builds an account from stored XML. The username is checked before parsing, and parseXml
     * throws IllegalArgumentException when no valid PWD element is found.
     */
    Account(UserId owner, Element desc) throws CredentialException {
        // Throw an exception if we're creating an empty account:
        validateUsername(owner.getName());
        this.owner = owner;
        parseXml(desc);
    }

    public Account(UserId owner, byte[] hash, ControlRights control, String email)
        throws CredentialException
    {
        // Throw an exception if we're creating an empty account:
        validateUsername(owner.getName());
        this.owner = owner;
        this.email = email;
        // Copies up to 16 bytes into the preallocated array rather than keeping the caller's
        // array.
        copyHash(hash);
        sharedItems.setControl(control);
    }

    public Account(String owner, byte[] hash, ControlRights control, String email)
        throws CredentialException
    {
        this(new UserId(owner), hash, control, email);
    }

    public Account(String owner, String password, String confirmPassword,
                   ControlRights control, String email)
        throws CredentialException
    {
        // The delegated constructor validates the username and stores the digest before the
        // confirmation check runs; a failed confirmation throws, so the account is never handed
        // out.
        this(owner, DigestUtil.computeDigest(password), control, email);
        validatePasswordConfirmation(password, confirmPassword);
        this.password = password;
    }

    public Account(String owner, String password, String confirmPassword,
                   ControlRights control, String email, List sharedItems)
        throws CredentialException
    {
        this(owner, password, confirmPassword, control, email);
        this.sharedItems.addItems(sharedItems);
    }

    /**
     * Digest-based variant used by copyAccount when the source holds no plaintext password.
     */
    private Account(String owner, byte[] hash,
                   ControlRights control, String email, List sharedItems)
        throws CredentialException
    {
        this(owner, hash, control, email);
        this.sharedItems.addItems(sharedItems);
    }

    public String getEmail() {
        return email;
    }

    public UserId getOwner() {
        return owner;
    }

    public SharedItemSet getSharedItems() {
        return sharedItems;
    }

    public void addSharedItems(List sharedItems) {
        if (null != sharedItems)
            this.sharedItems.addItems(sharedItems);
    }

    public List getSharedItemList() {
        return sharedItems.getItems();
    }

    public void addSharedItem(SharedApplication desc) {
        sharedItems.addItem(desc);
    }

    public void removeSharedItem(SharedApplication desc) {
        sharedItems.removeItem(desc);
    }

    public void clearSharedItems() {
        sharedItems.clearItems();
    }

    private boolean copyHash(byte[] hash) {
        // Copies min(hash.length, 16) bytes, e.g. a 10-byte input fills bytes 0-9 and leaves bytes
        // 10-15 unchanged.
        System.arraycopy(hash, 0, passwordHash, 0, (hash.length < HASH_SIZE) ? hash.length : HASH_SIZE);
        return true;
    }

    public byte[] getPasswordHash() {
        // Returns the stored array itself, so any write by a caller changes this account's digest.
        return passwordHash;
    }

    public void setControl(ControlRights ctrl) {
        sharedItems.setControl(ctrl);
    }

    public ControlRights getControl() {
        return sharedItems.getControl();
    }

    public String getSharedItemNames() {
        return sharedItems.getItemNames();
    }

    public String getOwnerName() {
        return getOwner().getName();
    }

    public void parseXml(Element elem) {
        // Cleared first so the check after the loop can tell whether a valid PWD element was seen;
        // email likewise resets to empty when absent.
        passwordHash = null;
        email = "";
        // Control rights and shared items are parsed from the same element before the loop; a
        // failure there propagates because it sits outside the per-child try.
        sharedItems.parseXml(elem);
        NodeList nodes = elem.getChildNodes();
        for (int i=0; i<nodes.getLength(); i++) {
            try {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    String name = node.getNodeName();
                    if (name.equalsIgnoreCase(PASSWORD_TAG)) {
                        String encodedHash = XmlUtil.getText(node, null);
                        // Hex takes two characters per byte, so only a 32-character value is
                        // decoded; any other length is logged and leaves the digest null.
                        if (encodedHash.length() == 2*HASH_SIZE) {
                            passwordHash = TextCodec.decodeHex(encodedHash, HASH_BYTES, true);
                        }
                        else {
                            AppLogger.log("Invalid stored password: " + encodedHash.length(), AppLogger.LogLevel.ERROR, false);
                        }
                    }
                    else if (name.equalsIgnoreCase(EMAIL_TAG)) {
                        email = XmlUtil.getText(node, null);
                    }
                }
            }
            catch (RuntimeException ex) {
                // A bad child is logged and skipped, so the rest of the element is still read.
                AppLogger.log(ex, AppLogger.LogLevel.ERROR);
            }
        }
        // Without a decoded digest the whole parse fails, even if the email and items were read.
        if (null == passwordHash)
            throw new IllegalArgumentException("Invalid parsed data: " + passwordHash);
    }

    /**
     * Returns null when no item reports isShared. Otherwise it returns a new account with the same
     * owner, digest, control and email that carries only the shared items; the plaintext password
     * is not carried over.
     */
    public Account copyWithVisibleItems() {
        Account result = null;
        SharedApplication[] visibleItems = sharedItems.getVisibleItems();
        if (0 == visibleItems.length)
            return null;
        ControlRights ctrl = sharedItems.getControl();
        try {
            result = new Account(owner, passwordHash, ctrl, email);
        }
        catch (CredentialException ex) {
            // This exception will never happen because original owner
            // is already valid!
            return null;
        }
        for (int i=0; i<visibleItems.length; i++)
            result.addSharedItem(visibleItems[i]);
        return result;
    }

    public void writeXml(Element elem) {
        this.sharedItems.writeXml(elem);
        // The digest is written as hex, 32 characters for a 16-byte array, which matches the
        // length parseXml requires.
        XmlUtil.appendElement(elem, PASSWORD_TAG, TextCodec.encodeHex(passwordHash, 0, passwordHash.length, true));
        // DEBUG is false, so the email element is always written.
        if (!DEBUG)
            XmlUtil.appendElement(elem, EMAIL_TAG, email);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getOwner());
        buf.append("; ");
        // email can be null when a constructor was given a null address.
        if (null != email) {
            buf.append(" EMail: ");
            buf.append(email);
            buf.append("; ");
        }
        buf.append(sharedItems.toString());
        return buf.toString();
    }

    /**
     * Reports whether the digest looks fully populated. It must be at least 16 bytes long, and at
     * least one byte from index 8 onward must be non-zero. A digest whose bytes 8-15 are all zero,
     * e.g. one copied from an 8-byte input, counts as not full.
     */
    public boolean isFullHash() {
        if (passwordHash.length < HASH_SIZE) // Wrong size!
            return false;
        for (int i=8; i<passwordHash.length; i++) {
            if (0 != passwordHash[i])
                return true;
        }
        return false;
    }

    public String getOwnerId() {
        return owner.getName();
    }

    /**
     * Matches on owner equality and on byte-for-byte digest equality; hashesEqual throws if either
     * digest is not exactly 16 bytes.
     */
    public final boolean isSameAccount(Account anotherAcc) {
        UserId oid = anotherAcc.getOwner();
        if (false == getOwner().equals(oid))
            return false;
        return hashesEqual(getPasswordHash(), anotherAcc.getPasswordHash());
    }

    private static boolean isPrintableAscii(String str) {
        for (int i=0; i<str.length(); i++) {
            char chr = str.charAt(i);
            if (chr >= MIN_CHAR && chr <= MAX_CHAR)
                continue;
            return false;
        }
        return true;
    }

    /**
     * Throws a CredentialException with a resource message for null, for a length outside 6-16, or
     * for any character outside '!'..'~'; e.g. "john doe" fails on the space.
     */
    public static final void validateUsername(String username)
        throws CredentialException
    {
        if (null == username)
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountBadInParamsKey));
        if (false == ((username.length() >= MIN_LENGTH) && (username.length() <= MAX_LENGTH)))
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountUsernameShortKey));
        if (false == isPrintableAscii(username))
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountUsernameWrongSymbolsKey));
    }

    /**
     * Same rules as validateUsername, with password-specific messages.
     */
    public static final void validatePassword(String password)
        throws CredentialException
    {
        if (null == password)
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountNoPassKey));
        if (false == ((password.length() >= MIN_LENGTH) && (password.length() <= MAX_LENGTH)))
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountPassShortKey));
        if (false == isPrintableAscii(password))
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountPassWrongSymbolsKey));
    }

    public static final void validatePasswordConfirmation(String password,
                                                          String confirmation)
        throws CredentialException
    {
        validatePassword(password);
        // validatePassword has already thrown on null, so password is non-null here; a null
        // confirmation simply fails the match.
        if (false == password.equals(confirmation))
            throw new CredentialException(MyPCResources.getString(MyPCResources.accountPassNotConfirmedKey));
    }

    public static final Account copyAccount(Account src,
                                            String username,
                                            ControlRights newCtrl,
                                            String newEmail,
                                            List items) throws CredentialException
    {
        if (src == null)
            throw new IllegalArgumentException("Cannot copy from null account");
        // Each null argument falls back to the source account's value, so copyAccount(src, null,
        // null, null, null) yields an account with the same owner, control, email and items.
        if (null == username)
            username = src.getOwner().getName();
        if (null == newCtrl)
            newCtrl = src.getControl();
        if (null == newEmail)
            newEmail = src.getEmail();
        if (null == items)
            items = src.getSharedItemList();
        Account newAcc = null;
        String password = src.password;
        // A source built from a digest or from XML has an empty plaintext, so its digest is
        // reused. Otherwise the password goes through validation and digesting again, with itself
        // as the confirmation.
        if ((null == password) || ("".equals(password))) {
            byte[] hash = src.getPasswordHash();
            newAcc = new Account(username, hash, newCtrl, newEmail, items);
        }
        else {
            newAcc = new Account(
                                 username, src.password, src.password, newCtrl, newEmail, items);
        }
        return newAcc;
    }

    /**
     * Both arrays must be non-null and exactly 16 bytes, or an IllegalArgumentException is thrown;
     * passing the same array twice returns true without the byte loop.
     */
    public static boolean hashesEqual(byte[] hash1, byte[] hash2) {
        if ((null == hash1) || (null == hash2))
            throw new IllegalArgumentException("Cannot compare with null arrays!");
        if ((hash1.length != HASH_SIZE) || (hash2.length != HASH_SIZE))
            throw new IllegalArgumentException("One of hte arrays is not an MD5 hash!");
        if (hash1 == hash2)
            return true;
        for (int i=0; i<HASH_SIZE; i++) {
            if (hash1[i] != hash2[i])
                return false;
        }
        return true;
    }

    /**
     * Pads or truncates the password, encodes it and rejects results
     * that consist almost entirely of padding characters.
     */
    public static final String encodePassword(String password)
        throws CredentialException
    {
        String segment = "";
        // Short passwords get the suffix and long ones are cut to 16 characters, e.g. a
        // 20-character password keeps its first 16; a null password throws NullPointerException
        // here.
        if (password.length() < MIN_SECRET_LENGTH)
            segment = password + PAD_SUFFIX;
        else if (password.length() > MAX_LENGTH) {
            segment = password.substring(0, MAX_LENGTH);
        }
        else {
            segment = password;
        }
        String encodedPwd = TextCodec.sanitize(segment, MIN_CHAR, MAX_CHAR, PAD_CHAR);
        int padded = 0;
        // Up to length-3 pad characters are allowed, so at least three characters must be
        // something else; for a 9-character result, the seventh '_' throws.
        int max = encodedPwd.length() - 3; // We'll be extra-sure the password is not totally padded!
        for (int i=0; i<encodedPwd.length(); i++) {
            if (encodedPwd.charAt(i) == PAD_CHAR) {
                padded += 1;
                if (padded > max)
                    throw new CredentialException(MyPCResources.getString(MyPCResources.accountUsernameWrongSymbolsKey));
            }
        }
        return encodedPwd;
    }
}
