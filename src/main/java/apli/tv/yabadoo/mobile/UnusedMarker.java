/*
 * Declares a public final class with no fields or methods.
 */
package apli.tv.yabadoo.mobile;

public final class UnusedMarker {
}
