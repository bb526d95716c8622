/*
 * Holds a dealer's profile as public fields and derives a cached list of contact numbers from the
 * mobile and office number fields.
 */
package com.belnevik.carmazic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dealer implements Serializable {
    public Long id;
    public String slug;
    public String email;
    public String name;
    public String contact_person;
    public String about_us;
    public String country;
    public String state;
    public String city;
    public String location;
    public String address;
    public String pincode;
    public String website;
    public String mobile_number;
    public String office_number;
    public String ad_image;
    public String logo;
    public String geoloc;
    public String association;
    public String registration_no;
    /**
     * Null until getContacts first fills it; later changes to the number fields are then ignored.
     */
    public List<String> contacts = null;

    public String getCompleteAddress() {
        return address;
    }

    /**
     * Mobile entries come before office entries, split on commas without trimming: mobile
     * "111,222" and office "333" give [111, 222, 333]. Empty strings are skipped, since splitting
     * "" would add one empty entry.
     */
    public List<String> getContacts() {
        if (contacts == null) {
            contacts = new ArrayList<>();
            if (mobile_number != null && !mobile_number.isEmpty())
                contacts.addAll(Arrays.asList(mobile_number.split(",")));
            if (office_number != null && !office_number.isEmpty())
                contacts.addAll(Arrays.asList(office_number.split(",")));
        }
        return contacts;
    }

    /**
     * Calls getContacts first so the cached list exists before contacts is read directly.
     */
    public String firstcontact() {
        return getContacts().size() > 0 ? contacts.get(0) : null;
    }

    public String secondcontact() {
        return getContacts().size() > 1 ? contacts.get(1) : null;
    }
}
