/*
 * Small geometry helpers: a plane stored as three points, line-plane intersection, and a test for
 * whether a 2D segment passes strictly within a radius of a point.
 */
package org.valrevo.utils;

import com.badlogic.gdx.math.Vector3;

public class Math
{
    public static class Plane
    {
        Plane(Vector3 a, Vector3 b, Vector3 c) {this.a = a; this.b = b; this.c = c;}
        public Vector3 a;
        public Vector3 b;
        public Vector3 c;
    }

    /**
     * All three points have y = 0, so this is the horizontal plane y = 0.
     */
    public static Plane HorPlane = new Plane(new Vector3(1, 0, 1), new Vector3(-1, 0, 1), new Vector3(1, 0, -1));

    public static boolean planeIntersectLine(Plane plane, Vector3 orig, Vector3 dir, Vector3 out)
    {
        return planeIntersectLine(plane.a, plane.b, plane.c, orig, dir, out);
    }

    /**
     * The line runs through orig and the point dir, with m = dir - orig. The result is orig + m *
     * (n·(A - orig)) / (n·m). For HorPlane, orig (0,2,0) and dir (0,1,0): n = (0,-1,0), ratio 2,
     * out = (0,0,0). out is written only when true is returned.
     */
    public static boolean planeIntersectLine(Vector3 pointA, Vector3 pointB, Vector3 pointC,
                                             Vector3 orig, Vector3 dir, Vector3 out)
    {
        Vector3 norm = new Vector3(pointB).sub(pointA).crs(new Vector3(pointC).sub(pointA)).nor();

        Vector3 d = new Vector3(pointA).sub(orig);
        Vector3 m = new Vector3(dir).sub(orig);
        float nr = norm.dot(m);

        // Line is parallel to the plane
        if(nr == 0)
            return false;

        float nd = norm.dot(d);

        out.x = orig.x + m.x * nd / nr;
        out.y = orig.y + m.y * nd / nr;
        out.z = orig.z + m.z * nd / nr;

        return true;
    }

    /**
     * Treats the segment as a + t(b - a), t in [0,1], and checks whether A t^2 + B t + C (squared
     * distance minus r^2) drops below zero on it.
     */
    public static boolean lineIntersectCircle(float ax, float ay, float bx, float by, float cx, float cy, float r)
    {
        float Dx = (bx - cx) - (ax - cx);
        float Dy = (by - cy) - (ay - cy);

        float A = Dx * Dx + Dy * Dy;
        float B = 2 * (Dx * (ax - cx) + Dy * (ay - cy));
        float C = (ax - cx) * (ax - cx) + (ay - cy) * (ay - cy) - r * r;

        // Vertex t = -B/2A. Below 0, the minimum is at t = 0 (value C); between 0 and 1 it is
        // negative exactly when 4AC - B^2 < 0; beyond 1 it is at t = 1 (A + B + C). For a (0,0), b
        // (2,0), centre (1,1), r 0.5: A 4, B -4, C 1.75, discr 12, so false.
        if (-B < 0)
            return C < 0;
        else if (-B < 2 * A)
        {
            float discr = 4 * A * C - B * B;
            return discr < 0;
        }
        else
            return A + B + C < 0;
    }
};
