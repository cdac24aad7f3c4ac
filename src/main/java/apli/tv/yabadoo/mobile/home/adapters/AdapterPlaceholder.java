/*
 * An empty final class with no fields or methods.
 */
package apli.tv.yabadoo.mobile.home.adapters;

public final class AdapterPlaceholder {
}
