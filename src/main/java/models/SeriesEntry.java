package models;

/** An entry of a series. */
public class SeriesEntry {
}
