package com.github.mikephil.charting.h;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.d.a_2;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.d.o;

import java.util.List;

/**
 * Contains all matrices and is responsible for converting values into pixels on the screen and
 * backwards.
 */
public class f {    

    /**
     * matrix to map the values to the screen pixels
     */
    protected Matrix a = new Matrix();

    /**
     * matrix that contains all offsets
     */
    protected Matrix b = new Matrix();

    /**
     * Viewport that supplies the content size used for scaling and the touch matrix applied
     * between the value matrix and the offset matrix.
     */
    protected j c;

    public f(j viewPortHandler) {
        this.c = viewPortHandler;
    }
    

    /**
     * Prepares the matrix that transforms values to pixels.
     * 
     * @param chartXMin
     * @param deltaX
     * @param deltaY
     * @param chartYMin
     */
    public void a(float chartXMin, float deltaX, float deltaY, float chartYMin) {

        // Pixels per value unit. With a content width of 400 and deltaX of 20, one x unit spans 20
        // pixels. A zero delta gives an infinite scale.
        float scaleX = c.i() / deltaX;
        float scaleY = c.j() / deltaY;

        // Reset first so repeated calls replace the mapping instead of compounding it.
        mapReset();

        // translate to the minimum x and y values
        a.postTranslate(-chartXMin, -chartYMin);

        // The negative y scale flips the axis, so larger values end up higher on screen, where
        // pixel y grows downward.
        a.postScale(scaleX, -scaleY);

    }

    private void mapReset() {
        a.reset();
    }

    /**
     * Prepares the matrix that contains all offsets.
     * 
     * @param inverted
     */
    public void a(boolean inverted) {

        // Reset so offsets from an earlier call do not accumulate.
        b.reset();

        if (!inverted) {
            // Moves value zero onto the bottom edge of the content. With a chart height of 500 and
            // a bottom offset of 30, y shifts by 470.
            b.postTranslate(c.a(), c.m()
                    - c.d());
        } else {
            // After the flip, y becomes top minus y. Values then grow downward from the top edge
            // of the content.
            b.setTranslate(c.a(), -c.c());
            b.postScale(1.0f, -1.0f);
        }

    }

    public float[] a(List<? extends o> entries, float phaseY) {

        // Holds x,y pairs interleaved. A null entry leaves 0,0 in its slots, and those are mapped
        // like any other point.
        float[] valuePoints = new float[entries.size() * 2];

        for (int j = 0; j < valuePoints.length; j += 2) {

            o e = entries.get(j / 2);

            if (e != null) {
                valuePoints[j] = e.f();
                valuePoints[j + 1] = e.d_() * phaseY;
            }
        }

        a(valuePoints);

        return valuePoints;

    }
    
    
    /**
     * Transforms the entries between the given indices, with the x-values scaled by phaseX.
     */
    public float[] a(List<? extends o> entries, float phaseX, float phaseY,
    		int min_index, int max_index) {
    	
        // Covers min_index up to but not including max_index. For example, min 2 and max 5 give
        // entries 2, 3 and 4.
        int boundsRangeCount = (int) Math.ceil((max_index - min_index));
    	  	
        float[] valuePoints = new float[boundsRangeCount * 2];

        for (int j = 0; j < valuePoints.length; j += 2) {

            o e = entries.get((j/2) + min_index);

            if (e != null) {
                // Pulls x toward min_index by phaseX. With x 10, min 2 and phase 0.5, x becomes 6.
                valuePoints[j] = (e.f() - min_index) * phaseX + min_index;
                valuePoints[j + 1] = e.d_() * phaseY;
            }
        }
        
        a(valuePoints);

        return valuePoints;    	
    }

    /**
     * Transforms the entries between the given indices, with the number of points scaled by phaseX.
     */
    public float[] b(List<? extends o> entries, float phaseX, float phaseY,
    		int min_index, int max_index) {
    	
        // Only the leading fraction of the range is transformed. A range of 10 with phaseX 0.35
        // gives ceil(3.5) = 4 points.
        int boundsRangeCount = (int) Math.ceil(((max_index - min_index)) * phaseX);
    	  	
        float[] valuePoints = new float[boundsRangeCount * 2];

        for (int j = 0; j < valuePoints.length; j += 2) {

            o e = entries.get((j/2) + min_index);

            if (e != null) {
                valuePoints[j] = e.f();
                valuePoints[j + 1] = e.d_() * phaseY;
            }
        }
        
        a(valuePoints);

        return valuePoints;    	
    }

