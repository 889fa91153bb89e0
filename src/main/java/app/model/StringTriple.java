/*
 * Three public strings with no constructor, so each starts as null.
 */
package app.model;

public class StringTriple {
    public String first;
    public String second;
    public String third;
}
