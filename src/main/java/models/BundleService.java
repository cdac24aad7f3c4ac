package models;

/** A link between a bundle and one of its services. */
public class BundleService {
    public String bundleId = "";
    public String serviceId = "";
}
