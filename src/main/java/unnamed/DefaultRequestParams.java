/*
 * Adds nothing to the base class, so it sends only the version, appid, out, charset and JSON
 * defaults set there.
 */
package unnamed;

public class DefaultRequestParams extends RequestParams{
}
