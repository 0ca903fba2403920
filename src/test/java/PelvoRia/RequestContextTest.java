package PelvoRia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

public class RequestContextTest {
  private static <T> T proxy(Class<T> c) {
    return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> null));
  }

  @Test(timeout = 5000)
  public void contextBelongsToItsThread() throws Exception {
    HttpServletRequest req = proxy(HttpServletRequest.class);
    RequestContext.set(proxy(ServletContext.class), req, proxy(HttpServletResponse.class));
    AtomicReference<Object> seen = new AtomicReference<Object>("unset");
    Thread t = new Thread(() -> {
      seen.set(RequestContext.get());
      RequestContext.set(null, proxy(HttpServletRequest.class), null);
    });
    t.start();
    t.join();
    assertNull(seen.get());
    assertSame(req, RequestContext.get().getRequest());
    RequestContext.clear();
    assertNull(RequestContext.get());
  }
}
