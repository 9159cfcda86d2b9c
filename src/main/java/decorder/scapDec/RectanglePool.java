/*
 * Hands out Rectangle objects from a fixed ring of 40 slots. Each slot's Rectangle is created on
 * first use and returned again once the index wraps, so callers share instances.
 */
package decorder.scapDec;

import java.awt.Rectangle;

final class RectanglePool {
    private static Rectangle[] pool;
    private static int index;
    
    static {
    	pool = new Rectangle[40];
    	index=0;
    }
    
    public static Rectangle next()
    {
        if(index>=pool.length)
            index=0;
        if(null==pool[index])
            pool[index] = new Rectangle();
        return pool[index++];
    }
}
