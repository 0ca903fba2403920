package PelvoRia;

import java.util.ArrayList;

/**
 * Refreshes the OAuth access token and reports the new tokens
 */

public class OAuthRefreshHandler
implements jvc, qqb
{
	@Override
	public void refreshAccessToken(tma context)
			throws LookupException
			{

		u manager = u.a(context);

		fj req = new fj ();
		req.u ("application/x-www-form-urlencoded");

		// client_id and client_secret come from the context; the refresh token comes from the
		// manager. Values are inserted into the form body as they are.
		String oauthParams = "grant_type=refresh_token&client_id=" + context.b ("client_id")
				+ "&client_secret=" + context.b ("client_secret")
				+ "&refresh_token=" + manager.K ();

		req.m (oauthParams);

		req.l(manager.b());
		String oauth = req.c ();

		mr orcc = new mr(context);
		// This handler is registered before the response is passed to mr.
		orcc.a(this);
		orcc.a(oauth);

			}

	@Override
	public void storeTokens(tma cxt)
			throws LookupException
			{
		zjc entry = cxt.b();

		// Copies the three token fields of the current entry into the output, then emits them as
		// one record.
		cxt.a("OAuthAccessToken", entry.b("access_token"));
		cxt.a("OAuthRefreshToken", entry.b("refresh_token"));
		cxt.a("ExpiresIn", entry.b("expires_in"));
		cxt.e();
			}

	@Override
	public void receiveRecords(ArrayList<zjc> arrayList) {}

	@Override
	public String getName() {
		return "";
	}
}
