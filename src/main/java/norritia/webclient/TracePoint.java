package norritia.webclient;

import norritia.BasicTracePoint;

import java.awt.Point;

/**
 * This class represents a point in a signature trace
 * It is extended from BasicTracePoint, which uses
 * java.awt
 *
 */
class TracePoint extends BasicTracePoint{

    int   timer;   // Time value, stored as a non-negative int
    public int Pressure;
    public int SequenceNo;

     /**
     * Empty point with the mouse status cleared
     */
    TracePoint()
    {
        super();
        mouseStatus = false;
    }

    // Full constructor

    TracePoint( Point p, boolean status, long t , int pressure, int sequence)
    {
        // Position and status go to the base class first; the fields below are then set again from
        // the same arguments.
        super(p,status);

                /*
                Note on the way X & Y are retrieved from a java.awt.Point object:
                The 'x' and 'y' fields in class java.awt.Point are public; they can
                be directly accessed as shown below, or are available
                via the getX() and getY() methods.  The 'point' field in java.awt.event.MouseEvent
                is of type java.awt.Point, so p.x or p.y (as below), or p.getX() and
                p.getY() can be used.
                */

        x = p.x;
        y = p.y;

        // The long is cut to its low 32 bits before abs, so for example 4294967297L becomes 1;
        // older high bits are lost.
        timer = Math.abs((int) t);
        // store mouse status
        mouseStatus = status;
	Pressure=pressure;
	SequenceNo=sequence ;
    }

    public String toString()
    {

        // Only position and mouse status are shown; timer, Pressure and SequenceNo are left out.
        return "x:" + x + ",y:" + y + "," + this.mouseStatus;

    }

}
