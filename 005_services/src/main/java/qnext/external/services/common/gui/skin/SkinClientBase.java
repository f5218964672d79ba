package qnext.external.services.common.gui.skin;

/**
 * Base of a skinned client window: skinBuilder holds the skin API, content panel, frame and
 * action callback its skin is laid out with.
 */
public abstract class SkinClientBase {

    protected SkinContext2 skinBuilder;
}
