package norritia;

import java.awt.Point;

/**
 * A point of a pen trace: its position and whether the pen is down
 */
public class BasicTracePoint {

    public int x;
    public int y;
    /**
     * True while the pen is down; false marks a lift between strokes.
     */
    public boolean mouseStatus;

    public BasicTracePoint()
    {
    }

    public BasicTracePoint(Point p, boolean status)
    {
        x = p.x;
        y = p.y;
        mouseStatus = status;
    }

}
