/*
 * Keeps one WebContext per thread. set wraps the servlet context, request and response for the
 * calling thread, get returns that wrapper, and clear removes it. get returns null before any set
 * and after clear. A thread that is reused without clear still sees the earlier request's context.
 */
package PelvoRia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class RequestContext
{
    private static class ContextHolder extends ThreadLocal
    {
	@Override
	public Object initialValue()
	{
	    return(null);
	}

    }

    private static ContextHolder holder;

    public static void clear()
    {
	holder.set(null);
    }

    public static void set(ServletContext servletctx, HttpServletRequest httpReq, HttpServletResponse httpResp)
    {
	holder.set(new ServletWebContext(servletctx,httpReq,httpResp));
    }

    public static WebContext get()
    {
	return((WebContext) holder.get());
    }

    static
    {
	holder = new ContextHolder();
    }
}
