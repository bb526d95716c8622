/*
 * Describes a used-car listing that refers to a NewCar for its make and model and to a Dealer for
 * its address, alongside its own colour, year, mileage, price and registration details.
 */
package com.belnevik.carmazic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UsedCar implements Serializable {
    public Long id = null;
    public Dealer dealer = null;
    public NewCar newCar = null;
    public String colour = "";
    public String model_year = "";
    public String kilometers = "";
    public Integer price = null;
    public Integer number_of_owners = null;
    public String transmission_type = "";
    public String fuel_type = "";
    public String registered_at = "";
    public Boolean insurance = null;
    public String thumbnail = "";
    public List<String> galary = new ArrayList<>();

    /**
     * Delegates to NewCar.getName, so newCar must be set first; unlike getAddress there is no null
     * check here.
     */
    public String getName(){
        return newCar.getName();
    }

    /**
     * Returns "" when no dealer is attached, otherwise whatever the dealer's getCompleteAddress
     * returns.
     */
    public String getAddress(){
        return dealer != null ? dealer.getCompleteAddress(): "";
    }

    @Override
    public String toString() {
        return "UsedCar{" +
                "id=" + id +
                ", dealer=" + dealer +
                ", newCar=" + newCar +
                ", colour='" + colour + '\'' +
                ", model_year='" + model_year + '\'' +
                ", kilometers='" + kilometers + '\'' +
                ", price=" + price +
                ", number_of_owners=" + number_of_owners +
                ", transmission_type='" + transmission_type + '\'' +
                ", fuel_type='" + fuel_type + '\'' +
                ", registered_at='" + registered_at + '\'' +
                ", insurance=" + insurance +
                ", thumbnail='" + thumbnail + '\'' +
                ", galary=" + galary +
                '}';
    }
}
