/*
 * Carries a customer's contact and address details and converts them to and from JSON. fromJson
 * reads an object nested under a "customer" key, while toJson writes a flat object with the same
 * field names. Company and fax are never read from or written to JSON.
 */
package com.valreria.setting.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {
    public int id;
    public String firstName;
    public String lastName;
    @SuppressWarnings("CanBeFinal")
    public String company;
    @SuppressWarnings("CanBeFinal")
    public String fax;
    public String phone;
    public String address;
    public String email;
    public String city;
    public String state;
    public String postcode;




    public Customer(int id, String firstName, String lastName, String company, String fax, String phone, String address, String city, String state, String postCode, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.fax = fax;
        this.phone = phone;
        this.address = address;
        this.city = city;
        this.state = state;
        this.postcode = postCode;
        this.email = email;
    }

    @SuppressWarnings("unused")
    public Customer (){
    }

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostcode() {
        return postcode;
    }



    /**
     * Deserialize a Customer object from JSON.
     *
     * @param json the JSON object representing a particular customer.
     * @return parsed Customer object.
     */
    public static Customer fromJson(String json) {
        Customer customer = null;
        try {
            // The input must wrap the fields as {"customer": {...}}; any missing required key
            // throws JSONException, which is caught below so the method returns null.
            JSONObject jCustomer = new JSONObject(json).getJSONObject("customer");
            String email = "";
            // isNull is true both for an absent key and for a JSON null, so email falls back to ""
            // in either case; every other field is required.
            if (!jCustomer.isNull("email")) {
                email = jCustomer.getString("email");
            }

            // company and fax have no JSON source and are set to empty strings; the remaining
            // values follow the constructor's order, ending with postcode then email.
            customer = new Customer(
                    jCustomer.getInt("id"),
                    jCustomer.getString("first_name"),
                    jCustomer.getString("last_name"),
                    "",
                    "",
                    jCustomer.getString("phone"),
                    jCustomer.getString("address"),
                    jCustomer.getString("city"),
                    jCustomer.getString("state"),
                    jCustomer.getString("postcode"),
                    email
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customer;
    }

    /**
     * Serialize a Customer object to JSON.
     *
     * @param customer the Customer object to serialize
     * @return the JSON object representing the customer.
     */
    public static JSONObject toJson(Customer customer) {
        JSONObject jCustomer = null;

        try {
            jCustomer = new JSONObject();
            // The result has no "customer" wrapper, so fromJson cannot read it back directly.
            jCustomer.put("id", customer.getId());
            jCustomer.put("first_name", customer.getFirstName());
            jCustomer.put("last_name", customer.getLastName());
            jCustomer.put("phone", customer.getPhone());
            jCustomer.put("address", customer.getAddress());
            jCustomer.put("city", customer.getCity());
            jCustomer.put("state", customer.getState());
            jCustomer.put("postcode", customer.getPostcode());
            jCustomer.put("email", customer.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("Place", "JsonUpdate:" + jCustomer.toString());
        return jCustomer;
    }
}
