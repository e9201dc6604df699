package net.seldalin.garden;

/**
 * This class does nothing.
 */
public class DataBindingTriggerClass {
}
