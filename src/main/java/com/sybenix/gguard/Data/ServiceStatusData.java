package com.sybenix.gguard.Data;

/**
 * One stage of the current service, as shown on the status screen; image is a full URL. Not a
 * Parcelable.
 */
public class ServiceStatusData
{
    String serviceStage;
    String title;
    String description;
    String serviceId;
    String image;

    /**
     * Every field starts as empty text, so callers can read any field before it is set.
     */
    public ServiceStatusData()
    {
        serviceStage="";
        title="";
        description="";
        serviceId="";
        image="";
    }

    public String getServiceStage()
    {
        return serviceStage;
    }

    public void setServiceStage(String serviceStage)
    {
        this.serviceStage = serviceStage;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }
}
