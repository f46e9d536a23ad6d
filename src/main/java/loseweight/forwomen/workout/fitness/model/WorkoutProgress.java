/*
 * Plain mutable holder for one row of progress or settings data: a level, a progress value, a set
 * count, title and subtitle text, completed and visible flags and an icon name. A second group of
 * setters and getters writes and reads the same fields under row-style names. Because of this, two
 * names can change the same value, and the later call wins.
 */
package loseweight.forwomen.workout.fitness.model;

public class WorkoutProgress {

    private int level;
    private int progress = 0;
    private int sets;
    private String title = "";
    private String subtitle = "";
    private boolean completed = false;
    private boolean visible = true;
    /**
     * No method shown here reads or writes this field, so it keeps its initial false.
     */
    private boolean locked = false;
    private String iconName;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int p) {
        this.progress = p;
    }

    public int getSets() {
        return sets;
    }

    public void setSets(int p) {
        this.sets = p;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String target) {
        this.subtitle = target;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    // Settings-row names for the fields above: type = progress, title id = sets, icon = level,
    // summary = subtitle, image URL = iconName, checked = completed, divider = visible.
    public void setType(int type) { progress = type; }

    /**
     * This writes sets, so it replaces any count given to setSets, and the reverse is also true.
     */
    public void setTitleId(int titleId) { sets = titleId; }

    public int getTitleId() { return sets; }

    public void setIcon(int icon) { level = icon; }

    /**
     * setSummary and setDescription both write subtitle, so whichever runs last decides the text.
     */
    public void setSummary(String summary) { subtitle = summary; }

    public void setDescription(String description) { subtitle = description; }

    public void setImageUrl(String imageUrl) { iconName = imageUrl; }

    public void setChecked(boolean checked) { completed = checked; }

    public boolean isChecked() { return completed; }

    public void setShowDivider(boolean showDivider) { visible = showDivider; }
}
