package app.model;

/**
 * A combine (table `Combine`). Marks the kind only; all values are on Machine.
 */
public class CombineMachine extends Machine {

    public CombineMachine() {
    }
}
