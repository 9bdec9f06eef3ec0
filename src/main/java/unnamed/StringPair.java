/*
 * Mutable holder for two public strings, first and second, with no checks.
 */
package unnamed;

public class StringPair {
    public String first;
    public String second;
}
