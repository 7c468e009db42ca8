/*
 * A plain mutable holder for one app's junk entry: package, label, icon, size and two flags, each
 * with a getter and a setter.
 */
package vip.qufenqian.cleaner.junk;

import android.graphics.drawable.Drawable;

/**
 * One app in the junk list. checked comes from the scan; selected is the user's tick.
 */
public class JunkItem {
    private String packageName;
    private String label;
    private Drawable icon;
    private long size;
    /**
     * Set from the scan result; JunkAdapter neither reads nor writes it.
     */
    private boolean checked;
    /**
     * JunkAdapter writes this whenever the row's box changes and reads it to restore the box on
     * rebind.
     */
    private boolean selected;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
