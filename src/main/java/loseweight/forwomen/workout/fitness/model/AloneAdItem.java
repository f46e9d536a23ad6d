package loseweight.forwomen.workout.fitness.model;

/**
 * One self-promotion entry of the remote "alone_self_ads" list.
 */
public class AloneAdItem {
    public String action;
    public String appCover;
    public String appDes;
    public String appName;
    public String marketUrl;
    public String packageName;
    public String appIcon;
}
