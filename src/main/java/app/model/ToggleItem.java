/*
 * A labelled string value with an enabled flag; only the flag can change after construction.
 */
package app.model;

public class ToggleItem {
    private boolean enabled;
    private String label;
    private String value;

    public ToggleItem(boolean enabled, String label, String value) {
        this.enabled = enabled;
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
