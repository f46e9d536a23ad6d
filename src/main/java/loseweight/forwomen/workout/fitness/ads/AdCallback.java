/*
 * Single-method callback that ad controllers invoke once their ad finishes.
 */
package loseweight.forwomen.workout.fitness.ads;

public abstract class AdCallback {
    public abstract void onAdClosed();
}
