/*
 * Plain holder for one troubleshooting row: an icon bitmap, an arrow bitmap, a title and a target
 * class name. Each is null until its setter runs, and setters store what they are given without
 * checking it. IssueListAdapter reads the first three to draw the row.
 */
package issues;

import android.graphics.Bitmap;

/**
 * One row of the troubleshooting menu. The target class name decides what a tap on the row opens.
 */
public class IssueItem {

    private Bitmap icon = null;
    private String title = null;
    private Bitmap arrow = null;
    private String targetClassName = null;

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getArrow() {
        return arrow;
    }

    public void setArrow(Bitmap arrow) {
        this.arrow = arrow;
    }

    public String getTargetClassName() {
        return targetClassName;
    }

    public void setTargetClassName(String targetClassName) {
        this.targetClassName = targetClassName;
    }
}
