package app.model;

/**
 * A tractor (table `machine`). Marks the kind only; all values are on Machine.
 */
public class TractorMachine extends Machine {

    public TractorMachine() {
    }
}
