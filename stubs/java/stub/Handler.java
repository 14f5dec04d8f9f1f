// Stand-in of the app's backend (the real server is not in this repository): one endpoint.
package stub;

/**
 * One endpoint of the stand-in. The answer is a Map/List/JSONObject/String (sent as JSON,
 * see {@link StubServer#ok} and {@link StubServer#fail}) or a byte[] (sent raw with
 * {@link Request#type}). Runs while holding the store's lock.
 */
public interface Handler {
	Object handle(Request r) throws Exception;
}
