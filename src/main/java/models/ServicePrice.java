package models;

/** One price plan of a service: a row of the prices table. */
public class ServicePrice {
    public String id = "";
    public String serviceId = "";
    public String duration = "";
    public String balance = "";
    public String disconnectTime = "";
    public String planModel = "";
    public String oldBalance = "";
    public String isRenew = "";
    public String oneTime = "";

    // Accessors in the server's key names, as the VOD list screen calls them.
    public void setBalance(String value) { balance = value; }
    public void setDisconnect_time(String value) { disconnectTime = value; }
    public void setDuration(String value) { duration = value; }
    public void setId(String value) { id = value; }
    public void setIs_one_time(String value) { oneTime = value; }
    public void setIs_renew(String value) { isRenew = value; }
    public void setOld_balance(String value) { oldBalance = value; }
    public void setPlan_model(String value) { planModel = value; }
    public void setService_id(String value) { serviceId = value; }
}
