/*
 * Empty Application subclass; all startup work comes from BaseApp.
 */
package loseweight.forwomen.workout.fitness.base;

public class App extends BaseApp {
}
