package PelvoRia;

/**
 * A form POST with the settings of a connection: the content type and body are set, l names the
 * URL and c sends the request and returns the response body.
 */
public class fj {
  private final RestClient client;
  private String url;

  public fj(ProviderConnection connection) {
    client = new RestClient(connection);
  }

  public void u(String contentType) {
    client.setContentType(contentType);
  }

  public void m(String body) {
    client.setPostData(body);
  }

  public void l(String url) {
    this.url = url;
  }

  public String c() throws LookupException {
    return client.post(url);
  }
}
