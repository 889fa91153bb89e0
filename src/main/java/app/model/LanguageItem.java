/*
 * Pairs a stored language code with the label shown for it.
 */
package app.model;

public class LanguageItem {
    public String code;
    public String label;

    public LanguageItem(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
