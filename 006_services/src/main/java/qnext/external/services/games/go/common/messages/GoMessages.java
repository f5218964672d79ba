/*
 * Registers the Go client's skin string keys and exposes an Integer id for each. Every static
 * field passes the shared key array and the next value of keyIndex to the inherited registerKey.
 * Static initialisers run in textual order, so messageKeys is filled before any id is assigned,
 * and keyIndex advances 0, 1, 2 and so on, pairing the nth field with the nth key:
 * refusedStartNewId gets index 0 and pressNewGameId index 25.
 */
package qnext.external.services.games.go.common.messages;

import qnext.external.services.ui.dialog.SkinStrings;

public class GoMessages extends SkinStrings
{
    /**
     * Order matters: each key's position must match the order of the id fields below, so inserting
     * a key without a field in the same place shifts every later id onto the wrong key.
     */
    private static String[] messageKeys = new String[]
    {
        "IDS_GO_CLIENT_REFUSED_START_NEW",
        "IDS_GO_CLIENT_START_NEW",
        "IDS_GO_CLIENT_TURN",
        "IDS_GO_CLIENT_HAS_JOINED",
        "IDS_GO_CLIENT_NEW_GAME_STARTED",
        "IDS_GO_CLIENT_HAS_WON",
        "IDS_GO_CLIENT_LEFT_GAME",
        "IDS_GO_CLIENT_WAIT_OPONENT",
        "IDS_GO_CLIENT_PASS",
        "IDS_GO_CLIENT_HAS_PASSED",
        "IDS_GO_CLIENT_RESIGN",
        "IDS_GO_CLIENT_HAS_RESIGNED",
        "IDS_GO_CLIENT_ILLEGAL_MOVE",
        "IDS_GO_CLIENT_WANTS_NEW_GAME",
        "IDS_GO_CLIENT_DOUBLE_PASS_DIALOG_TEXT",
        "IDS_GO_CLIENT_TIE_GAME",
        "IDS_GO_CLIENT_PRESSED_DONE",
        "IDS_GO_CLIENT_DECLINE_DONE",
        "IDS_GO_CLIENT_RULE_SET_JAPANESE",
        "IDS_GO_CLIENT_RULE_SET_CHINESE",
        "IDS_GO_CONFIG_JAPANESE",
        "IDS_GO_CONFIG_CHINESE",
        "IDS_GO_CLIENT_KOMI",
        "IDS_GO_CLIENT_BOARD_SIZE",
        "IDS_GO_CLIENT_HANDICAP",
        "IDS_GO_CLIENT_PRESS_NEW_GAME"
    };

    /**
     * Package-visible and not final; after class initialisation it holds 26, the number of keys
     * registered.
     */
    static int keyIndex = 0;

    /**
     * Reordering or removing these declarations changes which index each id receives, since each
     * keyIndex++ is evaluated in declaration order.
     */
    public static final Integer refusedStartNewId       = registerKey( messageKeys, keyIndex++ );
    public static final Integer startNewId              = registerKey( messageKeys, keyIndex++ );
    public static final Integer turnId                  = registerKey( messageKeys, keyIndex++ );
    public static final Integer hasJoinedId             = registerKey( messageKeys, keyIndex++ );
    public static final Integer newGameStartedId        = registerKey( messageKeys, keyIndex++ );
    public static final Integer hasWonId                = registerKey( messageKeys, keyIndex++ );
    public static final Integer leftGameId              = registerKey( messageKeys, keyIndex++ );
    public static final Integer waitOpponentId          = registerKey( messageKeys, keyIndex++ );
    public static final Integer passId                  = registerKey( messageKeys, keyIndex++ );
    public static final Integer hasPassedId             = registerKey( messageKeys, keyIndex++ );
    public static final Integer resignId                = registerKey( messageKeys, keyIndex++ );
    public static final Integer hasResignedId           = registerKey( messageKeys, keyIndex++ );
    public static final Integer illegalMoveId           = registerKey( messageKeys, keyIndex++ );
    public static final Integer wantsNewGameId          = registerKey( messageKeys, keyIndex++ );
    public static final Integer doublePassDialogTextId  = registerKey( messageKeys, keyIndex++ );
    public static final Integer tieGameId               = registerKey( messageKeys, keyIndex++ );
    public static final Integer pressedDoneId           = registerKey( messageKeys, keyIndex++ );
    public static final Integer declineDoneId           = registerKey( messageKeys, keyIndex++ );
    public static final Integer ruleSetJapaneseId       = registerKey( messageKeys, keyIndex++ );
    public static final Integer ruleSetChineseId        = registerKey( messageKeys, keyIndex++ );
    public static final Integer configJapaneseId        = registerKey( messageKeys, keyIndex++ );
    public static final Integer configChineseId         = registerKey( messageKeys, keyIndex++ );
    public static final Integer komiId                  = registerKey( messageKeys, keyIndex++ );
    public static final Integer boardSizeId             = registerKey( messageKeys, keyIndex++ );
    public static final Integer handicapId              = registerKey( messageKeys, keyIndex++ );
    public static final Integer pressNewGameId          = registerKey( messageKeys, keyIndex++ );
}
