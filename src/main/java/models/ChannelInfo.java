package models;

/** A channel as the live player declares it. */
public class ChannelInfo {
}
