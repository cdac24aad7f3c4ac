package models;

/** The series shown by the series player. */
public class SeriesData {
}
