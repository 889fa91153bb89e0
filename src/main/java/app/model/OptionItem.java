/*
 * An option with a fixed id and label, and an enabled flag that can change after construction.
 */
package app.model;

public class OptionItem {
    private boolean enabled;
    private int id;
    private String label;

    public OptionItem(boolean enabled, int id, String label) {
        this.enabled = enabled;
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public int getId() {
        return this.id;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
