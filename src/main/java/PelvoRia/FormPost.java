package PelvoRia;

/**
 * A form POST with the settings of a connection: the content type and body are set, setUrl names the
 * URL and send sends the request and returns the response body.
 */
public class FormPost {
  private final RestClient client;
  private String url;

  public FormPost(ProviderConnection connection) {
    client = new RestClient(connection);
  }

  public void setContentType(String contentType) {
    client.setContentType(contentType);
  }

  public void setBody(String body) {
    client.setPostData(body);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String send() throws LookupException {
    return client.post(url);
  }
}
