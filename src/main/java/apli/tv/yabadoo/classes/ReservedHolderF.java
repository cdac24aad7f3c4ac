/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package apli.tv.yabadoo.classes;

public final class ReservedHolderF {
}
