/*
 * Declares a one-method callback type: execute takes no arguments and returns nothing.
 */
package apli.tv.yabadoo.classes;

public interface ActionCallback {
    void execute();
}
