/*
 * Builds and measures affine transforms that turn images and tile grids about their centre.
 * createTransform keeps its results in a static map of soft references keyed on all seven
 * arguments, so a repeated request returns the same AffineTransform instance until the collector
 * clears it, and a caller that modifies a returned transform changes the cached one. The static
 * helpers compute rotated bounding boxes, centre-based rotations, normalised angles, and the new
 * positions of tiles and rectangles after quarter turns.
 */
package qnext.external.services.lib.image;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageTransforms {
    private static ImageTransforms instance=new ImageTransforms();
    /**
     * A lookup that finds a cleared reference rebuilds the transform and stores a new reference
     * under the same key.
     */
    private static Map transformCache=new HashMap();
    /**
     * Shared across all callers and overwritten on every createTransform call.
     */
    private static TransformKey lastKey;
    private ImageTransforms() {}
    
    public static ImageTransforms getInstance() {
        return instance;
    }
    
    /**
     * Points pass through the centred rotation first and then the offset translation. These six
     * arguments select the double overload of centerTransform, with rowCount as maxW and colCount
     * as maxH.
     */
    public AffineTransform createTransform(int rotationAngle, int offsetX, int offsetY, int width, int height, int rowCount, int colCount) {
        lastKey=new TransformKey(rotationAngle, width, height, offsetX, offsetY, rowCount, colCount);
        AffineTransform transform=null;
        Reference reference=(Reference)transformCache.get(lastKey);
        if(null!=reference) transform=(AffineTransform)reference.get();
        if(null!=transform) return transform;
        
        transform=AffineTransform.getTranslateInstance(offsetX, offsetY);
        transform.concatenate(centerTransform(AffineTransform.getRotateInstance(Math.toRadians(rotationAngle)),false, width, height, rowCount, colCount));
        transformCache.put(lastKey, new SoftReference(transform));
        return transform;
    }

/**
 * Shape.getBounds gives the smallest integer rectangle that encloses the transformed shape.
 */
public static Rectangle getBounds(AffineTransform transform,int w,int h) {
    Shape s=transform.createTransformedShape(new Rectangle(w, h));
    return s.getBounds();
}

public static Rectangle2D.Double getBounds(AffineTransform transform,double w,double h) {
    return getBounds(transform, new Rectangle2D.Double(0, 0, w, h));
}

/**
 * Transforms the four corners and takes their extremes. A quarter turn about the origin maps the
 * corners of (0,0,4,2) to (0,0), (0,4), (-2,4) and (-2,0), giving bounds (-2,0,2,4).
 */
public static Rectangle2D.Double getBounds(AffineTransform transform,Rectangle2D.Double r) {
    double[] srcPts=new double[8], dstPts=new double[8];

    srcPts[0]=r.x;
    srcPts[1]=r.y;
    srcPts[2]=r.x+r.width;
    srcPts[3]=r.y;
    srcPts[4]=r.x+r.width;
    srcPts[5]=r.y+r.height;
    srcPts[6]=r.x;
    srcPts[7]=r.y+r.height;
    transform.transform(srcPts, 0, dstPts, 0, 4);

    double dstX1, dstY1, dstX2, dstY2, x, y;

    // Starting from opposite extremes lets the first corner set all four limits.
    dstX1=dstY1=Double.MAX_VALUE;
    dstX2=dstY2=-Double.MAX_VALUE;
    for(int p=0;p<4;p++) {
        x=dstPts[p<<1];
        y=dstPts[(p<<1)+1];

        if(dstX1>x) dstX1=x;
        if(dstX2<x) dstX2=x;
        if(dstY1>y) dstY1=y;
        if(dstY2<y) dstY2=y;
    }

    return new Rectangle2D.Double(dstX1,dstY1,dstX2-dstX1,dstY2-dstY1);
}

/**
 * Composes translate(centre) · affine · translate(-centre), so points are centred first. Example:
 * a 4x2 box turned 90° with fit lands at x 0..2, y 0..4; without fit its centre stays at (2,1), so
 * it spans x 1..3, y -1..3.
 */
public static AffineTransform centerTransform(AffineTransform affine,boolean fit,int w,int h) {
    AffineTransform transform=new AffineTransform();

    if(true==fit) {
        Rectangle bounds=getBounds(affine,w,h);
        transform.translate(bounds.width/2., bounds.height/2.);
    }
    else transform.translate(w/2., h/2.);
    transform.concatenate(affine);
    transform.translate(-w/2., -h/2.);

    return transform;
}

public static AffineTransform centerTransform(AffineTransform affine,boolean fit,double w,double h,int maxW,int maxH) {
    AffineTransform transform=new AffineTransform();
    Rectangle2D.Double bounds=getBounds(affine,w,h);

    if(true==fit) transform.translate(bounds.width/2., bounds.height/2.);
    else transform.translate(w/2., h/2.);
    if(false==fit) {
        // The scale is 1 when the turned bounds keep width w, as at 0 or 180 degrees; otherwise it
        // is the ratio of two ImageMath.fitSize results with the maximum pair swapped.
        double scale=(w==bounds.width) ? 1 : (ImageMath.fitSize((int)w, (int)h, maxH, maxW)/(double)ImageMath.fitSize((int)w, (int)h, maxW, maxH));
        transform.scale(scale, scale);
    }
    transform.concatenate(affine);
    transform.translate(-w/2., -h/2.);

    return transform;
}

public static AffineTransform createRotation(int degrees,boolean fit,int w,int h) {
    return centerTransform(AffineTransform.getRotateInstance(Math.toRadians(degrees)) ,fit, w, h);
}

public static AffineTransform createRotation(int degrees,boolean fit,double w,double h,int maxW,int maxH) {
    return centerTransform(AffineTransform.getRotateInstance(Math.toRadians(degrees)) ,fit, w, h,maxW,maxH);
}

/**
 * Brings any angle into 0..359; for example, 725 becomes 365 and then 5, and -450 becomes -90 and
 * then 270.
 */
public static int normalizeAngle(int angle) {
    boolean done;

    do {
        done=true;
        if(angle>=360)  {
            angle-=360;
            done=false;
        }
        if(angle<0)  {
            angle+=360;
            done=false;
        }
    } while(false==done);

    return angle;
}

/**
 * Angles other than 90, 180 and 270 return the tile unchanged. The grid is square, maxX being the
 * last column and row: 90 maps (x, y) to (y, maxX-x), 180 to (maxX-x, maxX-y), 270 to (maxX-y, x).
 */
public static Picture rotateTile(Picture info,int maxX,int angle) {
    Picture rotatedPiece=info;

    // Example: with maxX 3, tile (1,0) turned by 90 moves to (0,2). The level is kept, and the int
    // result is cast back to byte.
    switch(angle) {
        case 180:
            rotatedPiece=Picture.of(info.getLevel(), (byte)(maxX-info.getX()), (byte)(maxX-info.getY()));
            break;
        case 90:
            rotatedPiece=Picture.of(info.getLevel(), info.getY(), (byte)(maxX-info.getX()));
            break;
        case 270:
            rotatedPiece=Picture.of(info.getLevel(), (byte)(maxX-info.getY()), info.getX());
            break;
    }
    return rotatedPiece;
}

/**
 * The bounds r of a w x h image as they lie once the image is turned clockwise by the angle (0,
 * 90, 180 or 270). Turning back is turning by 360-angle the turned image.
 */
public static Rectangle2D.Double turnBounds(Rectangle2D.Double r,int angle,double w,double h) {
    // Example: for a 100x50 image, r (10,5,20,10) turned by 90 becomes (35,10,10,20) in the 50x100
    // result. Other angles return r itself, not a copy.
    switch(angle) {
        case 90:
            return new Rectangle2D.Double(h-r.y-r.height, r.x, r.height, r.width);
        case 180:
            return new Rectangle2D.Double(w-r.x-r.width, h-r.y-r.height, r.width, r.height);
        case 270:
            return new Rectangle2D.Double(r.y, w-r.x-r.width, r.height, r.width);
    }
    return r;
}

/**
 * Map key over the seven createTransform arguments; all fields are final, so the hash is computed
 * once.
 */
private static class TransformKey {
    private final int angle, width, height, originX, originY;
    private final int rowCount, colCount;
    private int hash;

    public TransformKey(int angle, int width, int height, int originX, int originY, int rowCount, int colCount) {
        this.angle=angle;
        this.width=width;
        this.height=height;
        this.originX=originX;
        this.originY=originY;
        this.rowCount=rowCount;
        this.colCount=colCount;
        computeHash();
    }

    private void computeHash() {
        // Since + binds tighter than |, the last term is width+rowCount+colCount; values wider
        // than their shifted slots overlap and can collide, which equals resolves.
        hash=(angle<<24)|((originX<<20)|(originY<<16))|((height<<8))|((width))+rowCount+colCount;
    }

    public int hashCode() {
        return hash;
    }

    public boolean equals(Object obj) {
        if(obj instanceof TransformKey) {
            TransformKey other=(TransformKey)obj;

            // Equality needs all seven fields to match, so keys that collide on the hash still
            // stay distinct.
            return other.originX==originX && other.originY==originY && other.angle==angle && other.height==height && other.width==width && other.rowCount==rowCount && other.colCount==colCount;
        }
        return false;
    }
}
}
