package PelvoRia;

import java.util.ArrayList;

/**
 * Refreshes the OAuth access token and reports the new tokens
 */

public class OAuthRefreshHandler
implements Operation, ResponseListener, ContextConsumer
{
	@Override
	public void executeRequest(OperationContext context)
			throws LookupException
			{

		OAuthSettings manager = OAuthSettings.of(context);

		FormPost req = new FormPost (context.getConnection());
		req.setContentType ("application/x-www-form-urlencoded");

		// client_id and client_secret come from the context; the refresh token comes from the
		// manager. Each value is URL-encoded into the form body.
		String oauthParams = "grant_type=refresh_token&client_id=" + StringUtil.encode(StringUtil.defaultIfNull(context.getInput("client_id"), ""))
				+ "&client_secret=" + StringUtil.encode(StringUtil.defaultIfNull(context.getInput("client_secret"), ""))
				+ "&refresh_token=" + StringUtil.encode(StringUtil.defaultIfNull(manager.getRefreshToken (), ""));

		req.setBody (oauthParams);

		req.setUrl(manager.getTokenUrl());
		String oauth = req.send ();

		JsonResponseParser orcc = new JsonResponseParser(context);
		// This handler is registered before the response is passed to the parser.
		orcc.setListener(this);
		orcc.parse(oauth);

			}

	@Override
	public void processResponse(OperationContext cxt)
			throws LookupException
			{
		ResultItem entry = cxt.getItem();

		// Copies the three token fields of the current entry into the output, then emits them as
		// one record.
		cxt.setOutput("OAuthAccessToken", entry.getValue("access_token"));
		cxt.setOutput("OAuthRefreshToken", entry.getValue("refresh_token"));
		cxt.setOutput("ExpiresIn", entry.getValue("expires_in"));
		cxt.pushItem();
			}

	@Override
	public void setParameters(ArrayList<ResultItem> arrayList) {}

	@Override
	public String describe() {
		return "";
	}
}
