package qnext.external.services.lib.image.style;

import java.awt.geom.AffineTransform;

/**
 * The coordinate transform of a drawing state.
 */
public class Transform extends AffineTransform
{
}
