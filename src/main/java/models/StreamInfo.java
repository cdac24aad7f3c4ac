package models;

/** A stream as the live player declares it. */
public class StreamInfo {
}
