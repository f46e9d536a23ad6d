package loseweight.forwomen.workout.fitness.model;

/**
 * One weight entry: weight in pounds, height in centimetres, date the GMT start of its day.
 */
public class WeightRecord {
    public double height;
    public double weight;
    public long date;

    public WeightRecord(double height, double weight, long date) {
        this.height = height;
        this.weight = weight;
        this.date = date;
    }
}
