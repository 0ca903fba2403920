/*
 * Sends one HTTP request (GET, POST, PATCH or DELETE), authorized with a bearer token from the
 * context inputs, and hands the response body to a JSON parser. In the GET branch the parser is
 * given this object as its listener, so processResponse runs for each parsed item. executeRequest
 * fills the shared fields limit, resultsSoFar, references and joinElementMaps, so it must run
 * before those callbacks read them. Each item either gets join names or has its reference values
 * lifted. Its non-empty "_value" elements are then output without the suffix, and the item is
 * pushed while the limit allows.
 */
package PelvoRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class HubspotRequestAction implements Operation, ResponseListener, ContextConsumer {

	/**
	 * -1 means no limit; the limit is read only for GET requests.
	 */
	private int limit = -1;
	private int callCount = 0;
	private int resultsSoFar = 0;
	private RestClient httpClient;
	private JsonResponseParser responseHandler;

	private String url = "";
	private Hashtable<String, String> joinElementMaps = null;
	private String[] references = null;

	public static final String JSON_CONTENT_TYPE = "application/json";



	/**
	 * Handles a parsed result item and pushes its values while the limit allows it.
	 */
	@Override
	public void processResponse(OperationContext context)
			throws LookupException {

		callCount++;
		// callCount rises even for dropped items. Example: limit 10 and resultsSoFar 8 let the
		// first two items through (9, 10); the third gives 11 and is not pushed.
		if ((callCount + resultsSoFar) <= limit || limit == -1) {
			ResultItem result = context.getItem();

			if (joinElementMaps != null) {
				((JoinableResultItem) result).setJoinMode(true);
				// Keys are nested element names and values are new names. index ties each new name
				// to the position of its value in newElementNames, so both collections line up. A
				// new name used twice keeps only its last index.
				Enumeration keys = joinElementMaps.keys();
				Vector newElementNames = new Vector();
				HashMap newElementNameToIndexMap = new HashMap();
				int index = 0;
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					newElementNameToIndexMap.put(joinElementMaps.get(key), index);
					String value = result.getValue(key);
					if (value == null) {
						// Falls back to the "_value" form of the key; a null from both lookups is
						// still added, keeping positions aligned.
						value = result.getValue(key + "_value");
					}
					newElementNames.add(value);
					index++;
				}
				((JoinableResultItem) result).setJoinedNames(newElementNames);
				((JoinableResultItem) result).setJoinedNameIndexes(newElementNameToIndexMap);
			} else if (references != null) {
				// For each reference r with an "r_value" element, that value is output as r. Both
				// "r_value" and "r_link" are removed first so the loop below does not output them
				// again.
				for (int i = 0; i < references.length; i++) {
					final String valueElement = references[i] + "_value";
					final String linkElement = references[i] + "_link";
					if (result.getValueCount(valueElement) > 0) {
						String value = result.getValue(valueElement);
						result.remove(valueElement);
						result.remove(linkElement);
						context.setOutput(references[i], value);
					}
				}
			}

			// Only the first value of each element is checked for emptiness.
			for (String nextElementName : result.getNames()) {
				if (!StringUtil.isNullOrEmpty(result.getValueAt(nextElementName, 0)) && nextElementName.endsWith("_value")) {
					// Cuts the "_value" that ends the name, so "a_value_value" is output as "a_value".
					context.setOutput(nextElementName.substring(0, nextElementName.length() - "_value".length()), result.getValue(nextElementName));
				}
			}

			context.pushItem();
		}
	}

	/**
	 * Executes the request.
	 */
	@Override
	public void executeRequest(OperationContext context)
			throws LookupException {


		httpClient = new RestClient(context.getConnection());
		httpClient.setAccept(JSON_CONTENT_TYPE);
		httpClient.setAuthorization("Bearer " + context.getInput("accesstoken"));
		url = context.getInput("url");

		String requestType = context.getInput("requesttype");
		String responseBody = "";

		responseHandler = new JsonResponseParser(context);
		Hashtable optionalHeaderElements = new Hashtable();

		String jsonPath = context.getInput("jsonPath");

		String refs = context.getInput("references");
		if (!StringUtil.isNullOrEmpty(refs)) {
			references = StringUtil.splitList(refs, true, ",");
		}

		// A null requesttype throws here. An unknown type leaves responseBody empty, and that
		// empty body is still parsed below.
		if (requestType.equals("GET")) {
			if (!StringUtil.isNullOrEmpty(context.getInput("limit"))) {
				// A non-numeric limit or resultsSoFar throws NumberFormatException.
				limit = Integer.parseInt(context.getInput("limit"));
			}
			if (!StringUtil.isNullOrEmpty(context.getInput("resultsSoFar"))) {
				resultsSoFar = Integer.parseInt(context.getInput("resultsSoFar"));
			}
			responseBody = httpClient.get(url);

			responseHandler.setListener(this);
			responseHandler.setValidate(false);
			responseHandler.parseNested = true;
			responseHandler.setFormat("json");
			responseHandler.setStreaming(false);

			String joinElementMapsStr = context.getInput("joinElementMaps"); // key is nestedElementName, value is newElementName
			if (!StringUtil.isNullOrEmpty(joinElementMapsStr)) { // string is newElementName = nestedElementName, ....
				joinElementMaps = new Hashtable();
				String[] joinElementMapStr = StringUtil.split(joinElementMapsStr, ",");
				for (int i = 0; i < joinElementMapStr.length; i++) {
					String[] elementName = StringUtil.split(joinElementMapStr[i], "=");
					if (elementName != null && elementName.length == 2) {
						// "new=nested" is stored as nested -> new; entries without exactly one '='
						// are skipped.
						joinElementMaps.put(elementName[1], elementName[0]);
					}
				}
				responseHandler.setJoinMode(true);
			}

		} else if (requestType.equals("POST")) {
			httpClient.setContentType(JSON_CONTENT_TYPE);
			httpClient.setPostData(context.getInput("postdata"));
			responseBody = httpClient.post(url);
		} else if (requestType.equals("PATCH")) {
			httpClient.setContentType(JSON_CONTENT_TYPE);
			httpClient.setPostData(context.getInput("postdata"));
			responseBody = httpClient.patch(url);
		} else if (requestType.equals("DELETE")) {
			responseBody = httpClient.delete(url);
		}

		ArrayList jsonPaths = new ArrayList();
		// Several JSON paths may be given, separated by ';'.
		String[] paths = StringUtil.split(jsonPath, ";");
		for (String p : paths) {
			jsonPaths.add(p);
		}

		responseHandler.parse(responseBody, optionalHeaderElements, jsonPaths, true);
	}

	/**
	 * Returns the rsb:info description of the operation.
	 */
	@Override
	public String describe() {
		StringBuffer b = new StringBuffer();
		b.append("<rsb:info                     desc='Executes a request against Hubspot.'>");
		b.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
		b.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
		b.append("</rsb:info>");

		return b.toString();
	}

	@Override
	public void setParameters(ArrayList<ResultItem> l) {
	}

	@Override
	public void setContext(ResultItem context) {
	}
}
