/*
 * Decides whether a point lies inside a fixed closed polygon, using a lazily created single
 * instance that turns the vertex list into edges once. Both the vertices and the tested point are
 * multiplied by 100000, so they stay on the same scale. isInChina walks every edge. A point lying
 * on any edge is reported as inside. Otherwise a winding number is built from cross-product signs,
 * and a nonzero total means the point is inside.
 */
package com.baidu.location.crypto;

import java.util.Iterator;
import java.util.LinkedList;

public class ChinaBoundary {
    /**
     * Set on the first getInstance call, which does no locking.
     */
    private static ChinaBoundary instance;

    /**
     * Each row is {x, y}. The last vertex repeats the first, so pairing consecutive rows also
     * produces the closing side; 32 rows give 31 edges.
     */
    private static final double[][] polygon = {{120.0618433387417, 52.99310228080341},
            {114.4030602114635, 47.79652316426919},
            {119.3643163114595, 47.0727538006688},
            {111.7970645774334, 45.24511711870672},
            {104.9683464256928, 41.86250415619769},
            {97.59908065334047, 43.22977087596662},
            {90.17261155579693, 47.84045461669},
            {87.0887631003547, 49.35214107249469},
            {83.03712288618132, 47.19159646925913},
            {72.99264485060895, 39.20573694893438},
            {78.45303593116243, 31.72421462055291},
            {85.9177987174293, 27.93063907621388},
            {92.09912961486889, 27.71669293109786},
            {95.27333193620382, 28.98784762533811},
            {98.44114544032976, 27.28076394915907},
            {97.50681546607404, 24.71427385929992},
            {97.52260341956044, 23.71326829445317},
            {100.0708944887605, 21.1767365339876},
            {101.9206763604854, 21.13303015980818},
            {105.2746400703396, 23.11902125989214},
            {107.2643282303716, 21.45413888071461},
            {108.3761342632019, 17.31459516935326},
            {113.0483020881062, 16.81442875978696},
            {122.2284167146931, 21.66374045582697},
            {123.9556508773411, 35.66412873804383},
            {124.2746994608336, 39.77355430531934},
            {130.842836734007, 42.33514430285174},
            {132.9368688827846, 44.59499883995769},
            {135.3461562047301, 48.60080399436555},
            {131.7265723825281, 48.00330291274656},
            {124.4850194031389, 54.244770450984},
            {120.0618433387417, 52.99310228080341}};


    private LinkedList<Edge> edges = null;

    private ChinaBoundary() {
        int len = polygon.length;
        DebugFlags.log("isinchina line size = " + polygon.length);
        edges = new LinkedList<Edge>();
        // Stops at len - 1 because each edge pairs vertex i with vertex i + 1, and this relies on
        // the ring being closed.
        for (int i = 0; i < len - 1; i++) {
            // Scaling makes 120.0618433387417 about 12006184.33, which keeps the fixed 1e-8
            // tolerances tiny relative to the coordinates.
            Point p1 = new Point(polygon[i][0] * 100000, polygon[i][1] * 100000);
            Point p2 = new Point(polygon[i + 1][0] * 100000, polygon[i + 1][1] * 100000);
            edges.add(new Edge(p1, p2));
        }
    }

    public static ChinaBoundary getInstance() {
        if (instance == null) {
            instance = new ChinaBoundary();
        }
        return instance;
    }

    /**
     * Values within 1e-8 of zero count as zero, so nearly collinear points are treated as
     * collinear.
     */
    int sign(double i) {
        if (i < -0.00000001)
            return -1;
        if (i > 0.00000001)
            return 1;
        return 0;
    }

    // winding number test of the point against the boundary polygon
    public boolean isInChina(double x, double y) {

        try {
            Point p = new Point(x * 100000, y * 100000);
            int num = 0;
            Iterator<Edge> it = edges.iterator();
            while (it.hasNext()) {
                Edge temp = it.next();
                // Boundary points are accepted before the crossing test, because an on-edge point
                // would otherwise be counted inconsistently.
                if (temp.isOnSegment(p))
                    return true;
                int k = sign(temp.cross(p));
                int d1 = sign(temp.start.y - p.y);
                int d2 = sign(temp.end.y - p.y);
                // For an upward edge that starts at or below the point's y, ends above it and has
                // the point on its left, the count goes up by one. For example, with an edge from
                // (0,0) to (0,10) and the point (-1,5), the cross product is 10, d1 is -1 and d2
                // is 1, so num becomes 1. The half-open test on y makes a vertex shared by two
                // edges count only once.
                if (k > 0 && d1 <= 0 && d2 > 0) {
                    ++num;
                }
                // Mirrors the rule above for downward edges with the point on their right, which
                // decrements the count.
                if (k < 0 && d2 <= 0 && d1 > 0) {
                    --num;
                }
            }
            DebugFlags.log("isinchina num = " + num);
            return num == 0 ? false : true;
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }

        }
        // Reached only after an exception, so a failure makes the point count as inside.
        return true;
    }

    class Edge {
        Point start;
        Point end;

        Edge(Point p1, Point p2) {
            start = p1;
            end = p2;
        }

        /**
         * Returns the z component of (end - start) × (p - start), which is positive when p is left
         * of the edge direction, negative when it is right and zero when it is collinear.
         */
        double cross(Point p) {
            Point p1 = new Point(end.x - start.x, end.y - start.y);
            Point p2 = new Point(p.x - start.x, p.y - start.y);
            return p1.x * p2.y - p1.y * p2.x;
        }


        /**
         * Requires the point to be collinear and also inside the edge's bounding box, widened by
         * 1e-8 on every side.
         */
        boolean isOnSegment(Point p) {
            return sign(cross(p)) == 0 && (p.x < Math.max(start.x, end.x) + 0.00000001)
                    && (p.x > Math.min(start.x, end.x) - 0.00000001) && (p.y < Math.max(start.y, end.y) + 0.00000001)
                    && (p.y > Math.min(start.y, end.y) - 0.00000001);

        }
    }

    class Point {
        double x;
        double y;

        Point(double a, double b) {
            x = a;
            y = b;
        }
    }
}
