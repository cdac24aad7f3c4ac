package apli.tv.yabadoo.servercalls;

/**
 * Receives the index of the row just selected in a single-choice list.
 */
public interface StatusListener2 {
    void onFilterSelected(int position);
}
