/*
 * Keeps per-thread request state: bind stores the servlet context, request and response for the
 * calling thread, current returns what that thread bound, and clear empties the slot.
 */
package BriroLor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ContextHolder 
{
    private static ContextLocal local = new ContextLocal();

    public static void clear()
    {
        local.set(null);
    }
    
    public static void bind(ServletContext ctx,
                            HttpServletRequest req,
                            HttpServletResponse rsp)
    {
        local.set(new RequestData(ctx, req, rsp));
    }
    
    public static DataSourceConfig current()
    {
        // Returns null on a thread that never called bind, or after clear.
        return (DataSourceConfig)local.get();
    }
    
	private static class ContextLocal extends ThreadLocal
    {
        @Override
        public Object initialValue()
        {
            return null;
        }
    }
}
