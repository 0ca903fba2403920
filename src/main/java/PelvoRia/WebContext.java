/*
 * Gives access to the servlet context, the request and the response of the web request being
 * served.
 */
package PelvoRia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web request a thread serves.
 */
public interface WebContext {
  ServletContext getServletContext();

  HttpServletRequest getRequest();

  HttpServletResponse getResponse();
}
