package models;

/** A bundle as the live player declares it. */
public class ServiceBundle {
}
