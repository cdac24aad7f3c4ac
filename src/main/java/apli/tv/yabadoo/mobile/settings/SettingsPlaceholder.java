/*
 * An empty final class with no members, in the same settings package.
 */
package apli.tv.yabadoo.mobile.settings;

public final class SettingsPlaceholder {
}
