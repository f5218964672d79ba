package qnext.external.services.irc.qnext;

import com.qnext.spellchecker.SpellChecker;

import java.io.File;

import qnext.external.services.irc.core.EmoticonSource;
import qnext.external.services.irc.core.UrlOpener;
import qnext.external.services.irc.qnext.gui.qnext.common.KIRCClientConfiguration;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters.FileFilterItem;
import qnext.external.services.irc.qnext.misc.BrowserUrlOpener;
import qnext.external.services.irc.qnext.misc.EmoticonIcons;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * The IRC client of one zone: its configuration and what the host lends it (skin, browser,
 * emoticons, spell checker). It resolves the macros of the received-file paths.
 */
public class IrcHandler implements FileFilterItem.FilterMacroResolver {

    private final BaseAPI api;

    private final KIRCClientConfiguration configuration;

    private final UrlOpener urlOpener;

    private final EmoticonSource emoticons;

    /**
     * Each handler owns its own spell checker; it is not shared between zones.
     */
    private final SpellChecker spellChecker = new SpellChecker();

    public IrcHandler(BaseAPI api, KIRCClientConfiguration configuration) {
        this.api = api;
        this.configuration = configuration;
        // api must not be null: the opener and the emoticons are both built from it.
        urlOpener = new BrowserUrlOpener(api);
        emoticons = new EmoticonIcons(api.getEmoticonManager());
        // Done after every field is set, so anything that reaches the handler through the
        // configuration finds the fields filled.
        configuration.setHandler(this);
    }

    public SkinAPI getSkinAPI() {
        return api.skin;
    }

    public BaseAPI getBaseAPI() {
        return api;
    }

    public KIRCClientConfiguration getConfiguration() {
        return configuration;
    }

    public UrlOpener getUrlOpener() {
        return urlOpener;
    }

    public EmoticonSource getEmoticons() {
        return emoticons;
    }

    public SpellChecker getSpellChecker() {
        return spellChecker;
    }

    /**
     * The value of a path macro: the account and host folders, the account's uid and nick, and
     * the two nicks of a transfer (other1 the receiver, other2 the sender).
     */
    public String resolve(String macro, String other1, String other2) {
        // Macros are compared in this order; the first equal one wins.
        if (FileFilterItem.ACCOUNT_MACRO.equals(macro)) return property("qnextaccountdir");
        if (FileFilterItem.QNEXT_MACRO.equals(macro)) return property("qnextdir");
        if (FileFilterItem.UID_MACRO.equals(macro)) return property("qnextuid");
        if (FileFilterItem.NICK_MACRO.equals(macro)) return property("qnextnick");
        if (FileFilterItem.RECEIVER_NICK_MACRO.equals(macro)) return other1;
        if (FileFilterItem.SENDER_NICK_MACRO.equals(macro)) return other2;
        // An unknown macro expands to an empty string, never to null.
        return "";
    }

    private String property(String key) {
        String value = configuration.getPropertyStore().getString(key);
        // A missing setting also gives "", so a macro never expands to null.
        return (null == value) ? "" : value;
    }

    /**
     * Where an offered file goes: the first enabled filter rule whose types match the name, else
     * the default rule; null when the rule rejects it. ask is set on return when the user must
     * agree first.
     */
    public File destinationFor(String fileName, String sender, boolean[] ask) {
        // Starts from the default rule, which is used when filtering is off or no item matches.
        FileFilterItem rule = configuration.getOptionsConfig().getSettings().getFileFilters().getDefaultFilter();
        if (configuration.getOptionsConfig().getSettings().getFileFilters().isEnabled()) {
            java.util.List items = configuration.getOptionsConfig().getSettings().getFileFilters().getItems();
            // Items are tried in list order, and the first one whose types match wins.
            for (int i = 0; i < items.size(); i++)
                if (((FileFilterItem) items.get(i)).matchesType(fileName)) {
                    rule = (FileFilterItem) items.get(i);
                    break;
                }
        }
        // Behaviour 2 rejects the file: null is returned and ask is left unchanged.
        if (2 == rule.getBehaviour()) return null;
        // ask needs at least one element. Behaviour 0 means the user must agree first; any other
        // value except 2 accepts without asking.
        ask[0] = (0 == rule.getBehaviour());
        // The folder is the rule's path with its macros expanded, and the file keeps the offered
        // name.
        return new File(rule.expandPath(this, property("nick"), sender), fileName);
    }
}
