/*
 * Bundles the servlet context, request and response of one servlet call behind WebContext, so
 * other code reaches them through the getters.
 */
package PelvoRia;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web context of a servlet request.
 */
public class ServletWebContext implements WebContext {
  private final ServletContext servletContext;
  private final HttpServletRequest request;
  private final HttpServletResponse response;

  /**
   * The three objects are stored as given and returned unchanged by the getters.
   */
  public ServletWebContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
    this.servletContext = servletContext;
    this.request = request;
    this.response = response;
  }

  public ServletContext getServletContext() {
    return servletContext;
  }

  public HttpServletRequest getRequest() {
    return request;
  }

  public HttpServletResponse getResponse() {
    return response;
  }
}