    /**
     * Same as the method above, but y is read from k.b().
     */
    public float[] c(List<k> entries, float phaseX, float phaseY,
    		int min_index, int max_index) {
    	
        int boundsRangeCount = (int) Math.ceil(((max_index - min_index)) * phaseX);
    	  	
        float[] valuePoints = new float[boundsRangeCount * 2];

        for (int j = 0; j < valuePoints.length; j += 2) {

            k e = entries.get((j/2) + min_index);

            if (e != null) {
                valuePoints[j] = e.f();
                valuePoints[j + 1] = e.b() * phaseY;
            }
        }
        
        a(valuePoints);

        return valuePoints;    	
    }
        
    /**
     * Entries must be non-null here. For example, with f() 2, index 2, groupIndex 3, dataSetIndex
     * 1 and groupSpace 0.5, x = 2 + 4 + 1 + 1 + 0.25 = 8.25.
     */
    public float[] a(List<? extends o> vals, int dataSetIndex, a_2 set, float phaseY) {
    	
        float[] valuePoints = new float[vals.size() * 2];
    	
        int groupIndex = set.c();
        float groupSpace = set.a();
    	
        for (int j = 0; j < valuePoints.length; j += 2) {

        	int index = j/2;
            o e = vals.get(index);
        	
            float xVal = e.f() + (index * (groupIndex - 1)) + dataSetIndex + (index * groupSpace) + groupSpace/2f;

            float yVal = e.d_();
 
            valuePoints[j] = xVal;
            valuePoints[j + 1] = yVal * phaseY;
       
         }        
     
        a(valuePoints);

        return valuePoints;    	
    }
    
    /**
     * Horizontal variant. The scaled value goes into the x slot and the group position into the y
     * slot.
     */
    public float[] b(List<? extends o> vals, int dataSetIndex, a_2 set, float phaseX) {
    	
        float[] valuePoints = new float[vals.size() * 2];
    	
        int groupIndex = set.c();
        float groupSpace = set.a();
    	
        for (int j = 0; j < valuePoints.length; j += 2) {

        	int index = j/2;
            o e = vals.get(index);
        	
            float xVal = e.f() + (index * (groupIndex - 1)) + dataSetIndex + (index * groupSpace) + groupSpace/2f;

            float yVal = e.d_();
 
            valuePoints[j] = yVal * phaseX;
            valuePoints[j + 1] = xVal; 
         }        
     
        a(valuePoints);

        return valuePoints;    	
    }
    

    /**
     * transform a Path with all the given matrices VERY IMPORTANT: keep order to value-touch-offset
     * 
     * @param path
     */
    public void a(Path path) {

        // Matrix products do not commute, so swapping these steps moves every point.
        path.transform(a);
        path.transform(c.o());
        path.transform(b);

    }

    /**
     * Transform an array of points with all matrices. 
     * 
     * @param pts
     */
    public void a(float[] pts) {

        // Uses the same value, touch, offset order as the path transform.
        a.mapPoints(pts);
        c.o().mapPoints(pts);
        b.mapPoints(pts);

    }

    /**
     * Only the edge away from zero is scaled, so bars grow from the baseline as phaseY rises from
     * 0 to 1.
     */
    public void a(RectF r, float phaseY) {

        // multiply the height of the rect with the phase

        if (r.top > 0)
            r.top *= phaseY;
        else
            r.bottom *= phaseY;
        
        a.mapRect(r);
        c.o().mapRect(r);
        b.mapRect(r);

    }

    /**
     * Same as above on the x axis.
     */
    public void b(RectF r, float phaseX) {

        // multiply the width of the rect with the phase
        if (r.left > 0)
            r.left *= phaseX;
        else
            r.right *= phaseX;
        
        a.mapRect(r);
        c.o().mapRect(r);
        b.mapRect(r);

    }

    /**
     * Inverts in reverse order (offset, touch, value), reusing one temporary matrix.
     */
    public void b(float[] pts) {

        Matrix tmp = new Matrix();

        // invert all matrixes to convert back to the original value
        b.invert(tmp);
        tmp.mapPoints(pts);

        c.o().invert(tmp);
        tmp.mapPoints(pts);

        a.invert(tmp);
        tmp.mapPoints(pts);

    }

    /**
     * Converts a pixel position back into chart values.
     */
    public d_2 a(float x, float y) {

        float[] ptsDraw = new float[2];
        ptsDraw[0] = x;
        ptsDraw[1] = y;

        this.b(ptsDraw);
        double xTouchVal =  ptsDraw[0];
        double yTouchVal =  ptsDraw[1];

        return new d_2(xTouchVal, yTouchVal);
    }    
}
