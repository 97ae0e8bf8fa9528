/*
 * Custom view that draws a radar chart. First comes a white background with a fixed hexagon and
 * its spokes. Then comes a web of spokes to every ring point and a polygon whose vertex on each
 * spoke sits on the ring chosen by order. The ring points are computed once in the constructor
 * from center, radius, sides and rings, so changing those fields later needs another computeGrid
 * call. Both draw steps call invalidate, so the view keeps redrawing.
 */
package com.fm.android.member;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

class RadarChartView extends View {

    PointF[][] gridPoints;

    int margin = 40;
    int gap = 10;

    int size = 500;

    /**
     * Used by the background, the grid and the web.
     */
    PointF center = new PointF(250, 450);
    Path outline = new Path();

    /** Number of sides **/
    int sides = 6;
    /** Number of rings **/
    int rings = 5;
    /** Radius of the outer ring **/
    float radius = 100;


    /**
     * Gives the ring index for each spoke of the drawn polygon: spoke k uses ring order[k]. Values
     * must stay below rings, and the array needs at least sides entries. Spoke 2 here sits on ring
     * 2, at 60 out of a radius of 100.
     */
    int[] order = new int[]{1, 1, 2, 0, 2, 4};

    public RadarChartView(Context c) {
        super(c);

        // paints[0] is the translucent fill used for both polygons. paints[3] copies the stroke
        // settings of paints[2] in grey and draws every spoke.
        paints[0] = new Paint();
        paints[0].setAntiAlias(true);
        paints[0].setStyle(Paint.Style.FILL);
        paints[0].setColor(0x88FF0000);
        filled[0] = false;

        paints[1] = new Paint(paints[0]);
        paints[1].setColor(0x8800FF00);
        filled[1] = true;

        paints[2] = new Paint(paints[0]);
        paints[2].setStyle(Paint.Style.STROKE);
        paints[2].setStrokeWidth(4);
        paints[2].setColor(0x880000FF);
        filled[2] = false;

        paints[3] = new Paint(paints[2]);
        paints[3].setColor(0x88888888);
        filled[3] = true;


        computeGrid();
    }

    PointF computePoint(PointF iCenter, float iRadius, int iSides, int i) {
        PointF ret = new PointF();

        // Angles run clockwise from straight up. i = 0 gives (center.x, center.y - r), and with 6
        // sides and r = 100 around (250, 450), i = 1 gives about (336.6, 400).
        float x = (float) (iRadius * Math.sin(Math.PI * 2 / iSides * i)) + iCenter.x;
        float y = -(float) (iRadius * Math.cos(Math.PI * 2 / iSides * i)) + iCenter.y;
        ret.set(x, y);

        Log.d("RadarActivity", String.format("coordinate i = %d, x = %f, y = %f\n", i, x, y));

        return ret;
    }

    public void computeGrid() {
        gridPoints = new PointF[rings][sides];

        // Ring r gets a radius of (r + 1) / rings * radius, so 5 rings with a radius of 100 sit at
        // 20, 40, 60, 80 and 100.
        for (int ring = 0; ring < rings; ring++) {
            // expand polygon
            float iRadius = (float) (ring + 1) / rings * radius;

            for (int i = 0; i < sides; i++) {
                PointF p = computePoint(center, iRadius, sides, i);

                gridPoints[ring][i] = p;
            }
        }
    }

    private Paint[] paints = new Paint[4];
    private boolean[] filled = new boolean[4];

    private RectF[] bounds = new RectF[4];

    @Override
    protected void onDraw(Canvas canvas) {

        drawBackground(canvas);

        drawWeb(canvas);

        // Schedule a new draw operation
        invalidate();
    }


    protected void drawWeb(Canvas canvas) {
        Path currPolygon = new Path();


        // draw lines from the center to each grid point
        for (int ring = 0; ring < rings; ring++) {
            // The points of one spoke on every ring lie on the same line from the center, so each
            // spoke line is drawn once per ring.
            for (int k = 0; k < sides; k++) {
                PointF pt = gridPoints[ring][k];
                canvas.drawLine(center.x, center.y, pt.x, pt.y, paints[3]);

            }
        }


        // draw outline of polygon
        for (int k = 0; k < sides; k++) {
            PointF pt = gridPoints[order[k]][k];  // ring chosen by order

            if (k==0) {
                currPolygon.moveTo(pt.x, pt.y);
            } else {
                currPolygon.lineTo(pt.x, pt.y);
            }
        }
        currPolygon.close();

        canvas.drawPath(currPolygon, paints[0]);
    }




    protected void drawBackground(Canvas c) {
        // drawing background white
        c.drawColor(Color.WHITE);

        // The background hexagon uses its own fixed radius of 100 and 6 sides, independent of the
        // radius and sides fields.
        int maxLevel = 100;
        Path maxPolygon = new Path();
        PointF[] pts = new PointF[6];

        for (int i = 0; i < 6; i++) {
            PointF pt = computePoint(center, maxLevel, 6, i);

            c.drawLine(center.x, center.y, pt.x, pt.y, paints[3]);

            // move path
            if (i == 0) {
                maxPolygon.moveTo(pt.x, pt.y);
            } else {
                maxPolygon.lineTo(pt.x, pt.y);
            }

            pts[i] = pt;
        }
        maxPolygon.close();

        // This and the web polygon use the same translucent fill paint, so the colour builds up
        // where they overlap.
        c.drawPath(maxPolygon, paints[0]);

        invalidate();
    }

}
