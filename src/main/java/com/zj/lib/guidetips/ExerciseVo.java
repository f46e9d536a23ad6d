/*
 * Holds one exercise's data as public fields and turns its dash-separated muscle string into a
 * list of integer ids.
 */
package com.zj.lib.guidetips;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ExerciseVo {
    public int id;
    public String name;
    public String introduce;
    public String unit;
    public String imagePath;
    public String videoUrl;
    public boolean alternation;
    public int speed;
    public String muscle;
    public List<GuideTip> coachTips;
    public List<Integer> muscleIds;

    /**
     * Always replaces muscleIds with a new list. "3-12-7" gives [3, 12, 7]; empty or non-digit
     * pieces are skipped, so "3-a-7" gives [3, 7], and a null or empty muscle gives an empty list.
     * "-1" is matched first because splitting it would give "" and "1" and yield [1]. A piece too
     * large for an int makes parseInt throw out of this method.
     */
    public void parseMuscleIds() {
        muscleIds = new ArrayList<>();
        if (TextUtils.equals("-1", muscle)) {
            muscleIds.add(-1);
        } else if (!TextUtils.isEmpty(muscle)) {
            String[] ids = muscle.split("-");
            if (ids != null && ids.length > 0) {
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                        int idInt = Integer.parseInt(id);
                        muscleIds.add(idInt);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // muscle and muscleIds are not included in this text.
        return "ExerciseVo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", introduce='" + introduce + '\'' +
                ", unit='" + unit + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", alternation=" + alternation +
                ", speed=" + speed +
                ", coachTips=" + coachTips +
                '}';
    }
}
